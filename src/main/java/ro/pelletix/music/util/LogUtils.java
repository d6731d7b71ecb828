/*
 * Builds log tags from a fixed prefix plus a name, capped at a maximum length, and offers logging
 * entry points for each level.
 */
package ro.pelletix.music.util;

/**
 * Simplified Log class.
 * The log methods do nothing; only the tag helpers have an effect.
 */
public class LogUtils {
    private static final String LOG_PREFIX = "pelletix_";
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
    private static final int MAX_LOG_TAG_LENGTH = 23;

    /**
     * The prefix is 9 characters long, so names longer than 14 characters are cut to their first
     * 13, giving a 22-character tag. For example, SearchFragmentActivity keeps only SearchFragmen
     * after the prefix, while a 14-character name is kept whole. A null str throws
     * NullPointerException.
     */
    public static String makeLogTag(String str) {
        if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
            return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }

        return LOG_PREFIX + str;
    }

    /**
     * Uses the class's simple name, without the package.
     */
    public static String makeLogTag(Class cls) {
        return makeLogTag(cls.getSimpleName());
    }

    public static void LOGD(final String tag, String message) {
    }

    public static void LOGD(final String tag, String message, Throwable cause) {
    }

    public static void LOGV(final String tag, String message) {
    }

    public static void LOGV(final String tag, String message, Throwable cause) {
    }

    public static void LOGI(final String tag, String message) {
    }

    public static void LOGI(final String tag, String message, Throwable cause) {
    }

    public static void LOGW(final String tag, String message) {
    }

    public static void LOGW(final String tag, String message, Throwable cause) {
    }

    public static void LOGE(final String tag, String message) {
    }

    public static void LOGE(final String tag, String message, Throwable cause) {
    }

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private LogUtils() {
    }
}
