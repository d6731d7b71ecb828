package ro.pelletix.music.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the receivers of the language-changed broadcast (Utils.registerLanguageChangedReceiver),
 * sent after LanguageUtils has applied the new locale.
 */
public abstract class LanguageChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onLanguageChanged();
    }

    public abstract void onLanguageChanged();
}
