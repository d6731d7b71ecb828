/*
 * Builds a deep link for a song, album, artist or playlist and hands it to the system share
 * chooser. Each public share method looks up the item's record through DatabaseHelper to add a
 * cover image when one exists. It then describes the item as a BranchUniversalObject with kind, id
 * and play metadata and asks Branch for a short URL asynchronously. While the link is pending, a
 * shared progress dialog is shown through toggleProgress; the link callback formats a localized
 * message, starts the chooser and closes the dialog. If Branch reports an error, a long link with
 * the same parameters is assembled by hand instead.
 */
package ro.pelletix.music.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import org.json.me.JSONObject;

import ro.pelletix.music.FacebookAnalyticsLogs;
import ro.pelletix.music.R;
import ro.pelletix.music.provider.DatabaseHelper;

/**
 * Helper class to share songs, albums, artists and playlists.
 */
public class ShareUtils {
    /**
     * Single progress dialog shared by every share method; it is created lazily on the first open
     * and set back to null when the link callback closes it or the five second auto-dismiss fires.
     */
    static ProgressDialog pdInstance;

    /**
     * Shares a song
     *
     * @param context the context in which the method is called
     * @param songId the id of the song
     * @param songTitle the song's title
     * @param artistTitle the title of the main artist
     */
    public static void shareSong(final Context context, final String songId,
                                 final String songTitle, final String artistTitle){


        BranchUniversalObject branchUniversalObject;
        // The record is optional: when the song is not in the local database the link is still
        // built, only without a cover image.
        JSONObject object = DatabaseHelper.getSongById(songId);

        if (object != null) {
            String imageUrl = object.getString("songs_cover_url");
            // Song links are the only ones whose play flag is 1, in the metadata, the desktop URL
            // and the fallback link alike.
            branchUniversalObject = new BranchUniversalObject()
                    .setCanonicalIdentifier(songId)
                    .setContentImageUrl(imageUrl)
                    .setTitle(songTitle)
                    .setContentDescription(artistTitle)
                    .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                    .addContentMetadata("kind", "song")
                    .addContentMetadata("id", songId)
                    .addContentMetadata("play", "1");
        } else {
            // Without a record the object carries the same title, description and metadata but no
            // image URL.
            branchUniversalObject = new BranchUniversalObject()
                    .setCanonicalIdentifier(songId)
                    .setTitle(songTitle)
                    .setContentDescription(artistTitle)
                    .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                    .addContentMetadata("kind", "song")
                    .addContentMetadata("id", songId)
                    .addContentMetadata("play", "1");
        }

        LinkProperties linkProperties = new LinkProperties()
                .setFeature("sharing")
                .addControlParameter("$desktop_url", "http://www.musicapp.example/song/" + songId + "?play=1");

        // The dialog is opened before the request so it covers the wait; it is closed inside the
        // callback once the chooser has been started.
        toggleProgress(context, true, songTitle);
        // generateShortUrl returns at once and calls onLinkCreate later, so everything that needs
        // the URL happens inside the listener.
        branchUniversalObject.generateShortUrl(context, linkProperties, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {

                if (error != null) {
                    // On a Branch error the short URL is replaced by a long link carrying the same
                    // data as query parameters; the desktop URL is percent-encoded so its own ?, =
                    // and / do not split the outer query, e.g. songId 42 gives
                    // $desktop_url=http%3A%2F%2Fwww.musicapp.example%2Fsong%2F42%3Fplay%3D1&id=42&kind=song&play=1.
                    url = "http://links.musicapp.example/a/key_live_PLACEHOLDER?$play=1&$desktop_url=" + Uri.encode("http://www.musicapp.example/song/" + songId + "?play=1") + "&id=" + songId +"&kind=song&play=1";
                }
                Log.i("MyApp", "got my Branch link to share: " + url);

                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                String sharingSubject = Utils.loadStringFromResource(R.string.share_song_subject);
                // The share_song format string receives title, artist and URL in that order, so
                // its placeholders must follow that order.
                String sharingMessage = String.format(
                        Utils.loadStringFromResource(R.string.share_song),
                        songTitle, artistTitle, url);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, sharingSubject);
                shareIntent.putExtra(Intent.EXTRA_TEXT, sharingMessage);
                // Wrapping the intent in createChooser lets the user pick the target app each
                // time; the chooser title also comes from resources.
                context.startActivity(Intent.createChooser(shareIntent, Utils.loadStringFromResource(R.string.share_select)));
                toggleProgress(context, false, null);

            }
        });

    }

    /**
     * Shows or hides a progress dialog. An open dialog is dismissed automatically after 5 seconds.
     *
     * @param context context in which the code is called
     * @param isOpen true if the dialog should be shown
     * @param title song title, never null, unless it's called with isOpen = false
     */
    private static void toggleProgress(Context context, boolean isOpen, String title){
        // The context is cast to Activity, so callers must pass an Activity; while it is finishing
        // the call does nothing, neither opening nor closing the dialog.
        if(!((Activity)context).isFinishing()){

            // An existing dialog is reused and keeps the context it was first built with until
            // pdInstance is cleared.
            if(pdInstance == null){
                pdInstance = new ProgressDialog(context);
            }

            if(isOpen){
                pdInstance.setTitle(R.string.share_title);
                // The message joins the share_msg text and the item title with a single space.
                pdInstance.setMessage(Utils.loadStringFromResource(R.string.share_msg) + " " + title);
                // The user may cancel the dialog; cancelling hides it without clearing pdInstance.
                pdInstance.setCancelable(true);
                pdInstance.setIndeterminate(true);
                pdInstance.show();
                // Fallback for a slow or missing link callback: after the delay the dialog is
                // closed and the shared reference cleared, but only if it is still showing.
                Runnable progressRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (pdInstance != null && pdInstance.isShowing()) {
                            pdInstance.dismiss();
                            pdInstance = null;
                        }
                    }
                };
                // new Handler() binds to the calling thread's Looper, so toggleProgress must run
                // on a thread that has one, such as the UI thread; 5000 is the delay in
                // milliseconds.
                new Handler().postDelayed(progressRunnable, 5000);
            }else {
                // Clears pdInstance, so the next open creates a new dialog on its own context.
                pdInstance.dismiss();
                pdInstance = null;
            }
        }
    }

    /**
     * Shares an album
     *
     * @param context the context in which the method is called.
     * @param albumId the id of the album
     * @param albumTitle the title of the album
     */
    public static void shareAlbum(final Context context, final String albumId, final String albumTitle){
        // With a null context the method returns without doing anything, including the analytics
        // event.
        if(context != null) {

            BranchUniversalObject branchUniversalObject;
            JSONObject object = DatabaseHelper.getAlbumById(albumId);
            if (object != null) {
                // The analytics event is sent only when the album record exists, since the artist
                // title comes from that record.
                FacebookAnalyticsLogs.logAlbumShareEvent(albumTitle,object.getString("artists_title"));
            }
            if (object != null) {
                String imageUrl = object.getString("albums_cover_url");
                // Album links carry play 0 and use the album title both as title and as
                // description.
                branchUniversalObject = new BranchUniversalObject()
                        .setCanonicalIdentifier(albumId)
                        .setTitle(albumTitle)
                        .setContentImageUrl(imageUrl)
                        .setContentDescription(albumTitle)
                        .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                        .addContentMetadata("kind", "album")
                        .addContentMetadata("id", albumId)
                        .addContentMetadata("play", "0");
            } else {
                branchUniversalObject = new BranchUniversalObject()
                        .setCanonicalIdentifier(albumId)
                        .setTitle(albumTitle)
                        .setContentDescription(albumTitle)
                        .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                        .addContentMetadata("kind", "album")
                        .addContentMetadata("id", albumId)
                        .addContentMetadata("play", "0");
            }
            LinkProperties linkProperties = new LinkProperties()
                    .setFeature("sharing")
                    .addControlParameter("$desktop_url", "http://www.musicapp.example/album/" + albumId + "?play=0");

            toggleProgress(context, true, albumTitle);
            branchUniversalObject.generateShortUrl(context, linkProperties, new Branch.BranchLinkCreateListener() {
                @Override
                public void onLinkCreate(String url, BranchError error) {

                    if (error != null) {
                        // Same fallback as for songs, here with kind=album and play=0.
                        url = "http://links.musicapp.example/a/key_live_PLACEHOLDER?$play=0&$desktop_url=" + Uri.encode("http://www.musicapp.example/album/" + albumId + "?play=0") + "&id=" + albumId +"&kind=album&play=0";
                    }
                    Log.i("MyApp", "got my Branch link to share: " + url);

                    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    String sharingSubject = Utils.loadStringFromResource(R.string.share_album_subject);
                    // The share_album format takes two arguments: album title, then URL.
                    String sharingMessage = String.format(
                            Utils.loadStringFromResource(R.string.share_album),
                            albumTitle, url);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, sharingSubject);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, sharingMessage);
                    context.startActivity(Intent.createChooser(shareIntent, Utils.loadStringFromResource(R.string.share_select)));
                    toggleProgress(context, false, null);

                }
            });

        }

    }

    /**
     * Shares an artist
     *
     * @param context the context in which the method is called.
     * @param artistId the id of the artist
     * @param artistTitle the artist's title
     */
    public static void shareArtist(final Context context, final String artistId,
                                   final String artistTitle){
        BranchUniversalObject branchUniversalObject;
        // Artist shares log no analytics event; a missing record only drops the cover image.
        JSONObject object = DatabaseHelper.getArtistById(artistId);

        if (object != null) {
            String imageUrl = object.getString("artists_cover_url");
            branchUniversalObject = new BranchUniversalObject()
                    .setCanonicalIdentifier(artistId)
                    .setTitle(artistTitle)
                    .setContentImageUrl(imageUrl)
                    .setContentDescription(artistTitle)
                    .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                    .addContentMetadata("kind", "artist")
                    .addContentMetadata("id", artistId)
                    .addContentMetadata("play", "0");

        } else {
            branchUniversalObject = new BranchUniversalObject()
                    .setCanonicalIdentifier(artistId)
                    .setTitle(artistTitle)
                    .setContentDescription(artistTitle)
                    .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                    .addContentMetadata("kind", "artist")
                    .addContentMetadata("id", artistId)
                    .addContentMetadata("play", "0");
        }
        LinkProperties linkProperties = new LinkProperties()
                .setFeature("sharing")
                .addControlParameter("$desktop_url", "http://www.musicapp.example/artist/" + artistId + "?play=0");
        toggleProgress(context, true, artistTitle);
        // The callback follows shareSong: fallback link on error, chooser, then the dialog is
        // closed.
        branchUniversalObject.generateShortUrl(context, linkProperties, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {

                if (error != null) {
                    // Fallback long link with kind=artist and play=0.
                    url = "http://links.musicapp.example/a/key_live_PLACEHOLDER?$play=0&$desktop_url=" + Uri.encode("http://www.musicapp.example/artist/" + artistId + "?play=0") + "&id=" + artistId +"&kind=artist&play=0";
                }
                Log.i("MyApp", "got my Branch link to share: " + url);

                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                String sharingSubject = Utils.loadStringFromResource(R.string.share_artist_subject);
                String sharingMessage = String.format(
                        Utils.loadStringFromResource(R.string.share_artist),
                        artistTitle, url);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, sharingSubject);
                shareIntent.putExtra(Intent.EXTRA_TEXT, sharingMessage);
                context.startActivity(Intent.createChooser(shareIntent, Utils.loadStringFromResource(R.string.share_select)));
                toggleProgress(context, false, null);

            }
        });

    }

    /**
     * Shares a playlist.
     *
     * @param context the context in which the method is called.
     * @param playlistId the id of the playlist
     * @param playlistTitle the title of the playlist
     */
    public static void sharePlaylist(final Context context,
                                                       final String playlistId,
                                                       final String playlistTitle) {

        BranchUniversalObject branchUniversalObject;
        JSONObject object = DatabaseHelper.getPlaylistById(playlistId);
        if (object != null) {
            // Song count and follower count are read as ints from the record and sent to analytics
            // as decimal strings, e.g. 12 and 340 become "12" and "340".
            FacebookAnalyticsLogs.logPlaylistShareEvent(playlistTitle,String.valueOf(object.getInt("playlists_count_songs")),String.valueOf(object.getInt("count_followers")));
        }

        if (object != null) {
            // playlists_cover_url becomes the link's image when the record exists.
            String playlistCover = object.getString("playlists_cover_url");
            branchUniversalObject = new BranchUniversalObject()
                    .setCanonicalIdentifier(playlistId)
                    .setContentImageUrl(playlistCover)
                    .setTitle(playlistTitle)
                    .setContentDescription(playlistTitle)
                    .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                    .addContentMetadata("kind", "playlist")
                    .addContentMetadata("id", playlistId)
                    .addContentMetadata("play", "0");

        } else {
            branchUniversalObject = new BranchUniversalObject()
                    .setCanonicalIdentifier(playlistId)
                    .setTitle(playlistTitle)
                    .setContentDescription(playlistTitle)
                    .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                    .addContentMetadata("kind", "playlist")
                    .addContentMetadata("id", playlistId)
                    .addContentMetadata("play", "0");
        }

        LinkProperties linkProperties = new LinkProperties()
                .setFeature("sharing")
                .addControlParameter("$desktop_url", "http://www.musicapp.example/playlist/" + playlistId + "?play=0");

        toggleProgress(context, true, playlistTitle);
        branchUniversalObject.generateShortUrl(context, linkProperties, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {

                if (error != null) {
                    // Fallback long link with kind=playlist and play=0.
                    url = "http://links.musicapp.example/a/key_live_PLACEHOLDER?$play=0&$desktop_url=" + Uri.encode("http://www.musicapp.example/playlist/" + playlistId + "?play=0") + "&id=" + playlistId +"&kind=playlist&play=0";
                }
                Log.i("MyApp", "got my Branch link to share: " + url);

                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                String sharingSubject = Utils.loadStringFromResource(R.string.share_playlist_subject);
                String sharingMessage = String.format(
                        Utils.loadStringFromResource(R.string.share_playlist),
                        playlistTitle, url);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, sharingSubject);
                shareIntent.putExtra(Intent.EXTRA_TEXT, sharingMessage);
                context.startActivity(Intent.createChooser(shareIntent, Utils.loadStringFromResource(R.string.share_select)));
                // Closing the dialog last keeps it visible until the chooser has been requested.
                toggleProgress(context, false, null);

            }
        });

    }
}
