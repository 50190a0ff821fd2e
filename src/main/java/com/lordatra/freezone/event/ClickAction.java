package com.lordatra.freezone.event;

/**
 * enum to map all click event actions.
 */
public enum ClickAction {
    CLICK;

    /**
     * Returns "click" for every constant. It is static and does not depend on which constant
     * exists.
     */
    public static String getEventName() {
        return "click";
    }
}
