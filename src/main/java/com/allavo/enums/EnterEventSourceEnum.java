/*
 * Lists the ways a user can enter an event, each carrying a lowercase snake_case string from
 * getType that reports where the entry came from.
 */
package com.allavo.enums;

public enum EnterEventSourceEnum {

    DEFAULT("default"),
    SIGN_IN("sign_in"),
    QR_SCAN("qr_scan"),
    DEMO("demo"),
    LINK("link"),
    CREATE_EVENT("create_event"),
    PAST_EVENTS("past_events"),
    CAMPAIGN_MEASUREMENT("campaign_measurement"),
    RETRY("retry"),
    NOTIFICATION("notification"),
    FACEBOOK_LOGIN("facebook_login"),
    NATIVE_LOGIN("native_login"),
    EXISTING("existing"),
    LOGOUT_LOGIN("logout_login");

    private final String type;

    private EnterEventSourceEnum(final String text) {
        this.type = text;
    }

    public String getType()
    {
        return type;
    }
}
