package ro.pelletix.music.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import ro.pelletix.music.R;
import ro.pelletix.music.model.SongPlayDescriptor;
import ro.pelletix.music.player.TagFromEnum;
import ro.pelletix.music.ui.AlbumFragment;
import ro.pelletix.music.ui.ArtistFragment;
import ro.pelletix.music.ui.DownloadedSongsFragment;
import ro.pelletix.music.ui.FavoritesFragment;
import ro.pelletix.music.ui.HistoryFragment;
import ro.pelletix.music.ui.PlaylistFragment;
import ro.pelletix.music.ui.SearchFragment;
import ro.pelletix.music.ui.WhatsNewFragment;
import ro.pelletix.music.ui.adapters.DrawerMenuItem;
import ro.pelletix.music.ui.phone.BrowserActivity;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.phone.SettingsActivity;
import ro.pelletix.music.ui.radio.RadioActivity;
import ro.pelletix.music.ui.tablet.WhatsNewFragmentTablet;
import ro.pelletix.music.ui.widgets.LazyFragment;

/**
 * Helper methods for navigating between the app's screens and to system settings.
 */
public class NavigationUtils {

    private static final String TAG = NavigationUtils.class.getName();

    /**
     * Navigate to album screen
     *
     * @param act         - the current activity
     * @param id          - album id
     * @param storeOnBack - flag to specify if fragment should be kept on stack
     */
    public static void goToAlbumPage(Activity act, String id, boolean storeOnBack) {
        // Delegates with play=false, so opening the album this way never starts playback.
        goToAlbumPage(act, id, storeOnBack, false);
    }

    /**
     * Navigate to album screen
     *
     * @param act         - the current activity
     * @param id          - album id
     * @param storeOnBack - flag to specify if fragment should be kept on stack
     * @param play        - flag to specify if album should start playing after creation
     */
    public static void goToAlbumPage(Activity act, String id, boolean storeOnBack, boolean play) {
        // A null activity or a null or empty album id is a silent no-op and nothing is pushed.
        if (act == null || id == null || id.equals("")) {
            return;
        }
        final AlbumFragment fragment = new AlbumFragment();

        final Bundle args = new Bundle();
        args.putBoolean("album_play", play);
        args.putString("album_id", id);

        fragment.setArguments(args);
        // The album id is passed as the fragment tag. goToSongPlayDescriptor compares identifiers
        // against the top back-stack entry name to avoid reopening the same page.
        switchFragment(act, fragment, storeOnBack, id);
    }

    /**
     * Navigates to the correct section
     */
    public static void goToSongPlayDescriptor(MainActivity activity, SongPlayDescriptor spd) {
        if (spd == null) {
            return;
        }

        // if we have an artist or album or playlist identifier we are in album, artist or playlist
        if (spd.getIdentifier() != null) {
            //if current fragment is the fragment where we want to go (artist id, album id, playlist id) we don't
            // need to go there again (we already are there)
            if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // Only the top entry is inspected. A matching page deeper in the stack does not
                // stop a new one from being pushed.
                FragmentManager.BackStackEntry backEntry = activity.getSupportFragmentManager()
                        .getBackStackEntryAt(activity.getSupportFragmentManager().getBackStackEntryCount() - 1);
                if (spd.getIdentifier().equals(backEntry.getName())) {
                    return;
                }
            }
            switch (spd.getFrom()) {
                case FROM_PLAYLIST:
                    // Playlists always open with "from_mine" and without autoplay. Artist and
                    // album pages are requested with storeOnBack=true.
                    goToPlaylistPage(activity, spd.getIdentifier(), "from_mine", false);
                    break;
                case FROM_ARTIST:
                    goToArtistPage(activity, spd.getIdentifier(), true);
                    break;
                case FROM_ALBUM:
                    goToAlbumPage(activity, spd.getIdentifier(), true);
                    break;
                case FROM_MOOD_RADIO:
                    // Mood radio opens a separate activity, and only for this brand value; for any
                    // other brand the current screen stays as it is. CLEAR_TOP reuses a
                    // RadioActivity already in the task instead of stacking a second one.
                    if ("pelletix".equals(UserUtils.getBrand())) {
                        Intent intent = new Intent(activity, RadioActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        Bundle extras = new Bundle();
                        extras.putString("mood.radios.id", spd.getIdentifier());
                        intent.putExtras(extras);
                        activity.startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        } else {
            String tag = null;
            Fragment fragment = null;
            DrawerMenuItem drawerMenuItem = null;
            // we are in one of the main drawer sections
            switch (spd.getFrom()) {
                case FROM_RECOMMENDED:
                    fragment = FragmentUtils.createTabbedFragment(1);
                    tag = TagFromEnum.FROM_RECOMMENDED.toString();
                    drawerMenuItem = DrawerMenuItem.RECOMMENDED;
                    break;
                case FROM_TOP:
                    fragment = FragmentUtils.createTabbedFragment(0);
                    tag = TagFromEnum.FROM_TOP.toString();
                    drawerMenuItem = DrawerMenuItem.TOPS;
                    break;
                case FROM_WHATSNEW:
                    // Tablets get a different fragment class for the same section, under the same
                    // tag and drawer item.
                    if (Utils.isTablet(Utils.getContext())) {
                        fragment = new WhatsNewFragmentTablet();
                    } else {
                        fragment = new WhatsNewFragment();
                    }
                    tag = TagFromEnum.FROM_WHATSNEW.toString();
                    drawerMenuItem = DrawerMenuItem.DISCOVER;
                    break;
                case FROM_RADIO:
                    // Radio starts an activity, so fragment stays null and no content switch
                    // follows. For other brands drawerMenuItem stays null, and the fallback switch
                    // below has no radio case, so nothing happens.
                    if ("pelletix".equals(UserUtils.getBrand())) {
                        Intent intent = new Intent(activity, RadioActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        activity.startActivity(intent);
                        tag = TagFromEnum.FROM_RADIO.toString();
                        drawerMenuItem = DrawerMenuItem.RADIO;
                    }
                    break;
                default:
                    break;
            }
            // if it is one of the main drawer sections
            if (drawerMenuItem != null) {
                if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    FragmentManager.BackStackEntry backEntry = activity.getSupportFragmentManager()
                            .getBackStackEntryAt(activity.getSupportFragmentManager().getBackStackEntryCount() - 1);
                    if (!spd.getFrom().toString().equals(backEntry.getName())) {
                        if (fragment != null) {
                            // The cast requires every fragment created above to be a LazyFragment.
                            activity.goFromPlayer((LazyFragment) fragment, tag, drawerMenuItem);
                        }
                    }
                }
                // we are in one of the other remaining places, which can't start from the top section,
                // so we don't need to worry about clearing the entire backstack
            } else {
                // FROM_DOWNLOADING opens the same fragment with the same tag as FROM_DOWNLOADED.
                // Both search sources share the FROM_SEARCH tag.
                switch (spd.getFrom()) {
                    case FROM_DOWNLOADED:
                        fragment = new DownloadedSongsFragment();
                        tag = TagFromEnum.FROM_DOWNLOADED.toString();
                        break;
                    case FROM_DOWNLOADING:
                        fragment = new DownloadedSongsFragment();
                        tag = TagFromEnum.FROM_DOWNLOADED.toString();
                        break;
                    case FROM_HISTORY:
                        fragment = new HistoryFragment();
                        tag = TagFromEnum.FROM_HISTORY.toString();
                        break;
                    case FROM_SEARCH_TOP_RESULTS:
                        fragment = SearchFragment.newInstance("/descopera");
                        tag = TagFromEnum.FROM_SEARCH.toString();
                        break;
                    case FROM_FAVORITE:
                        fragment = new FavoritesFragment();
                        tag = TagFromEnum.FROM_FAVORITE.toString();
                        break;
                    case FROM_SEARCH:
                        fragment = SearchFragment.newInstance("/descopera");
                        tag = TagFromEnum.FROM_SEARCH.toString();
                        break;
                    default:
                        break;
                }

                // Unlike the drawer branch, an empty back stack still switches here. The switch is
                // skipped only when the top entry already carries this tag.
                if (tag != null) {
                    if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        FragmentManager.BackStackEntry backEntry = activity.getSupportFragmentManager()
                                .getBackStackEntryAt(activity.getSupportFragmentManager().getBackStackEntryCount() - 1);
                        if (tag.equals(backEntry.getName())) {
                            return;
                        }
                    }
                    if (fragment != null) {
                        // Toolbar padding, colour and title are reset before the content is
                        // swapped.
                        disableMaterialDesign(activity);
                        activity.switchContent((LazyFragment) fragment, false, false, false, tag);
                    }
                }
            }
        }
    }

    /**
     * Pushes content_frame below the action bar, and also below the status bar on KitKat and
     * later. It paints the action bar with action_bar_color, shows the title and hides
     * playlist_title. The null check guards only the padding. The casts after it need a non-null
     * AppCompatActivity that is also a MainActivity. Example: a 56dp action bar at density 2.0 is
     * 112px; with a 48px status bar the top padding is 160px.
     */
    public static void disableMaterialDesign(Activity activity) {

        if (activity != null && activity.getWindow() != null) {
            View root = activity.findViewById(R.id.content_frame);
            TypedValue tv = new TypedValue();

            // If the theme does not resolve actionBarSize, the existing padding is left untouched.
            if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                if (Utils.hasKitKat()) {
                    root.setPadding(0, TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources()
                            .getDisplayMetrics()) + getStatusBarHeight(activity), 0, 0);
                } else {
                    root.setPadding(0, TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources()
                            .getDisplayMetrics()), 0, 0);
                }
            }

        }

        ((AppCompatActivity) activity).getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(activity.getResources().getColor(R.color.action_bar_color)));

        ((AppCompatActivity) activity).getSupportActionBar().setDisplayShowTitleEnabled(true);

        TextView abTitle = (TextView) ((MainActivity) activity).getToolbar().findViewById(R.id.playlist_title);

        if (abTitle != null) {
            abTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the platform "status_bar_height" dimension. Returns 0 for a null activity, a missing
     * resource (identifier 0) or any exception during lookup.
     */
    public static int getStatusBarHeight(Activity activity) {
        int result = 0;
        if (activity != null) {
            try {
                int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    result = activity.getResources().getDimensionPixelSize(resourceId);
                }
            } catch (Exception e) {
            }

        }
        return result;
    }

    /**
     * Navigate to artists page
     *
     * @param act         - the current activity
     * @param artistId    - artist id
     * @param storeOnBack - flag to specify if fragment should be kept on stack
     */

    public static void goToArtistPage(Activity act, String artistId, boolean storeOnBack) {
        goToArtistPage(act, artistId, storeOnBack, false);
    }

    /**
     * Navigate to artists page
     *
     * @param act         - the current activity
     * @param artistId    - artist id
     * @param storeOnBack - flag to specify if fragment should be kept on stack
     * @param playArtist  - flag to specify if artist should be played
     */
    public static void goToArtistPage(Activity act, String artistId, boolean storeOnBack, boolean playArtist) {
        if (act == null || artistId == null || artistId.equals("")) {
            return;
        }
        final ArtistFragment fragment = new ArtistFragment();

        final Bundle args = new Bundle();
        args.putString("artist_id", artistId);
        args.putBoolean("artist_play", playArtist);

        fragment.setArguments(args);
        switchFragment(act, fragment, storeOnBack, artistId);
    }

    /**
     * Navigate to playlist screen
     *
     * @param act        - the current activity
     * @param playlistId - playlist id
     * @param from       - flag to specify where the playlist has origins
     * @param play       - flag to specify if playlist should be played at load time
     */
    public static void goToPlaylistPage(Activity act, String playlistId, String from, boolean play) {
        // Forwards with no playlist names.
        goToPlaylistPage(act, playlistId, null, from, play);
    }

    public static void navigateToAccountSettings(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, BrowserActivity.class);
            intent.putExtra("ro.pelletix.music.extra.URL", Utils.getURLAccount());
            activity.startActivity(intent);
        }
    }

    public static void navigateToUserAccount(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, BrowserActivity.class);
            intent.putExtra("ro.pelletix.music.extra.URL", Utils.getURLUserSettings());
            activity.startActivity(intent);
        }
    }

    /**
     * Navigate to playlist screen
     *
     * @param act           - the current activity
     * @param playlistId    - playlist id
     * @param playlistNames - playlist names passed to the playlist screen
     * @param from          - flag to specify where the playlist has origins
     * @param play          - flag to specify if playlist should be played at load time
     */
    public static void goToPlaylistPage(Activity act, String playlistId, String[] playlistNames, String from, boolean play) {
        if (act == null || playlistId == null || playlistId.equals("")) {
            return;
        }
        final LazyFragment fragment = new PlaylistFragment();

        final Bundle args = new Bundle();
        // Keys for a null source or null names are left out, so the fragment sees them as absent.
        if (from != null) {
            args.putString("playlist_from", from);
        }
        args.putBoolean("playlist_play", play);
        args.putString("playlist_id", playlistId);
        if (playlistNames != null) {
            args.putStringArray("playlist_names", playlistNames);
        }
        fragment.setArguments(args);
        // Playlist pages always pass storeOnBack=true, and the playlist id becomes the tag.
        switchFragment(act, fragment, true, playlistId);
    }

    /**
     * Navigate to playlist screen
     *
     * @param act        - the current activity
     * @param playlistId - playlist id
     * @param download   - flag to specify if playlist should be downloaded
     * @param from       - the type of id provided ("ARTIST" or "ALBUM")
     * @param id         - the artist or album id
     */
    public static void goToPlaylistPage(Activity act, String playlistId, boolean download, String from, String id) {
        if (act == null || playlistId == null || playlistId.equals("")) {
            return;
        }
        final LazyFragment fragment = new PlaylistFragment();

        final Bundle args = new Bundle();
        args.putString("playlist_id", playlistId);
        args.putBoolean("playlist_download", download);
        // from must not be null. Any value other than "ARTIST" or "ALBUM" adds neither source key.
        if (from.equals("ARTIST")) {
            args.putString("playlist_from_artist", id);
        } else if (from.equals("ALBUM")) {
            args.putString("playlist_from_album", id);
        }
        fragment.setArguments(args);
        // The tag here is the artist or album id, not the playlist id.
        switchFragment(act, fragment, true, id);
    }

    /**
     * Helper method to switch fragments
     */
    private static void switchFragment(Activity mContext, LazyFragment fragment, boolean storeOnBack,
                                       String tag) {
        // A non-null context must be a MainActivity, or the cast below throws ClassCastException.
        if (mContext == null) {
            return;
        }
        LogUtils.LOGE("TAG", tag);
        ((MainActivity) mContext).switchContent(fragment, false, false, false, tag);
    }

    ////////////
    // Intents
    ////////////

    public static void navigateToGmailAccounts(Activity activity) {
        try {
            // When no add-account screen exists, the failure is only logged.
            activity.startActivity(new Intent(Settings.ACTION_ADD_ACCOUNT));
        } catch (ActivityNotFoundException anfe) {
            LogUtils.LOGE(TAG, anfe.toString());
        }
    }

    public static void navigateToNetworkSettings(Activity activity) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } catch (ActivityNotFoundException anfe) {
            LogUtils.LOGE(TAG, anfe.toString());
            // Falls back to the general settings screen when no Wi-Fi settings screen exists.
            navigateToSettings(activity);
        }
    }

    public static void navigateToSettings(Activity activity) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        } catch (ActivityNotFoundException anfe) {
            LogUtils.LOGE(TAG, anfe.toString());
        }
    }

    public static void logout(Activity activity) {
        LogUtils.LOGE("LOGOUT CALLED", "logout");
        Intent intent = new Intent(activity, SettingsActivity.class);
        intent.putExtra("logout", true);
        // With CLEAR_TOP, an existing SettingsActivity in the task is brought forward and the
        // activities above it are finished. The extra carries the logout flag to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }


    public void navigateToUrl(Activity activity, String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // With no app to handle the URL, the failure is only logged.
            LogUtils.LOGE(TAG, anfe.toString());
        }
    }
}
