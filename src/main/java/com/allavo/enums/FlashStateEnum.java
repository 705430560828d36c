/*
 * Names the three camera flash modes, each with a readable label.
 */
package com.allavo.enums;

public enum  FlashStateEnum {
    NO_FLASH("no flash"), AUTO("auto flash"), FLASH("with flash");

    private String flashState;
    FlashStateEnum(String flashState){
        this.flashState = flashState;
    }

    public String getFlashState() {
        return flashState;
    }
}
