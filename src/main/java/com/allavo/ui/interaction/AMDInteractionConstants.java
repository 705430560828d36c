/*
 * Bundle keys under which the interaction fragments' factories store their arguments and later
 * read them back.
 */
package com.allavo.ui.interaction;

public class AMDInteractionConstants {
    public static final String IS_COMMENT = "isComment";
    public static final String ATTR_NAME = "attrName";
    public static final String ITEM_ID = "itemId";
    public static final String IS_REFRESH = "isRefresh";
}
