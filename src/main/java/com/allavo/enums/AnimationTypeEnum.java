package com.allavo.enums;

/**
 * View properties animated through ObjectAnimator; getType() is the property name.
 */
public enum AnimationTypeEnum {
    SCALE_X("scaleX"), SCALE_Y("scaleY"), TRANSLATION_Y("translationY");

    private final String type;

    private AnimationTypeEnum(final String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
