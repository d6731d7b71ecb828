/*
 * Shows mood radios in a RecyclerView. updateList replaces the backing list and redraws it.
 * onCreateViewHolder picks a card layout or a plain item layout by platform level, and
 * onBindViewHolder fills the title and cover for a position. Each holder binds its views, styles
 * the title and adds a zoom-out touch animation. A click reads the holder's current adapter
 * position and passes that radio's id to the listener with the type "mood".
 */
package ro.pelletix.music.ui.radio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import ro.pelletix.music.R;
import ro.pelletix.music.model.Radio;
import ro.pelletix.music.ui.utils.OnTouchZoomOutAnimation;
import ro.pelletix.music.util.ImageUtils;
import ro.pelletix.music.util.UIUtils;
import ro.pelletix.music.util.Utils;

public class MoodsAdapter extends RecyclerView.Adapter<MoodsAdapter.RadioMoodViewHolder> {
    /**
     * The adapter's own list of shown radios; it is never reassigned, only cleared and refilled.
     */
    private List<Radio> mMoodsList;
    private OnRadioClickListener mListener;
    private Context mContext;
    private LayoutInflater mInflater;

    public MoodsAdapter(OnRadioClickListener listener, Context context) {
        mMoodsList = new ArrayList<>();
        mListener = listener;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Copies the entries rather than keeping data itself, so later changes to the caller's list do
     * not reach the adapter; a null argument throws from addAll.
     */
    public void updateList(List<Radio> data) {
        mMoodsList.clear();
        mMoodsList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public RadioMoodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // Card layout on Lollipop and newer, plain list item before that
        if(Utils.hasLollipop())
            view = mInflater.inflate(R.layout.mood_item_card_view, parent, false);
        else
            view = mInflater.inflate(R.layout.mood_list_item, parent, false);

        return new RadioMoodViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RadioMoodViewHolder holder, int position) {
        final Radio radio = mMoodsList.get(position);
        holder.radioTitle.setText(radio.getTitle());

        // Uses the same platform split as the layout choice: Lollipop and newer load the cover as
        // is, older versions add a rounded-corners transformation.
        if (Utils.hasLollipop()) {
            ImageUtils.loadPicasso(holder.radioCover, radio.getCover(),
                    R.drawable.placeholder_mood_radio,
                    Utils.getResources().getDimensionPixelSize(R.dimen.mood_cover_height),
                    Utils.getResources().getDimensionPixelSize(R.dimen.mood_cover_width));
        } else {
            ImageUtils.loadPicassoWithRoundedCornersTransformation(holder.radioCover, radio.getCover(),
                    R.drawable.placeholder_mood_radio,
                    Utils.getResources().getDimensionPixelSize(R.dimen.mood_cover_height),
                    Utils.getResources().getDimensionPixelSize(R.dimen.mood_cover_width));
        }

    }

    @Override
    public int getItemCount() {
        return mMoodsList.size();
    }

    public class RadioMoodViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.radio_cover)
        ImageView radioCover;

        @BindView(R.id.tv_radio_title)
        TextView radioTitle;

        @BindView(R.id.mood_view)
        View moodContainer;

        public RadioMoodViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            setTypeface();
            // Touch feedback for the container; it is set after bind, so moodContainer is already
            // non-null.
            moodContainer.setOnTouchListener(new OnTouchZoomOutAnimation(moodContainer, mContext, R.anim.zoom_out));
        }

        @OnClick(R.id.mood_view)
        public void onMoodClicked() {
            // getAdapterPosition returns NO_POSITION while the item is not laid out in the
            // adapter, and this check keeps -1 from reaching get.
            if (mListener != null && mMoodsList != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                Radio selectedRadio = mMoodsList.get(getAdapterPosition());
                // Radios without an id are skipped, so the listener only ever receives a non-null
                // id.
                if (selectedRadio != null && selectedRadio.getId() != null &&
                        mMoodsList != null && mMoodsList != null) {
                    mListener.onRadioClicked("mood", selectedRadio.getId());
                }
            }
        }

        private void setTypeface() {
            UIUtils.setRobotoMediumTypeface(radioTitle);
        }
    }
}
