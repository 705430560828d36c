/*
 * Compound login row inflated from a layout that holds an icon label, a text label and a divider.
 * When XML attributes are given outside the layout editor, they set each label's background, the
 * icon text, the label text, one text colour shared by both labels and whether the divider is
 * shown, and the icon label is given the icon font.
 */
package com.allavo.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allavo.R;
import com.allavo.enums.ThemeFontEnum;
import com.allavo.mngrs.FontMngr;
import com.allavo.mngrs.ThemeMngr;

/**
 * The layout for user login type.
 */
public class AMDLoginLayoutView extends RelativeLayout {

    /**
     * Only the two constructors that take attributes call init, so a view built with this one has
     * no inflated children.
     */
    public AMDLoginLayoutView(Context context) {
        super(context);
        if (isInEditMode()) return;
    }

    public AMDLoginLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
        if (isInEditMode()) return;
    }

    public AMDLoginLayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
        if (isInEditMode()) return;
    }

    /**
     * Inflation happens even with null attributes or in the editor; the font, attribute reading
     * and divider handling are skipped in those cases.
     */
    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.amd_login_layout, this);
        if (attrs != null && !isInEditMode()) {
            TypedArray attrArray =
                    getContext().obtainStyledAttributes(attrs, R.styleable.AMDLoginLayoutView);
            TextView iconTv = (TextView) findViewById(R.id.amd_login_icon);
            iconTv.setTypeface(FontMngr.getFont(ThemeFontEnum.FONT_AWESOME, false));
            TextView textTv = (TextView) findViewById(R.id.amd_login_text);
            int count = attrArray.getIndexCount();
            for (int i = 0; i < count; i++) {
                // getIndex returns a position in the R.styleable.AMDLoginLayoutView array, so the
                // case numbers follow the order of attributes in that styleable declaration;
                // reordering it changes which branch each attribute takes.
                int index = attrArray.getIndex(i);
                switch (index) {
                    case 0:
                        Drawable drawable = attrArray.getDrawable(index);
                        ThemeMngr.setBackgroundToView(iconTv, drawable);
                        break;

                    case 1:
                        drawable = attrArray.getDrawable(index);
                        ThemeMngr.setBackgroundToView(textTv, drawable);
                        break;

                    case 2:
                        iconTv.setText(attrArray.getString(index));
                        break;

                    case 3:
                        textTv.setText(attrArray.getString(index));
                        break;

                    case 4:
                        // One colour is applied to both labels.
                        int color = attrArray.getColor(index, 0);
                        iconTv.setTextColor(color);
                        textTv.setTextColor(color);
                        break;

                    case 5:
                        // The divider is only ever made visible here, never hidden, so its layout
                        // default holds when the flag is false or absent.
                        if (attrArray.getBoolean(index, false)) {
                            findViewById(R.id.amd_login_view_divider).setVisibility(VISIBLE);
                        }
                        break;
                }
            }
            // Returns the TypedArray to the framework; it must not be read after this.
            attrArray.recycle();
        }
    }


}
