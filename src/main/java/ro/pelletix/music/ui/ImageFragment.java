package ro.pelletix.music.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ro.pelletix.music.R;
import ro.pelletix.music.util.ImageUtils;

/**
 * One page of the player's cover pager: the cover of the song given by the "cover_url" argument,
 * loaded at the screen's width.
 */
public class ImageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView cover = new ImageView(getActivity());
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cover.setImageResource(R.drawable.song_placeholder);
        String coverUrl = getArguments() != null ? getArguments().getString("cover_url") : null;
        ImageUtils.loadPicasso(cover, coverUrl, R.drawable.song_placeholder,
                getResources().getDisplayMetrics().widthPixels);
        return cover;
    }
}
