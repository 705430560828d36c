/*
 * Holds the app's colour theme and turns colour keys into Android colour lists and background
 * drawables. A lazily created singleton owns the active theme name and a map from colour keys
 * (such as "c05") to "#"-prefixed hex strings; applying a design merges that design's colours into
 * the map. Designs are stored as JSON through Manager under the theme name plus "_design", seeded
 * from asset files by initializeDesigns. setStatics fills screen and size statics from resources,
 * so AMDApplication.mApplicationContext must be set before the first getInstance call. After a
 * restore, the singleton comes back from a Bundle and the statics are computed again.
 */
package com.allavo.mngrs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.allavo.AMDApplication;
import com.allavo.R;
import com.allavo.enums.ShapeTypeEnum;
import com.allavo.server.model.event.AMDThemeColorsRestEntity;
import com.allavo.ui.widget.drawables.CustomShapeDrawable;
import com.allavo.util.AMDLogger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public final class ThemeMngr implements Serializable {

    private static final long serialVersionUID = -8852145529957524891L;
    private static final String TAG = "ThemeMngr";
    private static final String CLAZZ_NAME = "ThemeMngr";

    /**
     * Order matters here, because the first entry is the fallback theme for getTheme and
     * setDefaultDesign.
     */
    public static final String[] THEMES = {"blue", "purple", "red", "yellow"};
    public static final String CURRENT_THEME = "current_theme";
    /**
     * Preference key that records which version of the bundled default designs has already been
     * copied into storage.
     */
    static final String COLORS_VERSION = "color_version";

    private static final int CURRENT_VERSION = 1;

    /**
     * Suffix that turns a theme name into its storage key, so "blue" is stored under
     * "blue_design".
     */
    private static final String THEME = "_design";

    private String theme = null;
    private HashMap<String, String> colorMap;

    /**
     * Static values are not part of Java serialization, so these size fields are filled by
     * setStatics rather than restored with the instance.
     */
    public static int SCREEN_WIDTH = 0;
    public static int PHOTO_WIDTH = 0;

    public static int SCREEN_HEIGHT = 0;

    public static String[] COLORS;

    public static final String PRIMARY_SHAPE_TYPE = "primaryShapeType";
    public static final String PRIMARY_BACKGROUND_COLOR = "primaryBackgroundColor";
    public static final String PRIMARY_BACKGROUND_COLOR_PRESSED = "primaryBackgroundColorPressed";
    public static final String PRIMARY_BACKGROUND_COLOR_STROKE = "primaryBackgroundColorStroke";
    public static final String PRIMARY_BACKGROUND_COLOR_STROKE_PRESSED = "primaryBackgroundStrokePressed";
    public static final String PRIMARY_BACKGROUND_STROKE_WIDTH = "backgroundStrokeWidth";
    public static final String PRIMARY_TEXT_COLOR = "primaryTextColor";
    public static final String SECONDARY_TEXT_COLOR = "secondaryTextColor";
    public static final String PRIMARY_TEXT_COLOR_PRESSED = "primaryTextColorPressed";
    public static final String ATTRIBUTE_NAME = "attributeName";
    public static final String PRIMARY_FONT = "primaryFont";
    public static final String SECONDARY_FONT = "secondaryFont";
    public static final String TEXT = "text";
    public static final String IS_REACT_TO_EVENT_UPDATES = "isReactToEventUpdates";

    public static final String BUTTON_TYPE = "buttonType";
    public static final String FONT_AWESOME = "FONT_AWESOME";
    public static final String DEFAULT_FONT = "DEFAULT_FONT";

    public static final float HAIRLINE_WIDTH = 0f;

    public static final int MAIN_21 = 21;

    /**
     * Count of possible alpha values; getColorWithOpacity scales an opacity fraction by it and
     * caps the result at one less.
     */
    public static final int ALPHA_CHANNEL_NUMBER_OF_VALS = 256;

    /**
     * Default corner radius in pixels, taken from a dimension resource; getDrawble uses it for
     * ROUND_RECT shapes when no radius is passed.
     */
    public static int ROUNDER_CORNER_VAL;

    private static ThemeMngr mInstance = null;

    private ThemeMngr() {
    }

    /**
     * Expects a value from 1 to COLORS.length; 1 maps to COLORS[0], and 0 would index -1 and
     * throw. COLORS is null until setStatics has run.
     */
    public static String getColorName(int colorNumber) {
        // color numbers start at 1
        return COLORS[colorNumber - 1];
    }

    /**
     * Puts the whole singleton into the Bundle, so the theme name and colour map travel with it,
     * since both are instance fields.
     */
    public static void serializeSelf(Bundle outState) {
        ThemeMngr mngr = getInstance();
        outState.putSerializable(CLAZZ_NAME, mngr);
    }

    /**
     * Restores only when no singleton exists yet, so a live instance is never replaced. setStatics
     * runs afterwards because the static fields are not carried in the Bundle.
     */
    public static void deserializeSelf(Bundle savedInstanceState) {
        if (!hasInstance()) {
            AMDLogger.LogDebug(Log.DEBUG, TAG, "savedInstanceState deserializing");

            ThemeMngr mngr = (ThemeMngr) savedInstanceState.getSerializable(CLAZZ_NAME);
            setInstance(mngr);
            setStatics();
        }
    }

    /**
     * If the Bundle held no instance, mngr is null and a fresh instance is created through
     * getInstance. That fresh instance starts with the default colour map and no theme.
     */
    private static void setInstance(ThemeMngr mngr) {
        AMDLogger.LogDebug(Log.DEBUG, TAG, "savedInstanceState saving instance");
        if (mInstance == null) {
            AMDLogger.LogDebug(Log.DEBUG, TAG, "savedInstanceState mInstance is null instance is " + mngr);
            mInstance = mngr;
            if (mInstance == null) {
                AMDLogger.LogDebug(Log.DEBUG, TAG, "savedInstanceState mInstance is null");
                mInstance = ThemeMngr.getInstance();
            }
        }

    }

    private static boolean hasInstance() {
        boolean retVal = false;

        if (mInstance != null) {
            retVal = true;
        }

        return retVal;
    }

    /**
     * Synchronized so that two threads cannot both see null and build separate instances.
     * setStatics runs only on first creation here.
     */
    public synchronized static ThemeMngr getInstance() {
        if (mInstance == null) {
            mInstance = new ThemeMngr();
            setStatics();
        }

        return mInstance;
    }

    /**
     * Example for PHOTO_WIDTH: with a 1080px screen, 16px inner padding and a 2px photo stroke,
     * the padding plus two strokes is 20. Doubling that for both sides gives 40, so the result is
     * 1040.
     */
    private static void setStatics() {
        Context ctx = AMDApplication.mApplicationContext;
        Resources resources = ctx.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        SCREEN_WIDTH = metrics.widthPixels;

        PHOTO_WIDTH = SCREEN_WIDTH -
                ((resources.getDimensionPixelSize(R.dimen.amd_layoutInnerPadding) +
                        (resources.getDimensionPixelSize(R.dimen.amd_photo_stroke) * 2)) * 2);

        SCREEN_HEIGHT = metrics.heightPixels;

        Resources res = ctx.getResources();
        COLORS = res.getStringArray(R.array.amd_color_array);

        ROUNDER_CORNER_VAL = (int) res.getDimension(R.dimen.amd_roundedCornerVal);
    }

    /**
     * A stored version of 0 means the defaults were never recorded, so every theme is overwritten
     * from its asset. Otherwise only themes with no stored JSON are loaded. Any version from 1
     * upward skips the forced reload.
     */
    public static void initializeDesigns() {
        Manager mngr = Manager.getInstance();
        int version = mngr.getInt(COLORS_VERSION, 0);
        for (String designType : THEMES) {
            String designKey = designType + THEME;
            String val = mngr.getString(designKey, null);
            if (val == null || version == 0) {
                String json = loadJSONFromAsset(designType);
                mngr.putString(designKey, json);
            }
        }

        // Written after the loop so that a crash part-way leaves version 0 and the next call
        // reloads everything.
        if (version < CURRENT_VERSION) {
            mngr.putInteger(COLORS_VERSION, CURRENT_VERSION);
        }
    }

    /**
     * Opens "amd_default_<name>.json" from assets, for example "amd_default_blue.json". On
     * IOException it prints the trace and returns null, which initializeDesigns then stores as the
     * design value.
     */
    private static String loadJSONFromAsset(String filename) {
        String json = null;
        try {
            InputStream is = AMDApplication.mApplicationContext.getAssets()
                    .open("amd_default_" + filename + ".json");

            // The whole file is read in one read call into a buffer sized by available(), and the
            // bytes are decoded as UTF-8.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();

        }
        return json;
    }

    /**
     * Returns the hex string for a colour key from the singleton's map, or null when the key is
     * not in the map.
     */
    public static String getColorRepresentation(String color) {
        ThemeMngr themeMngr = ThemeMngr.getInstance();
        String retVal = themeMngr.getColorMap().get(color);


        return retVal;
    }

    /**
     * Each colour key is resolved through the map, then given an alpha when its opacity is
     * non-null, before both are built into a selected/pressed/default list.
     */
    public static ColorStateList getTextColorStateList(String textColor, Float textOpacityLevel,
                                                       String textColorPressed, Float textPressedOpacityLevel) {
        String textColorVal = ThemeMngr.getColorRepresentation(textColor);
        textColorVal = getColorWithOpacity(textColorVal, textOpacityLevel);

        String textColorPressedVal = ThemeMngr.getColorRepresentation(textColorPressed);
        textColorPressedVal = getColorWithOpacity(textColorPressedVal, textPressedOpacityLevel);

        return getColorStateList(textColorVal, textColorPressedVal);
    }

    /**
     * Replaces any existing alpha with one derived from the opacity. Example: opacity 0.5 gives
     * 128, formatted as "80"; "#AA112233" loses "#" and keeps its last six digits, giving
     * "#80112233". Opacity 1.0 gives 256, which is capped to 255, or "ff". A null opacity returns
     * the colour unchanged.
     */
    public static String getColorWithOpacity(String textColorPressedVal, Float textPressedOpacityLevel) {
        if (textPressedOpacityLevel != null) {
            // calculate according to value, get the transparency portion to the alpha channel hex string
            int alpha = Math.min((int) (textPressedOpacityLevel * ALPHA_CHANNEL_NUMBER_OF_VALS), ALPHA_CHANNEL_NUMBER_OF_VALS - 1);
            String opacityHex = String.format("%02x", alpha);
            String rgb = textColorPressedVal.replace("#", "");
            textColorPressedVal = "#" + opacityHex + rgb.substring(rgb.length() - 6);
        }
        return textColorPressedVal;
    }

    /**
     * Returns null when there is no normal colour. ColorStateList uses the first state set that
     * matches, so the empty set, which matches everything, must come last.
     */
    private static ColorStateList getColorStateList(String textColorNormal, String textColorPressed) {
        ColorStateList retVal = null;

        if (textColorNormal != null) {
            int colorNoraml = Color.parseColor(textColorNormal);

            int states[][];
            int colors[];
            if (textColorPressed != null) {

                states = new int[][]
                        {
                                new int[]{android.R.attr.state_selected},
                                new int[]{android.R.attr.state_pressed},
                                new int[]{}
                        };

                int colorPressed = Color.parseColor(textColorPressed);

                colors = new int[]
                        {
                                colorPressed, // selected
                                colorPressed, // pressed
                                colorNoraml  // default
                        };

            } else {
                // Without a pressed colour, the single empty state gives the normal colour in
                // every state.
                states = new int[][]
                        {
                                new int[]{}
                        };

                colors = new int[]
                        {
                                colorNoraml  // default
                        };
            }

            retVal = new ColorStateList(states, colors);
        }

        return retVal;
    }

    /**
     * Turns a 1-based colour number into a colour in two lookups: first the key name in the COLORS
     * resource array, then its hex value in the colour map, which is then parsed.
     */
    public static int getColorByNumber(int colorNumber) {
        String colorName = getColorName(colorNumber);
        String color = getColorRepresentation(colorName);

        int retVal = Color.parseColor(color);


        return retVal;
    }

    /**
     * Colour arguments are map keys, not hex values, and keys missing from the map count as no
     * colour. Returns null when neither the normal nor the pressed drawable could be built.
     */
    public static StateListDrawable getStateListDrawable(String backgroundColor,
                                                         String backgroundColorPressed, String backgroundStrokeColor, String backgroundStrokeColorPressed,
                                                         Float viewPrimaryBackgroundStrokeWidth, ShapeTypeEnum viewShapeType, Integer viewCornerRadius) {
        StateListDrawable retVal = null;

        ThemeMngr mngr = ThemeMngr.getInstance();
        HashMap<String, String> colorMap = mngr.getColorMap();

        String backgroundColorVal = colorMap.get(backgroundColor);
        String backgroundColorPressedVal = colorMap.get(backgroundColorPressed);
        String backgroundStrokeColorVal = colorMap.get(backgroundStrokeColor);
        String backgroundStrokeColorPressedVal = colorMap.get(backgroundStrokeColorPressed);
        // A pressed state without its own stroke colour reuses the normal stroke colour, so the
        // outline does not vanish on press.
        backgroundStrokeColorPressedVal = backgroundStrokeColorPressedVal == null ?
                backgroundStrokeColorVal : backgroundStrokeColorPressedVal;

        CustomShapeDrawable drawable = getDrawble(backgroundColorVal, backgroundStrokeColorVal, viewShapeType, viewPrimaryBackgroundStrokeWidth, viewCornerRadius);
        CustomShapeDrawable pressedDrawable = getDrawble(backgroundColorPressedVal, backgroundStrokeColorPressedVal, viewShapeType, viewPrimaryBackgroundStrokeWidth, viewCornerRadius);

        if (drawable != null) {
            retVal = new StateListDrawable();

            if (pressedDrawable != null) {
                // StateListDrawable picks the first matching entry, so the pressed and selected
                // entries are added before the catch-all empty state.
                retVal.addState(new int []{android.R.attr.state_pressed}, pressedDrawable);
                retVal.addState(new int []{android.R.attr.state_selected}, pressedDrawable);
            }

            retVal.addState(new int [] {}, drawable);

        } else if (pressedDrawable != null) {
            retVal = new StateListDrawable();

            retVal.addState(new int []{android.R.attr.state_pressed}, pressedDrawable);
            retVal.addState(new int []{android.R.attr.state_selected}, pressedDrawable);

            retVal.addState(new int [] {}, drawable);
        }

        return retVal;
    }

    /**
     * Get a new CustomShapeDrawble
     *
     * @return <b>null</b> if there are no colors
     */
    private static CustomShapeDrawable getDrawble(String backgroundColor,
                                                  String backgroundStrokeColor, ShapeTypeEnum viewShapeType, Float viewPrimaryBackgroundStrokeWidth,
                                                  Integer viewCornerRadius) {
        CustomShapeDrawable retVal = null;
        boolean isColorExist = false;
        boolean isStrokeColorExist = false;
        Shape shape = null;
        // Any enum value other than the three handled cases leaves shape null, and that null is
        // passed to CustomShapeDrawable.
        switch (viewShapeType) {
            case ROUND_RECT:
                int cornerVal = ROUNDER_CORNER_VAL;

                if (viewCornerRadius != null) {
                    cornerVal = viewCornerRadius;
                }

                // RoundRectShape takes eight radii, an x and a y for each of the four corners, and
                // all eight get the same value here.
                float[] rads = new float[8];
                for (int i = 0; i < rads.length; i++) {
                    rads[i] = cornerVal;
                }

                shape = new RoundRectShape(rads, null, null);
                break;
            case OVAL:
                shape = new OvalShape();
                break;
            case RECT:
                shape = new RectShape();
                break;
            default:
                break;
        }

        Integer bgColorInt = null;
        if (backgroundColor != null) {
            isColorExist = true;
            bgColorInt = Color.parseColor(backgroundColor);
        }

        Integer bgStrokeColorInt = null;
        if (backgroundStrokeColor != null) {
            isStrokeColorExist = true;
            bgStrokeColorInt = Color.parseColor(backgroundStrokeColor);
        } else {
            // A stroke width has no meaning without a stroke colour, so it is cleared and the
            // drawable gets no stroke.
            viewPrimaryBackgroundStrokeWidth = null;
        }

        // A drawable is built if at least one of the fill and stroke colours was given.
        if (isColorExist || isStrokeColorExist) {
            retVal = new CustomShapeDrawable(
                    shape, viewShapeType, bgColorInt, bgStrokeColorInt,
                    viewPrimaryBackgroundStrokeWidth);
        }

        return retVal;
    }

    /**
     * Both overloads only forward to View.setBackground; overload resolution picks this one for
     * arguments typed as StateListDrawable.
     */
    @SuppressLint("NewApi")
    public static void setBackgroundToView(View vi, StateListDrawable itemBg) {
        vi.setBackground(itemBg);
    }

    @SuppressLint("NewApi")
    public static void setBackgroundToView(View vi, Drawable itemBg) {
        vi.setBackground(itemBg);
    }


    public static void setAlphaToView(View v, float alpha) {
        v.setAlpha(alpha);

    }

    /**
     * Checks storage directly for the theme name plus "_design". It does not look at the in-memory
     * theme field.
     */
    public static boolean isDesignExist(String designName) {
        boolean retVal = false;

        String designKey = designName + THEME;
        String val = getDesignString(designKey);

        if (val != null) {
            retVal = true;
        }
        return retVal;
    }

    /**
     * Serializes the colours entity to JSON with default Gson settings and stores it under the
     * design key. Any earlier value is overwritten.
     */
    public static void saveNewDesign(String designName, AMDThemeColorsRestEntity colors) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        String serialized = gson.toJson(colors);
        String designKey = designName + THEME;
        setDesignString(designKey, serialized);
    }

    /**
     * Gson returns null for null input, so an unknown design name yields a null entity.
     */
    public static AMDThemeColorsRestEntity getDesignColors(String designName) {
        String designKey = designName + THEME;
        String jsonString = getDesignString(designKey);
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        final AMDThemeColorsRestEntity colors = gson.fromJson(jsonString, AMDThemeColorsRestEntity.class);
        return colors;
    }

    public static String getDesignString(String designKey) {
        Manager mngr = Manager.getInstance();
        String retVal = mngr.getString(designKey, null);
        return retVal;
    }

    public static void setDesignString(String designKey, String value) {
        Manager mngr = Manager.getInstance();
        mngr.putString(designKey, value);
    }

    /**
     * Loads the first entry of THEMES from storage, makes it the current theme and merges its
     * colours into the map.
     */
    public static void setDefaultDesign() {
        ThemeMngr mngr = ThemeMngr.getInstance();
        mngr.getAndApplyDesign(THEMES[0]);
    }

    /**
     * Reports only whether the theme field has been set in memory, by setTheme or getTheme. It can
     * be false even when a theme is persisted.
     */
    public boolean isThemeExist() {
        boolean retVal = false;
        if (theme != null) {
            retVal = true;
        }
        return retVal;
    }

    /**
     * Lazily reads the persisted theme, defaulting to the first entry of THEMES, and caches it in
     * the field.
     */
    public String getTheme() {
        if (theme == null) {
            theme = Manager.getInstance().getString(CURRENT_THEME, THEMES[0]);
        }

        return theme;
    }

    /**
     * Updates the field and the persisted value together, so a later getTheme after a restart
     * returns the same name.
     */
    private void setTheme(String theme) {
        this.theme = theme;
        Manager.getInstance().putString(CURRENT_THEME, theme);
    }

    @Override
    public String toString() {
        return theme;
    }

    /**
     * Applies a stored design without writing it back, since it was just read from storage.
     */
    public void getAndApplyDesign(String design) {

        AMDThemeColorsRestEntity colors = getDesignColors(design);

        this.applyDesign(design, colors, false);
    }

    /**
     * The theme name is recorded before the colours are merged. Only when isSaveDesign is true are
     * the colours also written to storage under the design key.
     */
    public void applyDesign(String designType, AMDThemeColorsRestEntity colors,
                            boolean isSaveDesign) {
        setTheme(designType);
        updateColorsMap(colors);

        if (isSaveDesign) {


            saveNewDesign(designType, colors);
        }
    }

    /**
     * Merges rather than replaces, so keys absent from the new design keep their earlier values.
     * Stored values carry no "#", so one is added.
     */
    private void updateColorsMap(AMDThemeColorsRestEntity jsonColors) {
        HashMap<String, String> colorsMap = getColorMap();
        Iterator<?> keysIterator = jsonColors.getColors().keySet().iterator();
        while (keysIterator.hasNext()) {
            String key = keysIterator.next().toString();
            // Any key containing "17" also gets "66" in front, which Color.parseColor reads as the
            // alpha byte of an #AARRGGBB value.
            if (key.contains("17")) {
                colorsMap.put(key, "#66" + (String) jsonColors.getColors().get(key));
            } else {
                colorsMap.put(key, "#" + (String) jsonColors.getColors().get(key));
            }
        }
    }

    /**
     * Seeds the defaults on first use only. After that the same map object is returned and updated
     * in place by updateColorsMap, so every caller sees the current design's colours.
     */
    public HashMap<String, String> getColorMap() {
        if (colorMap == null) {
            colorMap = new HashMap<>();

            colorMap.put("c01", "#2196F3");
            colorMap.put("c02", "#009688");
            colorMap.put("c03", "#3788C0");
            colorMap.put("c04", "#FFFFFF");
            colorMap.put("c05", "#212121");
            colorMap.put("c06", "#616161");
            colorMap.put("c07", "#3788C0");
            colorMap.put("c08", "#F5F5F5");
            colorMap.put("c09", "#BDBDBD");
            colorMap.put("c10", "#F6F4F7");
            colorMap.put("c11", "#FFFFFF");
            colorMap.put("c12", "#FFFFFF");
            colorMap.put("c13", "#FFFFFF");
            colorMap.put("c14", "#757a80");
            colorMap.put("c15", "#EFEFEF");
            colorMap.put("c16", "#3788C0");
            colorMap.put("c17", "#66272726");
            colorMap.put("c18", "#FFFFFF");
            colorMap.put("c19", "#292929");
            colorMap.put("c20", "#050505");
            colorMap.put("c21", "#161616");
            colorMap.put("c22", "#c7c7c7");
            colorMap.put("c23", "#cce9e9e9");
            colorMap.put("c24", "#a6e9e9e9");
            colorMap.put("c25", "#a6f9f9f9");
            colorMap.put("c26", "#a09d98");
            colorMap.put("c27", "#e51a49");
            colorMap.put("c28", "#2196F3");
            colorMap.put("c29", "#212121");
            colorMap.put("c30", "#F5F5F5");
            colorMap.put("c31", "#BDBDBD");
            colorMap.put("c32", "#FFFFFF");
            colorMap.put("c33", "#009688");
            colorMap.put("c34", "#616161");
            colorMap.put("c35", "#363636");
            colorMap.put("c36", "#CECECE");
        }

        return colorMap;
    }
}
