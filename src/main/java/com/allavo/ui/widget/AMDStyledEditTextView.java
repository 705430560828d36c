/*
 * Compound input field that inflates a layout holding an icon text view, an edit text and a
 * divider, then configures them from XML attributes. The icon is drawn with the FONT_AWESOME font.
 * Without attributes, or in edit mode, the inflated layout is left exactly as defined.
 */
package com.allavo.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allavo.R;
import com.allavo.enums.ThemeFontEnum;
import com.allavo.mngrs.FontMngr;

public class AMDStyledEditTextView extends RelativeLayout {

    public AMDStyledEditTextView(Context context) {
        super(context);
        init(null, context);
    }

    public AMDStyledEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, context);
    }

    public AMDStyledEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, context);
    }

    private void init(AttributeSet attrs, Context context) {

        inflate(getContext(), R.layout.amd_styled_edittext, this);

        if (attrs != null && !isInEditMode()) {

            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AMDStyledEditTextView);
            TextView iconTv = (TextView) findViewById(R.id.amd_styledIcon);
            iconTv.setTypeface(FontMngr.getFont(ThemeFontEnum.FONT_AWESOME, false));
            // Whether a hint hides the icon depends on order: a hint read before the icon hides it
            // for good, while an icon read first keeps it visible.
            boolean hideIconText = true;
            EditText editText = (EditText) findViewById(R.id.amd_styledEditText);
            // Only attributes actually set in XML are visited, in the order the TypedArray reports
            // them.
            int attrCount = a.getIndexCount();

            for (int i = 0; i < attrCount; i++) {
                int attr = a.getIndex(i);

                switch (attr) {
                    case 0: // input type
                        // Value 0 gives plain text, 1 email, 2 password with the default typeface
                        // reset; any other value leaves the input type unchanged.
                        switch (a.getInt(attr, 0)) {
                            case 0:
                                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                                break;
                            case 1:
                                editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                                        | InputType.TYPE_CLASS_TEXT);
                                break;
                            case 2:
                                editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                                        | InputType.TYPE_CLASS_TEXT);
                                editText.setTypeface(Typeface.DEFAULT);
                                break;
                        }
                        break;


                    case 2: // hint
                        if (hideIconText) {
                            iconTv.setVisibility(View.GONE);
                        }

                        editText.setHint(a.getString(attr));
                        break;

                    case 1: // icon
                        iconTv.setText(a.getString(attr));
                        hideIconText = false;
                        break;

                    case 3: // divider
                        final boolean shouldShowDivider = a.getBoolean(attr, false);
                        // The divider is only ever made visible here, never hidden, so its default
                        // visibility comes from the layout.
                        if (shouldShowDivider) {
                            findViewById(R.id.amd_styledEditText_divider).setVisibility(VISIBLE);
                        }
                        break;

                }
            }
            a.recycle();
        }
    }
}
