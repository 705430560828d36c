package com.allavo.simple;

import com.allavo.database.DBHolder;
import com.allavo.mngrs.FontMngr;
import com.allavo.mngrs.GlobalDataStore;
import com.allavo.mngrs.ThemeMngr;

/**
 * Sets up the process-wide managers when a screen starts in a process that has none, e.g. after
 * the process was killed: the data store, the database, the fonts, and the stored theme's colors.
 */
public class AMDInitializer {

    public static void init() {
        GlobalDataStore.getInstance();
        DBHolder.initDatabase();
        FontMngr.getInstance();
        ThemeMngr themeMngr = ThemeMngr.getInstance();
        themeMngr.getAndApplyDesign(themeMngr.getTheme());
    }
}
