package ro.pelletix.music.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ro.pelletix.music.R;
import ro.pelletix.music.model.FeaturedItem;
import ro.pelletix.music.util.ImageUtils;

/**
 * One banner of the discover carousel: the featured item's image and description, from the
 * "featuredItem" argument. A tap opens or plays the item.
 */
public class BannerItemFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_banner_item, container, false);
        final FeaturedItem item = getArguments().getParcelable("featuredItem");
        bindBanner(view, item);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BannerOnClick(getActivity(), item).onItemClick();
            }
        });
        return view;
    }

    /**
     * Shows the item's image and description in a banner layout; the tablet carousel uses it too.
     * An item without a description shows the image alone.
     */
    public static void bindBanner(View view, FeaturedItem item) {
        ImageUtils.loadPicasso((ImageView) view.findViewById(R.id.content_banner_iv), item.getmCoverUrl(),
                R.drawable.transparent_place_holder, 0);
        TextView description = (TextView) view.findViewById(R.id.content_banner_tv);
        description.setText(item.getmDescription());
        description.setVisibility(item.getmDescription() == null || item.getmDescription().isEmpty()
                ? View.GONE : View.VISIBLE);
    }
}
