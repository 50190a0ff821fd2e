package com.lordatra.freezone.event;

/**
 * enum to map all possible launch types.
 */
public enum LaunchType {
    APP_LAUNCH(0),
    APP_DOWNLOAD(1),
    WEB_LAUNCH(2),
    STORE_PAGE_LAUNCH(3);

    //Enumerated values are associated with an
    //integer and the integer is hold by variable code.
    private int code;

    //A constructor to initialize the code
    LaunchType(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }

    /**
     * Maps a code to the action string sent with events. Unknown codes fall back to "appLaunch".
     * For example, fromCode(3) gives "storePageLaunch", and fromCode(9) gives "appLaunch".
     */
    public static String fromCode(int code) {
        switch (code) {
            case 0:
                return "appLaunch";

            case 1:
                return "appDownload";

            case 2:
                return "websiteLaunch";

            case 3:
                return "storePageLaunch";

            default:
                return "appLaunch";
        }
    }

}
