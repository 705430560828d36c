/*
 * Loads three typefaces from the app's assets once and hands them out, either directly or by
 * looking them up with a ThemeFontEnum. The first getInstance call builds the singleton and fills
 * in its regular, black and icon fonts from asset files. The setters are private, so the fonts
 * cannot change after that.
 */
package com.allavo.mngrs;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.allavo.AMDApplication;
import com.allavo.enums.ThemeFontEnum;

public class FontMngr {

    private Typeface titleTf;
    private Typeface defaultTf;
    private Typeface fontAwesomeTF;

    //TODO: Maybe destory once out of event?
    private static FontMngr mInstance;

    private FontMngr() {
    }

    /**
     * Synchronized so that two threads cannot both see a null instance and load the assets twice.
     * The application context must already be set when this first runs.
     */
    public static synchronized FontMngr getInstance() {
        if (mInstance == null) {
            mInstance = new FontMngr();
            AssetManager assets = AMDApplication.mApplicationContext.getAssets();
            Typeface font = Typeface.createFromAsset(assets, "AMD_font_regular.ttf");
            mInstance.setDefaultTF(font);
            font = Typeface.createFromAsset(assets, "AMD_font_black.ttf");
            mInstance.setTitleTF(font);
            font = Typeface.createFromAsset(assets, "fontawesome-webfont.ttf");
            mInstance.setFontAwesomeTF(font);
        }
        return mInstance;
    }

    /**
     * Gets the correct Typeface based on ThemeFontEnum
     */
    public static Typeface getFont(ThemeFontEnum fontEnum, boolean isBoldIfAvailable) {

        Typeface retVal = null;
        // Each case goes through getInstance, so the fonts load on first use. Any enum value
        // without a case returns null, and a null fontEnum throws NullPointerException in the
        // switch.
        switch (fontEnum) {
            case DEFAULT_FONT:
                retVal = getInstance().getDefaultTF();
                break;
            case FONT_AWESOME:
                retVal = getInstance().getFontAwesomeTF();
                break;
            case TITLE_FONT:
                retVal = getInstance().getTitleTF();
                break;
            default:
                break;
        }
        // TODO: implement all types
        return retVal;
    }

    //region Getters and Setters
    public Typeface getTitleTF() {
        return titleTf;
    }

    private void setTitleTF(Typeface tf) {
        this.titleTf = tf;
    }

    public Typeface getDefaultTF() {
        return defaultTf;
    }

    private void setDefaultTF(Typeface mainTF) {
        this.defaultTf = mainTF;
    }

    public Typeface getFontAwesomeTF() {
        return fontAwesomeTF;
    }

    private void setFontAwesomeTF(Typeface iconTF) {
        this.fontAwesomeTF = iconTF;
    }
    // endregion

}
