/*
 * A ShapeDrawable that draws an optional fill paint and an optional stroke paint, both copied from
 * the drawable's own paint. onDraw first changes the canvas transform according to the shape type,
 * then draws the fill and after it the stroke.
 */
package com.allavo.ui.widget.drawables;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

import com.allavo.enums.ShapeTypeEnum;

public class CustomShapeDrawable extends ShapeDrawable {
	final ShapeTypeEnum shapeType;
	private Paint fillpaint, strokepaint;
	float strokeWidth;

	/**
	 * With a null fill, no fill is drawn. With a null width, no stroke is drawn whatever the
	 * stroke color is. A non-null width needs a non-null stroke, because setColor unboxes it.
	 */
	public CustomShapeDrawable(Shape shape, ShapeTypeEnum viewShapeType,
			Integer fill, Integer stroke, Float viewPrimaryBackgroundStrokeWidth) {
		super(shape);
		shapeType = viewShapeType;

		if (fill != null) {
			fillpaint = new Paint(this.getPaint());
			fillpaint.setColor(fill);
		}

		if (viewPrimaryBackgroundStrokeWidth != null) {
			strokepaint = new Paint(this.getPaint());
			strokeWidth = viewPrimaryBackgroundStrokeWidth;
			strokepaint.setStyle(Paint.Style.STROKE);
			strokepaint.setAntiAlias(true);
			strokepaint.setStrokeWidth(viewPrimaryBackgroundStrokeWidth);
			strokepaint.setColor(stroke);
		}
	}

	@Override
	protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
		// Inset the shape by half the stroke width so the stroke is not clipped
		switch (shapeType) {
		case OVAL:
			int rightEdge = canvas.getClipBounds().right;
			int bottomEdge = canvas.getClipBounds().bottom;
			Matrix matrix = new Matrix();
			RectF rec1 = new RectF(0, 0, rightEdge, bottomEdge);
			// For example, a 100x50 clip with a stroke of 4 gives rec2 (2,2,98,48). CENTER keeps
			// the aspect ratio with a scale of min(96/100, 46/50) = 0.92, which gives a 92x46 oval
			// placed at x 4, y 2.
			RectF rec2 = new RectF(strokeWidth / 2, strokeWidth / 2,
					rightEdge - (strokeWidth / 2), bottomEdge
							- (strokeWidth / 2));
			matrix.setRectToRect(rec1, rec2, Matrix.ScaleToFit.CENTER);
			canvas.concat(matrix);
			break;
		case ROUND_RECT:
			shape.resize(canvas.getClipBounds().right,
					canvas.getClipBounds().bottom);
			if (fillpaint != null) {
				shape.draw(canvas, fillpaint);
			}
			matrix = new Matrix();
			// FILL scales each axis on its own, so the rounded rect fills the inset box exactly
			// instead of keeping its aspect ratio as the oval does.
			matrix.setRectToRect(
					new RectF(0, 0, canvas.getClipBounds().right, canvas
							.getClipBounds().bottom), new RectF(strokeWidth / 2,
							strokeWidth / 2, canvas.getClipBounds().right
									- (strokeWidth / 2), canvas.getClipBounds().bottom
									- (strokeWidth / 2)),
					Matrix.ScaleToFit.FILL);
			canvas.concat(matrix);
			break;
		// A rectangle is drawn with no transform, so half of its stroke lies outside the bounds.
		case RECT:
			break;
		default:
			break;
		}
		// The fill is drawn before the stroke so that the stroke edge lies on top of it.
		if (fillpaint != null) {
			shape.draw(canvas, fillpaint);
		}
		if (strokepaint != null) {
			shape.draw(canvas, strokepaint);
		}
	}
}
