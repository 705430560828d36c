/*
 * Size options for a user's picture.
 */
package com.allavo.enums;

public enum UserPictureSizeEnum
{
    SMALL, NORMAL, LARGE, SQUARE;
}
