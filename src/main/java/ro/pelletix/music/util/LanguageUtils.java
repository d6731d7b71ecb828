/*
 * Applies the app language stored in the settings.pref preferences and announces the change with a
 * broadcast. The preference holds an index into the Languages enum, which is resolved through the
 * enum's declaration order to a language code. updateLocale writes that code into the resources'
 * configuration and then sends ACTION_LANGUAGE_CHANGED.
 */
package ro.pelletix.music.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LanguageUtils {
    public static final String ACTION_LANGUAGE_CHANGED = "language.changed.action";

    public static void checkLanguageAndUpdate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("settings.pref", Context.MODE_PRIVATE);
        int langIndex;
        // On first run the default index 0 is written back so that later reads find a stored
        // value; index 0 is ROMANIAN, giving "ro".
        if (!prefs.contains("pref.language")) {
            langIndex = 0;
            // initialize the preference with the default value
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("pref.language", langIndex);
            editor.apply();
        } else {
            langIndex = prefs.getInt("pref.language", 0);
        }
        Languages[] languages = Languages.values();
        // An index outside the enum's range, such as 2 with two languages, throws
        // ArrayIndexOutOfBoundsException.
        String langCode = languages[langIndex].getCode();
        updateLocale(context, langCode);
    }

    public static void updateLocale(Context context, String lang) {
        Locale locale = new Locale(lang);
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        if (Utils.hasJellyBeanMR1()) { // Android >= 4.2
            conf.setLocale(locale);
        } else { // Android <4.2
            conf.locale = locale;
        }
        // Update the config to apply for the configuration changes
        res.updateConfiguration(conf, dm);
        // The broadcast goes out only after the configuration is updated.
        sendLanguageChangedBroadcast();
    }

    /**
     * Reads the same preference without initialising it; a missing value falls back to 0, which
     * resolves to "ro".
     */
    public static String getCurrentLanguageCode() {
        SharedPreferences prefs = Utils.getContext().getSharedPreferences("settings.pref", Context.MODE_PRIVATE);
        int langIndex = prefs.getInt("pref.language", 0);
        Languages[] languages = Languages.values();
        return languages[langIndex].getCode();
    }

    public static void sendLanguageChangedBroadcast() {
        // create and send the broadcast
        Intent languageIntent = new Intent();
        languageIntent.setAction(ACTION_LANGUAGE_CHANGED);
        // Without an application context, the broadcast is skipped without any error.
        if (Utils.getContext() != null) {
            Utils.getContext().sendBroadcast(languageIntent);
        }
    }

    /**
     * Stored preferences rely on ordinal order, so inserting or reordering constants changes which
     * language an existing stored index selects.
     */
    public enum Languages {
        ROMANIAN("ro"), ENGLISH("en");

        Languages(String code) {
            mCode = code;
        }

        private String mCode;

        public String getCode() {
            return mCode;
        }
    }
}
