/*
 * Turns a photo file into a square, oriented, size-capped bitmap, optionally with an overlay drawn
 * on top, and can write a bitmap back out as JPEG. getBitmap maps the EXIF orientation to an
 * internal angle, decodeBitmap loads the file downsampled, and cropRotateBitmap picks the square
 * crop, rotation, optional mirror and scale from that angle before returning a mutable copy.
 * cropRotateBitmap recycles the bitmap it is given, so callers must use only the returned one.
 * MAX_IMAGE_SIZE is shared state read by both decoding and cropping.
 */
package com.allavo.ui.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.support.annotation.Nullable;
import android.util.Log;

import com.allavo.util.AMDLogger;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AMDCameraUtils {
    public static final int EVENT_EXACT_IMAGE_SIZE = 512;
    private static final String TAG = "AMDCameraUtils";
    /**
     * Edge limit in pixels for decoding and for the crop's scale; it is not final, so reassigning
     * it changes every later call.
     */
    public static int MAX_IMAGE_SIZE = 1600;


    public static Bitmap frontalCropRotateBitmap(Bitmap bitmap, int rotationAngle) {
    	return cropRotateBitmap(bitmap, rotationAngle, true);
    }
    
    public static Bitmap rearCropRotateBitmap(Bitmap bitmap, int rotationAngle){
        return cropRotateBitmap(bitmap, rotationAngle, false);
    }
    
    
    @SuppressWarnings("deprecation")
	private static Bitmap cropRotateBitmap(Bitmap bitmap, int rotationAngle, boolean isFrontalCamera) {
        Log.i(TAG, "cropRotateBitmap");
        int x=0, y=0, size;
		boolean isImageWacked;
        Bitmap bitmapNew = null;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
		if (bitmapWidth > bitmapHeight) {
			isImageWacked = rotationAngle == 0 || rotationAngle ==180;
			size = bitmapWidth;
		} else isImageWacked = false;
		size = bitmapWidth;
        Matrix matrix = new Matrix();
        if (isFrontalCamera) {
            applyMirror(matrix);
        }
        AMDLogger.LogDebug(Log.DEBUG, TAG, getCustomRotationException(rotationAngle, bitmapWidth, bitmapHeight));
        switch (rotationAngle) {
            case 0:
            	// Example at 0 for a 1600x1200 source: isImageWacked holds, size becomes 1200 and
            	// the image turns 90 degrees; a front camera adds 180 degrees and moves x to 400,
            	// taking the right-hand square.
            	if (isImageWacked) {

                    AMDLogger.LogDebug(Log.DEBUG, TAG, getCustomRotationException(rotationAngle, bitmapWidth, bitmapHeight));
                	size = bitmap.getHeight();
            		matrix.postRotate(90f);
            	} 
            	if (isFrontalCamera) {
                    matrix.postRotate(180);
                    x = Math.max(bitmapHeight, bitmapWidth) - Math.min(bitmapHeight, bitmapWidth);
                    } 
                break;
            case 270:
            	// size is the shorter edge here; the front camera starts the square at the edge
            	// difference along x, and either camera turns the image 180 degrees.
            	size = bitmapHeight;
            	if (bitmapHeight>bitmapWidth) {
            		size = bitmapWidth;
            	}
                if (isFrontalCamera) {
                    x  = Math.max(bitmapHeight, bitmapWidth) - Math.min(bitmapHeight, bitmapWidth);
                }
                matrix.postRotate(180f);
                break;
            case 180:
            	// Landscape keeps the left square, or the right one for the front camera; portrait
            	// keeps the bottom square, so 1200x1600 gives size 1200 at y 400.
            	if (bitmapWidth> bitmapHeight) {
            		size = bitmapHeight;
                    if (isFrontalCamera  ) {
                        x = bitmapWidth - bitmapHeight;
                    }
            	} else {
            		size = bitmapWidth;
            		y = bitmapHeight-bitmapWidth;
            	}
                if (isFrontalCamera) {
                    matrix.postRotate(90f);
                } else {
                    matrix.postRotate(270f);
                }

                break;
            case 90:
            	// width and height are swapped for this orientation
            	bitmapHeight = bitmap.getWidth();
            	bitmapWidth = bitmap.getHeight();
            	size = bitmapHeight;
            	x = 0;
                // The throw is caught at once and works as a jump: when the original width is
                // below its height, x becomes height minus width and the break leaves the switch
                // with size still the original width.
                try {
                    if (bitmapHeight < bitmapWidth) {
                        throw new Exception(getCustomRotationException(rotationAngle, bitmapHeight, bitmapWidth));
                    }
                } catch (Exception e) {
                    x = (bitmapWidth - bitmapHeight);
                    break;
                }

                // Example for a 1600x1200 source: the swapped names hold 1600 and 1200, size ends
                // as 1200, and x is 0, or 400 for the front camera; no rotation is added at this
                // angle.
                if (isFrontalCamera ) {
                    x = (bitmapHeight - bitmapWidth);

                }
                
            	y = 0;
            	size = bitmapWidth;
            	break;
            default:
                break;
        }
        int maxSize = MAX_IMAGE_SIZE;
		// scale is the inverse of a power-of-two ratio: a 3000 square gives ratio 2 and a 1500
		// result, while any size up to MAX_IMAGE_SIZE keeps scale 1.
		float scaleRatio = getScaleRatio(size, size, maxSize);
		float scale = 1f/scaleRatio;
        
		matrix.postScale(scale, scale);
        
        switch (rotationAngle) {
            case 0:
            	bitmapNew = Bitmap.createBitmap(bitmap, x, y, size, size, matrix, true);
            	break;
            case 270:
            	bitmapNew = Bitmap.createBitmap(bitmap, x, y, size, size, matrix, true);
            	break;
            case 180:
            	bitmapNew = Bitmap.createBitmap(bitmap, x, y, size, size, matrix, true);
            	break;
            case 90:
            	try {
            		// createBitmap rejects a square that reaches past the source; at 90 that
            		// failure is rethrown with the sizes and offsets in its message.
            		bitmapNew = Bitmap.createBitmap(bitmap, x, y, size, size, matrix, true);
            	} catch (IllegalArgumentException e) {
            		throw new IllegalArgumentException(getCustomRotationException(90, bitmapWidth, bitmapHeight) +
            				"x:" + x + "y:" + y
            				);
            	}
            	break;

        }
        Bitmap retVal = null;
		if (bitmapNew != null) {
        	// The copy is mutable so applyBitmap can draw on it through a Canvas.
        	retVal =  bitmapNew.copy(Bitmap.Config.RGB_565, true);
			Crashlytics.log("recycling new image, new mutable bitmap has been created");
        	bitmapNew.recycle();
        }
		Crashlytics.log("recycling original image");
		bitmap.recycle();
		return retVal;
    }

    private static void applyMirror(Matrix matrix) {
        Matrix mirrorY = new Matrix();
        // Row-major 3x3 values that negate x, mirroring left to right; the rotations added later
        // are applied after this mirror.
        float[] mirrorY_values = { -1, 0, 0, 0, 1, 0, 0, 0, 1 };
        mirrorY.setValues(mirrorY_values);
        matrix.postConcat(mirrorY);
    }

    private static String getCustomRotationException(int i, int bitmapWidth, int bitmapHeight) {
        return "it's " + i +
                " degrees bitmap width is " + bitmapWidth +
                " bitmap height is " + bitmapHeight ;
    }
    @Nullable
    public static Bitmap getBitmap(Bitmap sticker, String fileName, AMDPhotoTypeEnum type, boolean isUsingFrontFacingCamera) {
        ExifInterface exif;
        int orientation = 0;
        try {
            exif = new ExifInterface(fileName);

            int angle = exif
                    .getAttributeInt(
                            ExifInterface.TAG_ORIENTATION,
                            -1);
            // map the EXIF orientation to the rotation handled by cropRotateBitmap
            switch (angle) {
                // EXIF normal becomes 90, 180 becomes 270, 90 becomes 0 and 270 becomes 180; an
                // unreadable file or any other value leaves 0.
                case ExifInterface.ORIENTATION_NORMAL:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
					orientation = 180;
					break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        Bitmap bmp = AMDCameraUtils.decodeBitmap(fileName, MAX_IMAGE_SIZE);
        if (bmp != null) {
            if (isUsingFrontFacingCamera) {
                bmp = AMDCameraUtils.frontalCropRotateBitmap(bmp, orientation);
            } else {
                bmp = AMDCameraUtils.rearCropRotateBitmap(bmp, orientation);
            }
            if (sticker != null) {
                applyBitmap(bmp, sticker);
            }
        } else {
            AMDLogger.LogDebug(Log.DEBUG, TAG, "loading image bitmap null source is = " + type);
        }
        return bmp;
    }

    /**
     * Stretches overlay across the photo's full bounds whatever its own size; photo must be
     * mutable, which the copy from cropRotateBitmap is.
     */
    private static void applyBitmap(Bitmap photo, Bitmap overlay) {
        if (overlay != null) {
            Bitmap bitmap =  overlay;

            Canvas canvas = new Canvas(photo);
            int canvasWidth = photo.getWidth();
            int canvasHeight = photo.getHeight();

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            Rect dest = new Rect(0, 0, canvasWidth, canvasHeight);
            canvas.drawBitmap(bitmap, null, dest, paint);
        }
    }

    /**
     * Removes any existing file, then writes JPEG at quality 100; an IOException is only logged,
     * so callers get no failure signal.
     */
    public static void saveBitmap(Bitmap bmp, String fileName) {
        File imgFile = new File(fileName);
        if (imgFile.exists()) {
            imgFile.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(imgFile.getPath());

            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

        } catch (IOException e) {
            Log.e(TAG, "Exception in photoCallback", e);
        }
    }

	/**
	 * Example: a 4000 edge with maxSize 1600 gives log2(2.5) ≈ 1.32, rounded to 1, so ratio 2; a
	 * 5000 edge gives log2(3.125) ≈ 1.64, rounded to 2, so ratio 4. Rounding to the nearest power
	 * can leave the edge above maxSize, as 4000 / 2 = 2000.
	 */
	public static int getScaleRatio(int bitmapWidth, int bitmapHeight, int maxSize) {
		int scaleRatio = 1;
		if (bitmapHeight > maxSize || bitmapWidth > maxSize) 
		{
            // Power of two closest to the ratio of the larger edge to maxSize
			scaleRatio = (int) Math.pow( 2, (int) Math.round( Math.log(maxSize / (double)Math.max(bitmapHeight, bitmapWidth)) / Math.log(0.5) ) );
		}
		return scaleRatio;
	}


    /**
     * Loads an image downsampled so that its edges roughly fit into the given size
     * @param filename - full path to the file
     * @param maxSize - the maximum size of one of the edges
     * @return - The resulting bitmap, downsampled
     */
    public static Bitmap decodeBitmap(String filename, int maxSize) {
        // Compute the dimensions of the source bitmap
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Get width/height without loading the bitmap
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filename, options);

        int bitmapWidth = options.outWidth;
        int bitmapHeight = options.outHeight;

        // Find the correct scale value. It should be the power of 2.
        int scale = getScaleRatio(bitmapWidth, bitmapHeight, maxSize);
		// max caps the power-of-two scale at the rounded plain ratio: a 5000 edge with maxSize
		// 1600 cuts scale 4 to round(3.125) = 3; when the edge fits, max stays 5 and scale is
		// already 1.
		int max = 5;
		if (Math.max(bitmapWidth, bitmapHeight)> maxSize) {
			max = Math.round(Math.max(bitmapWidth, bitmapHeight) /(float) maxSize);
		}

        if (max < scale) scale = max;
        
        // Decode the file with the given scale
        options = new BitmapFactory.Options();
        // A sample size that is not a power of two, such as 3, is rounded down by the decoder,
        // here to 2.
        options.inSampleSize = scale;
        // A hint that a purgeable bitmap is required. 
        options.inPurgeable = true;
        // we don't need transparency
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap retVal = BitmapFactory.decodeFile(filename, options);
        return retVal;
    }
}
