/*
 * Lists Radio entries in a grid whose cells are each half the screen width. It marks the radio or
 * public stream that is playing now with a filled thumbnail. updateRadioList swaps in a new list.
 * onBindViewHolder reads the shared Quicklist state to pick each thumbnail and stores the radio's
 * identifier in the holder. On a click, the holder looks that identifier up in the database and
 * then either opens a public stream or switches the radio state.
 */
package ro.pelletix.music.ui.adapters;

import android.app.Activity;
import android.graphics.Point;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import ro.pelletix.music.R;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.model.retrofit.Radio;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

public class RadioRecyclerAdapter extends RecyclerView.Adapter<RadioRecyclerAdapter.RadioHolder> {

    private Activity mActivity;
    private List<Radio> mRadioList;
    private LayoutInflater mInflater;

    public RadioRecyclerAdapter(Activity activity) {
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
    }

    /**
     * Only a different list instance triggers a refresh, so changing the current list in place and
     * passing it again does not redraw.
     */
    public void updateRadioList(List<Radio> albumList) {
        if (mRadioList != albumList) {
            mRadioList = albumList;
            notifyDataSetChanged();
        }
    }

    @Override
    public RadioHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_recycler_radio, viewGroup, false);

        // The width is taken from the default display in pixels, so a 1080-pixel-wide screen gives
        // 540-pixel cells.
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        final int width = outSize.x;

        // Inflating with the parent gives the item layout params from the RecyclerView's layout
        // manager, so this cast holds only under a GridLayoutManager.
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        params.width = width / 2;
        view.setLayoutParams(params);

        return new RadioHolder(view);
    }

    @Override
    public void onBindViewHolder(RadioHolder radioHolder, int position) {
        Radio radio = mRadioList.get(position);

        radioHolder.titleTV.setText(radio.getTitle());
        // The thumbnail and unavailable icon are reset on every bind because holders are recycled,
        // and a previous row's filled icon would otherwise stay.
        radioHolder.thumbIV.setImageResource(R.drawable.discover_radio_normal);

        radioHolder.unavailableIV.setVisibility(View.GONE);
        radioHolder.setRadioId(radio.getIdentifier());

        if (Quicklist.getInstance().isRadioOn()) {
            String genre = Quicklist.getInstance().getRadioGenre();
            // With radio mode on, a row is filled if its identifier equals the genre, or if it is
            // a smart radio and the genre is empty. A genre of "rock" fills only the row with
            // identifier "rock".
            if (genre != null && ((radio.isSmartRadio() && genre.equals("")) || genre.equals(radio.getIdentifier()))) {
                radioHolder.thumbIV.setImageResource(R.drawable.discover_radio_full);
            }
        } else if (Quicklist.getInstance().isPublicStream()) {
            String streamId = Quicklist.getInstance().getRadioStreamId();
            if (streamId != null && streamId.equals(radio.getIdentifier())) {
                radioHolder.thumbIV.setImageResource(R.drawable.discover_radio_full);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so the adapter can be attached before any data arrives.
        return mRadioList != null ? mRadioList.size() : 0;
    }

    class RadioHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.irr_container)
        View container;

        @BindView(R.id.irr_tv_title)
        TextView titleTV;

        @BindView(R.id.irr_iv_thumb)
        ImageView thumbIV;

        @BindView(R.id.irr_iv_unavailable)
        ImageView unavailableIV;

        /**
         * Set on every bind, so it always matches the row the holder currently shows.
         */
        private String mRadioId;

        public RadioHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.irp_card_container)
        void onItemClicked() {
            // Looks up the database model Radio, a different class from the network Radio bound
            // above, by the stored identifier.
            ro.pelletix.music.model.Radio radio = DatabaseHelper.getRadioById(mRadioId);
            if (radio == null) {
                Quicklist.getInstance().setRadioState(true, "smart_radio", "", "");
            } else {
                // A stored non-empty URL means the radio plays as a public stream. Otherwise radio
                // mode is switched on with this identifier.
                if (radio.getUrl() != null && !radio.getUrl().isEmpty()) {
                    PlayerController.getInstance().openPublicStream(mRadioId);
                } else {
                    Quicklist.getInstance().setRadioState(true, mRadioId, "", "");
                }
            }
        }

        public void setRadioId(String id) {
            mRadioId = id;
        }
    }

}
