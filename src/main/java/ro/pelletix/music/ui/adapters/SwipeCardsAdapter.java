/*
 * Supplies onboarding cards, each showing an artist cover and, when the item has a song, a play
 * button. A tap on that button records the card as mLastHolder and asks the registered
 * OnPlayClickedListener to play or stop, choosing by whether PlayerController reports playback.
 * The caller then reports progress through startBuffering, startPlaying and stopPlaying. These set
 * one shared state, redraw mLastHolder at once and rebind the visible cards, so every card with a
 * play button shows the same state. remove and setData change the list and also trigger a rebind.
 */
package ro.pelletix.music.ui.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import ro.pelletix.music.R;
import ro.pelletix.music.model.Song;
import ro.pelletix.music.ui.onboarding.OnboardingDTO;
import ro.pelletix.music.util.ImageUtils;
import ro.pelletix.music.util.OnTouchSimpleZoomOutAnimation;
import ro.pelletix.music.util.UIUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

public class SwipeCardsAdapter extends BaseAdapter {

    private OnPlayClickedListener mOnClickListener;
    private LayoutInflater mLayoutInflater;
    private List<OnboardingDTO> mData;
    /**
     * Card whose play button was tapped last. It is null until the first tap, and until then the
     * state methods only rebind.
     */
    private ViewHolder mLastHolder;
    private OnNewItemVisible mOnNewItemVisible;
    private UIUtils mUiUtils;

    /**
     * These are constant expressions, which lets setupStateIcon use them as case labels; any other
     * value falls to the paused branch.
     */
    private final int STATE_PAUSED = 0;
    private final int STATE_BUFFERING = 1;
    private final int STATE_PLAYING = 2;

    /**
     * Shared playback state, starting at paused; every bound card takes it, not just the tapped
     * one.
     */
    private int mCurrentState;

    public SwipeCardsAdapter(Context context, List<OnboardingDTO> data) {
        mLayoutInflater = LayoutInflater.from(context);
        mData = data;
        mUiUtils = new UIUtils();
        mCurrentState = STATE_PAUSED;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public OnboardingDTO getItem(int i) {
        // An index past the end returns null instead of throwing; a negative index still throws.
        return i < mData.size() ? mData.get(i) : null;
    }

    /**
     * Removing shifts later items down, and the rebind refreshes each card's stored mPosition and
     * the positions its click listener captures.
     */
    public void remove(int position){
        mData.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // The holder is bound once per inflated card and kept as its tag, so recycled cards skip
        // the view lookups.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.like_unlike_card_layout, parent, false);
            holder = new ViewHolder();
            ButterKnife.bind(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String url = "";
        boolean hasPlayButton = false;

        // When song, artist and cover URL are all present, the card shows the cover with a play
        // button. The listener captures this position and reads mData by it at tap time, which is
        // why list changes rebind the cards.
        if (mData.get(position).getSong() != null && mData.get(position).getArtist() != null
                && mData.get(position).getArtist().getCoverUrl() != null) {
            url = mData.get(position).getArtist().getCoverUrl();
            hasPlayButton = true;
            holder.mPlayIndicator.setVisibility(View.VISIBLE);

            holder.mPlayIndicator.setVisibility(View.VISIBLE);
            final ViewHolder cardHolder = holder;
            holder.mPlayIndicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mLastHolder = cardHolder;
                    if (mOnClickListener != null) {
                        // The choice follows the player's actual state, not mCurrentState, so
                        // tapping a card while any song plays sends a stop.
                        if (!PlayerController.getInstance().isPlaying()) {
                            mOnClickListener.onPlayClicked(position, mData.get(position).getSong());
                        } else {
                            mOnClickListener.onStopClicked(position, mData.get(position).getSong());
                        }
                    }
                }
            });
            holder.mPlayIndicator.setOnTouchListener(new OnTouchSimpleZoomOutAnimation(holder.mPlayIndicator, Utils.getContext(), R.anim.zoom_out));
        }

        // Fallback for items with an artist cover but no song: the cover shows without a play
        // button. When the first branch already found a non-empty URL, this is skipped.
        if ((url == null || url.length() == 0)
                && mData.get(position).getArtist() != null
                && mData.get(position).getArtist().getCoverUrl() != null) {
            url = mData.get(position).getArtist().getCoverUrl();
            holder.mPlayIndicator.setVisibility(View.GONE);
        }

        // Stored for getPosition, so code holding the holder can tell which item the card shows.
        holder.mPosition = position;

        // Converts 180 dp and 10 dp to pixels for the current screen. At density 2.0 that is 360
        // px for width and height and 20 px for the corner radius. Items with no artist cover pass
        // the empty initial URL.
        int sizeInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, Utils.getResources().getDisplayMetrics());
        int cornerSizeInDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, Utils.getResources().getDisplayMetrics());

        ImageUtils.loadPicassoWithRoundedCornersTransformation(holder.mCenterImageView,
                url, R.drawable.transparent_place_holder, sizeInDp, sizeInDp, cornerSizeInDP);

        // Every bound card shows the current shared state; cards without a play button keep it hidden.
        setupStateIcon(holder, mCurrentState);
        // setupStateIcon always makes the play indicator visible, so cards without a song hide it
        // again here.
        if (!hasPlayButton) {
            holder.mPlayIndicator.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Without a listener, taps on the play button only record mLastHolder.
     */
    public void setOnPlayListener(OnPlayClickedListener listener) {
        mOnClickListener = listener;
    }

    public void setOnNewItemVisible(OnNewItemVisible listener) {
        this.mOnNewItemVisible = listener;
    }

    /**
     * Reapplies the current state to the last tapped card and rebinds the visible cards.
     */
    public void resume() {
        // Unlike the state methods below, this leaves mCurrentState as it is.
        setupStateIcon(mLastHolder, mCurrentState);
        notifyDataSetChanged();
    }

    /**
     * Starts the spinning indicator on mLastHolder immediately; the rebind then gives every card
     * with a play button the same state.
     */
    public void startBuffering(int position) {
        mCurrentState = STATE_BUFFERING;
        setupStateIcon(mLastHolder, mCurrentState);
        notifyDataSetChanged();
    }

    public void startPlaying(int position) {
        mCurrentState = STATE_PLAYING;
        setupStateIcon(mLastHolder, mCurrentState);
        notifyDataSetChanged();
    }

    /**
     * Returns to paused, stopping the rotation and showing the play drawable.
     */
    public void stopPlaying(int position) {
        mCurrentState = STATE_PAUSED;
        setupStateIcon(mLastHolder, mCurrentState);
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list reference without copying, so later changes to that list show after the
     * next rebind.
     */
    public void setData(ArrayList<OnboardingDTO> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    /**
     * A null holder does nothing. Buffering keeps the current drawable and adds the spinning
     * indicator. The state methods rebind all visible cards through notifyDataSetChanged.
     */
    private void setupStateIcon(ViewHolder holder, int state) {
        if (holder != null) {
            switch (state) {
                case STATE_BUFFERING:
                    // Rotation starts before the indicator is made visible.
                    mUiUtils.startRotateAnimation(holder.mBufferIndicator);
                    holder.mPlayIndicator.setVisibility(View.VISIBLE);
                    holder.mBufferIndicator.setVisibility(View.VISIBLE);
                    break;
                case STATE_PLAYING:
                    // The rotation is stopped before the indicator is hidden, so no animation
                    // keeps running on a hidden view.
                    mUiUtils.stopRotateAnimation(holder.mBufferIndicator);
                    holder.mBufferIndicator.setVisibility(View.GONE);
                    holder.mPlayIndicator.setVisibility(View.VISIBLE);
                    holder.mPlayIndicator.setImageDrawable(Utils.getResources().getDrawable(R.drawable.ic_pause_big));
                    break;
                default:
                    mUiUtils.stopRotateAnimation(holder.mBufferIndicator);
                    holder.mBufferIndicator.setVisibility(View.GONE);
                    holder.mPlayIndicator.setVisibility(View.VISIBLE);
                    holder.mPlayIndicator.setImageDrawable(Utils.getResources().getDrawable(R.drawable.button_play_big));
                    break;
            }
        }
    }

    public class ViewHolder {
        int mPosition;

        @BindView(R.id.like_unlike_center_image_view)
        ImageView mCenterImageView;

        @BindView(R.id.play_indicator)
        ImageView mPlayIndicator;

        @BindView(R.id.buffering_indicator)
        ImageView mBufferIndicator;

        @BindView(R.id.like_unlike_song_title)
        TextView mSongTitleTextView;

        @BindView(R.id.like_unlike_artist_name)
        TextView mArtistNameTextView;

        @BindView(R.id.like_visual_feedback_layout)
        RelativeLayout mVisualLikeFeedbackLayout;

        @BindView(R.id.unlike_visual_feedback_layout)
        RelativeLayout mVisualUnlikeFeedbackLayout;

        /**
         * Position set at the last bind; after a recycle it names the item the card now shows.
         */
        public int getPosition() {
            return mPosition;
        }

        public RelativeLayout getLikeVisualFeedbackLayout() {
            return mVisualLikeFeedbackLayout;
        }

        public RelativeLayout getUnLikeVisualFeedbackLayout() {
            return mVisualUnlikeFeedbackLayout;
        }
    }

    public interface OnPlayClickedListener {
        void onPlayClicked(int position, Song song);
        void onStopClicked(int position, Song song);
    }

    public interface OnNewItemVisible{
        void onNewItemVisible(int position);
    }
}
