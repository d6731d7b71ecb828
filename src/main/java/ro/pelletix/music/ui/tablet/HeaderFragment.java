package ro.pelletix.music.ui.tablet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.me.JSONObject;

import ro.pelletix.music.R;
import ro.pelletix.music.model.SongPlayDescriptor;
import ro.pelletix.music.player.TagFromEnum;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.util.ImageUtils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

/**
 * Header above the tablet album and artist tabs: cover, title, subtitle and a play button for the
 * songs listed below. The hosting activity passes on what the tabs send through IHeaderUpdate.
 */
public class HeaderFragment extends Fragment implements IHeaderUpdate {

    private String mId;
    private String[] mSongIds;
    private boolean mIsAlbum;
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_details_header, container, false);
        mView.findViewById(R.id.content_header_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSongIds != null && mSongIds.length > 0) {
                    PlayerController.getInstance().openPlaylist(mSongIds, new SongPlayDescriptor(
                            mIsAlbum ? TagFromEnum.FROM_ALBUM : TagFromEnum.FROM_ARTIST, mId, 0));
                }
            }
        });
        bind();
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mView = null;
    }

    /**
     * @param id     the album id, or the artist id
     * @param ids    the songs the play button starts
     * @param isSong true for an album's songs, false for an artist's
     */
    @Override
    public void updateDetails(String id, String[] ids, boolean isSong) {
        mId = id;
        mSongIds = ids;
        mIsAlbum = isSong;
        bind();
    }

    /**
     * DatabaseHelper gives null columns as empty strings, which show nothing.
     */
    private void bind() {
        if (mView == null || mId == null) {
            return;
        }
        TextView title = (TextView) mView.findViewById(R.id.content_header_title);
        TextView subtitle = (TextView) mView.findViewById(R.id.content_header_subtitle);
        ImageView cover = (ImageView) mView.findViewById(R.id.content_header_iv);
        int size = getResources().getDimensionPixelSize(R.dimen.cover_medium);
        if (mIsAlbum) {
            JSONObject album = DatabaseHelper.getAlbumById(mId);
            if (album != null) {
                title.setText(album.getString("albums_title"));
                subtitle.setText(album.getString("artists_title"));
                ImageUtils.loadPicasso(cover, album.getString("albums_cover_url"), R.drawable.blank_album, size);
            }
        } else {
            JSONObject artist = DatabaseHelper.getArtistById(mId);
            if (artist != null) {
                title.setText(artist.getString("artists_title"));
                ImageUtils.loadPicasso(cover, artist.getString("artists_cover_url"), R.drawable.blank_artist, size);
            }
            subtitle.setText(getResources().getQuantityString(R.plurals.songs, mSongIds.length, mSongIds.length));
        }
    }
}
