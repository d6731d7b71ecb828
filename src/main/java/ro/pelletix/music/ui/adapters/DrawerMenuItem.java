/*
 * Describes each navigation drawer entry with a title string resource, an icon drawable resource
 * and a type number. Entries with icon 0 have no drawable. Type 0 is used only by OFFLINE, type 1
 * by LISTEN_NOW and one other entry, and type 2 by every remaining constant.
 */
package ro.pelletix.music.ui.adapters;

import ro.pelletix.music.R;
import ro.pelletix.music.util.Utils;

/**
 * Enum with all the menu items with all the needed information's.
 */
public enum DrawerMenuItem {

    OFFLINE(R.string.offline_mode, 0, 0),
    LISTEN_NOW(R.string.listen_now, 0, 1),

    RADIO(R.string.radio, R.drawable.menu_radio, 2),
    DISCOVER(R.string.discover, R.drawable.menu_whats_new, 2),
    RECOMMENDED(R.string.recommended, R.drawable.menu_recommended, 2),
    TOPS(R.string.tops, R.drawable.menu_charts, 2),

    YOUR_PELLETIX(R.string.your_pelletix, 0, 1),
    MY_MUSIC(R.string.my_music, R.drawable.menu_playlist, 2),
    SETTINGS(R.string.settings_title, R.drawable.menu_settings, 2),
    VOUCHER(R.string.settings_voucher, R.drawable.menu_voucher, 2),
    FEEDBACK(R.string.feedback, R.drawable.menu_feedback, 2),

    BRANCH_SWITCH(R.string.branch, 0, 2),
    STREAMING_SWITCH(R.string.streaming, 0, 2),
    /**
     * NO_ITEM reuses the branch title string and has no icon.
     */
    NO_ITEM(R.string.branch, 0, 2);

    /**
     * These are resource ids. The setters below change the single shared instance of a constant,
     * so a change is seen everywhere that constant is used.
     */
    private int title;
    private int icon;
    private int type;

    DrawerMenuItem(int title, int icon, int type) {
        this.title = title;
        this.icon = icon;
        this.type = type;
    }

    /**
     * Resolves the string resource on every call through Utils.loadStringFromResource, rather than
     * storing the text.
     */
    public String getTitle() {
        return Utils.loadStringFromResource(title);
    }

    public int getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setType(int type) {
        this.type = type;
    }
}
