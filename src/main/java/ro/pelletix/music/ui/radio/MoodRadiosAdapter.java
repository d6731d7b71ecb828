/*
 * Backs a RecyclerView of mood radios. Each bound row gets its title, a cover loaded at a fixed
 * square size, and idle or playing icons chosen from the Quicklist genre and the player state.
 * Taps go through RadioViewHolder, which pauses the current radio or asks the listener to start a
 * new one, then flips the row's icons at once with a spinning buffering indicator. The tapped row
 * is tracked by id and position: the id limits which row may show as playing, and the position
 * lets notifySelectedItemStateChanged rebind just that row. mIsRadioLoading makes a tap during
 * buffering count as playing.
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

import ro.pelletix.music.FacebookAnalyticsLogs;
import ro.pelletix.music.R;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.model.Radio;
import ro.pelletix.music.ui.utils.OnTouchZoomOutAnimation;
import ro.pelletix.music.util.ImageUtils;
import ro.pelletix.music.util.UIUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

public class MoodRadiosAdapter extends RecyclerView.Adapter<MoodRadiosAdapter.RadioViewHolder> {

    /**
     * Sentinel for mCurrentId. While it is set, any row whose id contains the genre may show as
     * playing.
     */
    private static final String UNDEFINED_ID  = "undefined";

    private Context mContext;
    private OnRadioClickListener mListener;
    private UIUtils mUiUtils;
    private LayoutInflater mInflater;

    private String mCurrentId                   = UNDEFINED_ID;
    /**
     * Adapter position of the tracked row, or -1 when no row is tracked.
     */
    private int mCurrentPos                     = -1;
    private boolean mIsRadioLoading             = false;

    private List<Radio> mRadioList = new ArrayList<Radio>();


    public MoodRadiosAdapter(OnRadioClickListener listener, Context context) {
        this.mListener = listener;
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mUiUtils = new UIUtils();
    }

    @Override
    public int getItemCount() {
        return mRadioList.size();
    }

    @Override
    public void onBindViewHolder(RadioViewHolder holder, int position) {
        if (holder != null) {
            // Clears the previous cover from a recycled holder. Otherwise it would show while the
            // new cover loads, or remain when this radio has no cover.
            holder.mRadioCoverBackground.setImageDrawable(null);
        }

        final Radio radio = mRadioList.get(position);

        if (radio != null) {
            if (radio.getTitle() != null) {
                holder.mRadioTitle.setText(radio.getTitle());
            }

            if (radio.getCover() != null) {
                // Before Lollipop the rows use the plain list layout, so the corners are rounded
                // by the image transformation. Both paths request a square of the radio_mood_cover
                // size.
                if (Utils.hasLollipop()) {
                    ImageUtils.loadPicasso(holder.mRadioCoverBackground, radio.getCover(), R.drawable.placeholder_radio_126,
                            Utils.getResources().getDimensionPixelSize(R.dimen.radio_mood_cover),
                            Utils.getResources().getDimensionPixelSize(R.dimen.radio_mood_cover));

                } else {
                    ImageUtils.loadPicassoWithRoundedCornersTransformation(holder.mRadioCoverBackground, radio.getCover(),
                            R.drawable.placeholder_radio_126,
                            Utils.getResources().getDimensionPixelSize(R.dimen.radio_mood_cover),
                            Utils.getResources().getDimensionPixelSize(R.dimen.radio_mood_cover));

                }

            }
            onRadioStateUpdated(holder, radio.getId(), position);
        }

    }

    @Override
    public RadioViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        // Uses the same Lollipop split as the cover loading: the card layout on Lollipop and
        // later, the plain list item before it.
        if (Utils.hasLollipop()) {
            v = mInflater.inflate(R.layout.radio_mood_item_card_view, viewGroup, false);
        } else {
            v = mInflater.inflate(R.layout.radio_mood_list_item, viewGroup, false);
        }
        return new RadioViewHolder(v);
    }

    public void notifySelectedItemStateChanged() {
        // Rebinds only the tracked row so its icons follow a player state change. Nothing happens
        // while no row is tracked.
        if (mCurrentPos != -1) {
            notifyItemChanged(mCurrentPos);
        }
    }


    /**
     * RADIO INTERACTION
     */
    private void onRadioStateUpdated(final RadioViewHolder holder, final String radioId, final int position) {

        if (Quicklist.getInstance().getRadioGenre() != null && !Quicklist.getInstance().getRadioGenre().isEmpty()) {
            // Only the tapped radio, or any radio while none is tracked, may show as playing. The
            // genre test is a case-insensitive substring match: genre "jazz" matches an id such as
            // "mood_Jazz".
            if (radioId.equals(mCurrentId) || mCurrentId.equals(UNDEFINED_ID)) {
                final boolean isRadioChanged =
                         (radioId.toLowerCase().contains(Quicklist.getInstance().getRadioGenre().toLowerCase()))
                         && PlayerController.getInstance().isPlaying();

                if (isRadioChanged) {
                    setupStateIcon(holder, 3);
                    // Latches the first playing row found while no position is tracked. An already
                    // set position is not overwritten here.
                    if (mCurrentPos == -1) {
                        mCurrentPos = position;
                    }

                } else {
                    // When the player is neither playing nor paused, for example while preparing,
                    // the icons are left as they are, so a tap's buffering spinner keeps running.
                    if (PlayerController.getInstance().isPaused()) {
                        setupStateIcon(holder, 2);
                        mIsRadioLoading = false;
                    }
                }
            } else {
                // Any row other than the tracked one shows idle.
                setupStateIcon(holder, 2);
            }
        } else {
            setupStateIcon(holder, 2);
        }
    }


    /**
     * HELPER METHODS
     */
    // state 3 shows the playing indicator, anything else the idle one
    private void setupStateIcon(RadioViewHolder holder, int state) {
        // Both branches stop the spinner's rotation before hiding it.
        switch (state) {
            case 3:
                holder.mPlayIndicator.setVisibility(View.GONE);
                mUiUtils.stopRotateAnimation(holder.mBufferingIndicator);
                holder.mBufferingIndicator.setVisibility(View.GONE);
                holder.mPauseIndicator.setVisibility(View.VISIBLE);
                holder.mRadioTitle.setTextColor(Utils.getResources().getColor(R.color.current_playing_radio_color));
                break;

            default:
                holder.mPauseIndicator.setVisibility(View.GONE);
                mUiUtils.stopRotateAnimation(holder.mBufferingIndicator);
                holder.mBufferingIndicator.setVisibility(View.GONE);
                holder.mPlayIndicator.setVisibility(View.VISIBLE);
                holder.mRadioTitle.setTextColor(Utils.getResources().getColor(R.color.radio_text_color));
                break;
        }
    }

    private boolean isCurrentRadioPlaying(String radioId) {
        // Used only for taps. Because isMoodRadioPlaying includes mIsRadioLoading, a second tap
        // while the spinner shows pauses instead of starting again.
        return isMoodRadioPlaying() && radioId.toLowerCase().contains(Quicklist.getInstance().getRadioGenre().toLowerCase());
    }

    private boolean isMoodRadioPlaying() {
        return (PlayerController.getInstance().isPlaying() || PlayerController.getInstance().isPreparing() || mIsRadioLoading)
                && Quicklist.getInstance().getRadioGenre() != null && !Quicklist.getInstance().getRadioGenre().isEmpty();
    }

    public void updateList(List<Radio> mRadios) {
        // Copies the elements into the adapter's own list, so later changes to the caller's list
        // are not seen. A null argument throws from addAll.
        this.mRadioList.clear();
        this.mRadioList.addAll(mRadios);
        notifyDataSetChanged();
    }


    /**
     * VIEW HOLDER
     */
    public class RadioViewHolder extends  RecyclerView.ViewHolder {

        @BindView(R.id.radio_cover)
        ImageView mRadioCoverBackground;

        @BindView(R.id.play_indicator)
        ImageView mPlayIndicator;

        @BindView(R.id.pause_indicator)
        ImageView mPauseIndicator;

        @BindView(R.id.buffering_indicator)
        ImageView mBufferingIndicator;

        @BindView(R.id.radio_title)
        TextView mRadioTitle;

        @BindView(R.id.mood_radio_view)
        View moodRadioContainer;

        public RadioViewHolder(View v) {
            super(v);
            // Binding must come first, because the typeface and the touch animation use the bound
            // fields.
            ButterKnife.bind(this, v);

            setTypeFace();

            moodRadioContainer.setOnTouchListener(new OnTouchZoomOutAnimation(moodRadioContainer, mContext, R.anim.zoom_out));
        }

        @OnClick(R.id.mood_radio_view)
        public void onButtonPlayClicked() {
            // getAdapterPosition returns -1 while the row has no valid adapter position, and such
            // taps are ignored.
            if (mRadioList != null && getAdapterPosition() > -1) {
                Radio selectedRadio = mRadioList.get(getAdapterPosition());
                if (selectedRadio != null && selectedRadio.getId() != null) {
                    // Tapping a different row asks for the old one to be rebound. That rebind
                    // happens on a later layout pass, so it sees the state set by
                    // handleClickEvent.
                    if (getAdapterPosition() != mCurrentPos) {
                        if (mCurrentPos != -1) { notifyItemChanged(mCurrentPos); }
                        mCurrentPos = getAdapterPosition();
                    }
                    handleClickEvent(selectedRadio);
                }
            }
        }

        private void handleClickEvent(final Radio selectedRadio) {
            if (isCurrentRadioPlaying(selectedRadio.getId())) {
                FacebookAnalyticsLogs.logRadioPauseEvent(selectedRadio.getTitle(), "mood_radio");
                PlayerController.getInstance().pause();
                // Pausing clears the tracked id, so on later binds every row is again a candidate
                // to show as playing.
                mCurrentId = UNDEFINED_ID;
            } else {
                if (mListener != null) {
                    // The id is tracked only when a listener exists to start the radio.
                    mCurrentId = selectedRadio.getId();
                    mListener.onRadioClicked("mood", selectedRadio.getId());
                    FacebookAnalyticsLogs.logRadioPlayEvent(selectedRadio.getTitle(), "mood_radio");
                }
            }
            // Runs after both branches. It flips the icons from what is currently visible, not
            // from the new player state.
            updatePlayerIndicator();
        }

        private void updatePlayerIndicator() {
            // Idle becomes the pause icon plus a rotating spinner and a highlighted title, and the
            // row is marked as loading. Any other state returns to idle and clears loading.
            if (mPlayIndicator.getVisibility() == View.VISIBLE) {
                mPlayIndicator.setVisibility(View.GONE);
                mPauseIndicator.setVisibility(View.VISIBLE);
                mBufferingIndicator.setVisibility(View.VISIBLE);
                mUiUtils.startRotateAnimation(mBufferingIndicator);
                mRadioTitle.setTextColor(Utils.getResources().getColor(R.color.current_playing_radio_color));
                mIsRadioLoading = true;
            } else {
                if (mBufferingIndicator.getVisibility() == View.VISIBLE) {
                    mUiUtils.stopRotateAnimation(mBufferingIndicator);
                    mBufferingIndicator.setVisibility(View.GONE);
                }
                mPauseIndicator.setVisibility(View.GONE);
                mPlayIndicator.setVisibility(View.VISIBLE);
                mRadioTitle.setTextColor(Utils.getResources().getColor(R.color.radio_text_color));
                mIsRadioLoading = false;
            }
        }

        private void setTypeFace() {
            UIUtils.setRobotoMediumTypeface(mRadioTitle);
        }

    }
}
