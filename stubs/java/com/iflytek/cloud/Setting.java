// Stand-in for the speech SDK's Setting (no registry serves it): keeps the log level.
package com.iflytek.cloud;

public class Setting {
    public enum LOG_LEVEL {
        low
    }

    private static LOG_LEVEL sLogLevel;

    public static void setLogLevel(LOG_LEVEL level) {
        sLogLevel = level;
    }

    public static LOG_LEVEL getLogLevel() {
        return sLogLevel;
    }
}
