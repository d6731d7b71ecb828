/*
 * Shows radios in a RecyclerView and turns each card into a play/pause toggle. Binding fills the
 * title, cover, label and mask, then picks the play or pause icon by comparing the radio with what
 * Quicklist and PlayerController report as current. A tap goes through the holder, which flips the
 * icons at once and then either pauses the player or passes the radio id to the listener. The
 * tapped position and id are stored in adapter fields, and those fields are read on later binds,
 * so all cards share one selection state.
 */
package ro.pelletix.music.ui.radio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindString;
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

public class RadiosAdapter extends RecyclerView.Adapter<RadiosAdapter.RadioViewHolder> {
    /**
     * Sentinel for mCurrentId meaning no radio has been chosen by a tap; while it holds, any
     * non-stream radio that matches the current genre may show as playing.
     */
    private static final String UNDEFINED_ID = "undefined";
    private LayoutInflater mInflater;
    private OnRadioClickListener mListener;
    private Context mContext;
    private List<Radio> mRadioList = new ArrayList<>();
    private String mRadioType;
    private UIUtils mUiUtils = new UIUtils();
    /**
     * Adapter position of the highlighted radio, or -1 for none; set by the first bind that finds
     * a playing radio and by each tap on a new position.
     */
    private int mCurrentPos = -1;
    private String mCurrentId = UNDEFINED_ID;
    /**
     * Set when a tap shows the loading spinner and cleared by the next indicator toggle; there is
     * one flag for the whole adapter, not one per card.
     */
    private boolean mIsRadioLoading = false;

    public RadiosAdapter(OnRadioClickListener listener, Context context, String radioType) {
        super();
        mInflater = LayoutInflater.from(context);
        mListener = listener;
        mContext = context;
        mRadioType = radioType;
    }

    /**
     * Redraws only the highlighted card, so a caller can refresh its icon after a player change
     * without rebinding the whole list.
     */
    public void notifySelectedItemStateChanged() {
        if (mCurrentPos != -1) {
            notifyItemChanged(mCurrentPos);
        }
    }

    @Override
    public int getItemCount() {
        return mRadioList.size();
    }

    /**
     * Replaces the contents in place and keeps mCurrentPos and mCurrentId, so a kept highlight
     * index may now point at a different radio.
     */
    public void updateList(List<Radio> data) {
        mRadioList.clear();
        mRadioList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RadioViewHolder holder, int position) {
        if (holder != null) {
            // Clears the recycled cover first so the previous radio's image is not shown while the
            // new one loads.
            holder.mRadioCoverBackground.setImageDrawable(null);
        }
        final Radio radio = mRadioList.get(position);
        if (radio != null && holder != null) {
            holder.mRadioTitle.setText(radio.getTitle());
            // setupMask hides the mask for a recent list, so it must run before
            // initializeRadioLabel, which shows it again for artist entries.
            holder.setupMask();
            if ("radiorecent".equals(mRadioType)) {
                initializeRadioLabel(radio.getLabel(), holder);
            }
            // Lollipop and later use the plain loader, while older versions round the corners
            // through a transformation; both resize to cover_small in each direction.
            if (Utils.hasLollipop()) {
                ImageUtils.loadPicasso(
                        holder.mRadioCoverBackground,
                        radio.getCover(),
                        R.drawable.placeholder_radio_126,
                        Utils.getResources().getDimensionPixelSize(R.dimen.cover_small),
                        Utils.getResources().getDimensionPixelSize(R.dimen.cover_small));
            } else {
                ImageUtils.loadPicassoWithRoundedCornersTransformation(
                        holder.mRadioCoverBackground,
                        radio.getCover(),
                        R.drawable.placeholder_radio_126,
                        Utils.getResources().getDimensionPixelSize(R.dimen.cover_small),
                        Utils.getResources().getDimensionPixelSize(R.dimen.cover_small));
            }
            setupRadioState(holder, radio, position);
        }
    }

    private void initializeRadioLabel(String radioLabel, RadioViewHolder holder) {
        if (holder != null) {
            String label = "";
            if ("radiorecent".equals(mRadioType)) {
                // Maps the entry's own type to a label; an unknown type takes the default branch
                // and sets an empty label, which also clears text left over from a recycled card.
                switch (radioLabel) {
                    case "radiostream":
                        label = Utils.getString(R.string.live_radio);
                        break;
                    case "radioartist":
                        label = Utils.getString(R.string.radio_artist_title);
                        // Only the artist case touches the mask; the other cases keep what
                        // setupMask set.
                        holder.mMaskArtist.setVisibility(View.VISIBLE);
                        break;
                    case "radionext":
                        label = Utils.getString(R.string.radio_genres_title);
                        break;
                    case "radiosmart":
                        label = Utils.getString(R.string.personal_radio);
                        break;
                    case "radiomood":
                        label = Utils.getString(R.string.radio_mood_title);
                        break;
                    default:
                        break;
                }
            }
            holder.mRadioLabel.setText(label);
        }
    }

    @Override
    public RadioViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v;
        // The layout is chosen by the same API check as the cover loading, and both layouts must
        // contain every id the binding requires.
        if (Utils.hasLollipop()) {
            v = mInflater.inflate(R.layout.radio_item_card_view, viewGroup, false);
        } else {
            v = mInflater.inflate(R.layout.radio_list_item, viewGroup, false);
        }
        return new RadioViewHolder(v);
    }

    private void setupRadioState(RadioViewHolder holder, Radio radio, int position) {
        // Live streams are matched by exact stream id and every other kind by genre, so the
        // radio's label decides which rule applies.
        if ("radiostream".equals(radio.getLabel())) {
            setupRadioStreamState(holder, radio.getId(), position);
        } else {
            setupRadioNextState(holder, radio.getId(), position);
        }
    }

    private void setupRadioNextState(RadioViewHolder holder, String radioId, int position) {
        // A non-stream card can show as playing only when Quicklist holds a genre, this radio is
        // the last one tapped or none was tapped, and the current playlist is neither a live
        // stream nor a personal radio.
        if (Quicklist.getInstance().getRadioGenre() != null
                && !Quicklist.getInstance().getRadioGenre().isEmpty()
                && (radioId.equals(mCurrentId) || mCurrentId.equals(UNDEFINED_ID))
                && !"radiostream".equals(Quicklist.getInstance().getRadioLabel())
                && !"radiosmart".equals(Quicklist.getInstance().getRadioLabel())) {
            // The match is a case-insensitive substring: with id "Pop-Hits" and genre "pop",
            // "pop-hits" contains "pop", so the card shows pause while the player plays; the first
            // such card records its position if none is set.
            if (radioId
                    .toLowerCase()
                    .contains(Quicklist.getInstance().getRadioGenre().toLowerCase())
                    && PlayerController.getInstance().isPlaying()) {
                setupStateIcon(holder, 3);
                if (mCurrentPos == -1) {
                    mCurrentPos = position;
                }
            } else if (PlayerController.getInstance().isPaused()
                    || PlayerController.getInstance().isPlaying()) {
                // When the player is paused or playing, a card that does not match shows play;
                // when it is neither, the icons stay as they were.
                setupStateIcon(holder, 2);
            }
        } else {
            setupStateIcon(holder, 2);
        }
    }

    private void setupRadioStreamState(RadioViewHolder holder, String radioId, int position) {
        // A stream matches only if Quicklist reports a public stream whose id equals the
        // lowercased radio id, so a radio with id "RadioOne" matches stream id "radioone".
        if (Quicklist.getInstance().isPublicStream()
                && radioId != null
                && Quicklist.getInstance().getRadioStreamId().equals(radioId.toLowerCase())) {
            if (PlayerController.getInstance().isPlaying()) {
                setupStateIcon(holder, 3);
                if (mCurrentPos == -1) {
                    mCurrentPos = position;
                }
            } else if (PlayerController.getInstance().isPaused()) {
                // A matching stream that is neither playing nor paused keeps its current icons.
                setupStateIcon(holder, 2);
            }
        } else {
            setupStateIcon(holder, 2);
        }
    }

    // State 3 shows the pause icon (radio playing); any other state shows the play icon.
    private void setupStateIcon(RadioViewHolder holder, int state) {
        // Both branches stop the rotation and hide the buffering spinner, so any bind ends a
        // loading animation left on a recycled card.
        switch (state) {
            case 3:
                holder.mPlayIndicator.setVisibility(View.GONE);
                mUiUtils.stopRotateAnimation(holder.mBufferingIndicator);
                holder.mBufferingIndicator.setVisibility(View.GONE);
                holder.mPauseIndicator.setVisibility(View.VISIBLE);
                holder.mRadioTitle.setTextColor(
                        Utils.getResources().getColor(R.color.current_playing_radio_color));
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

    /**
     * Not static, so each holder reads and writes the adapter's list, listener, selection fields
     * and loading flag.
     */
    public class RadioViewHolder extends RecyclerView.ViewHolder {

        @BindString(R.string.live_radio)
        String liveRadioLabel;

        @BindString(R.string.radio_artist_title)
        String artistRadioLabel;

        @BindView(R.id.radio_cover)
        ImageView mRadioCoverBackground;

        @BindView(R.id.radio_label)
        TextView mRadioLabel;

        @BindView(R.id.radio_title)
        TextView mRadioTitle;

        @BindView(R.id.play_indicator)
        ImageView mPlayIndicator;

        @BindView(R.id.pause_indicator)
        ImageView mPauseIndicator;

        @BindView(R.id.buffering_indicator)
        ImageView mBufferingIndicator;

        @BindView(R.id.live_radio_view)
        View mLiveRadioView;

        @BindView(R.id.mask_artist)
        ImageView mMaskArtist;

        public RadioViewHolder(View itemView) {
            super(itemView);
            // Binding must come first, because the touch listener, label and mask setup below use
            // fields that stay null until bind fills them.
            ButterKnife.bind(this, itemView);
            mLiveRadioView.setOnTouchListener(
                    new OnTouchZoomOutAnimation(mLiveRadioView, mContext, R.anim.zoom_out));
            // Sets the label from the list type for stream and artist lists; in recent lists
            // onBindViewHolder overwrites it for each item.
            initializeRadioLabel();
            setupMask();
        }

        @SuppressWarnings("unused")
        @OnClick(R.id.live_radio_view)
        public void onButtonPlayClicked() {
            // getAdapterPosition returns -1 when the holder has no current position in the
            // adapter's data, so such taps are ignored.
            if (mRadioList != null && getAdapterPosition() > -1) {
                Radio selectedRadio = mRadioList.get(getAdapterPosition());
                if (selectedRadio != null && selectedRadio.getId() != null) {
                    // On a new position, the old highlighted card is redrawn so its icon follows
                    // its bind rules again, and the tapped position becomes the highlight.
                    if (getAdapterPosition() != mCurrentPos) {
                        if (mCurrentPos != -1) {
                            notifyItemChanged(mCurrentPos);
                        }
                        mCurrentPos = getAdapterPosition();
                    }
                    handleClickEvent(selectedRadio);
                }
            }
        }

        private void handleClickEvent(Radio selectedRadio) {
            // For live streams the indicator flips before the player check, since
            // isLiveRadioPlaying does not read mIsRadioLoading.
            if ("radiostream".equals(selectedRadio.getLabel())) {
                updatePlayerIndicator();
                if (isLiveRadioPlaying(selectedRadio.getId())) {
                    mCurrentId = UNDEFINED_ID;
                    PlayerController.getInstance().pause();
                    FacebookAnalyticsLogs.logRadioPauseEvent(selectedRadio.getTitle(), selectedRadio.getLabel());
                } else {
                    // Without a listener nothing starts and mCurrentId keeps its value, while the
                    // indicator change above still stands.
                    if (mListener != null) {
                        mCurrentId = selectedRadio.getId();
                        mListener.onRadioClicked(mRadioType, selectedRadio.getId());
                        FacebookAnalyticsLogs.logRadioPlayEvent(selectedRadio.getTitle(), selectedRadio.getLabel());
                    }
                }
            } else {
                // Here the check runs before updatePlayerIndicator because isNextRadioPlaying
                // reads mIsRadioLoading, which that call toggles; swapping the two would judge the
                // tap by the new flag value.
                if (isCurrentRadioPlaying(selectedRadio.getId())) {
                    PlayerController.getInstance().pause();
                    FacebookAnalyticsLogs.logRadioPauseEvent(selectedRadio.getTitle(), selectedRadio.getLabel());
                    mCurrentId = UNDEFINED_ID;
                } else {
                    if (mListener != null) {
                        mCurrentId = selectedRadio.getId();
                        mListener.onRadioClicked(mRadioType, selectedRadio.getId());
                        FacebookAnalyticsLogs.logRadioPlayEvent(selectedRadio.getTitle(), selectedRadio.getLabel());
                    }
                }
                updatePlayerIndicator();
            }
        }

        private boolean isCurrentRadioPlaying(String radioId) {
            // isNextRadioPlaying requires a non-null, non-empty genre and && stops there if that
            // fails, so contains never receives a null genre.
            return isNextRadioPlaying()
                    && radioId
                    .toLowerCase()
                    .contains(Quicklist.getInstance().getRadioGenre().toLowerCase());
        }

        private boolean isNextRadioPlaying() {
            // A tap still waiting for playback (mIsRadioLoading) counts as playing unless the
            // player is paused.
            return (PlayerController.getInstance().isPlaying()
                    || PlayerController.getInstance().isPreparing()
                    || (mIsRadioLoading && !PlayerController.getInstance().isPaused()))
                    && Quicklist.getInstance().getRadioGenre() != null
                    && !Quicklist.getInstance().getRadioGenre().isEmpty();
        }

        private void setupMask() {
            // The mask follows the list type; in a recent list, initializeRadioLabel(String,
            // holder) may show it again for artist entries.
            if ("radioartist".equals(mRadioType)) {
                mMaskArtist.setVisibility(View.VISIBLE);
            } else {
                mMaskArtist.setVisibility(View.GONE);
            }
        }

        /**
         * Uses the strings the binding copied from resources; lists other than stream and artist
         * get an empty label.
         */
        private void initializeRadioLabel() {
            String label = "";

            if ("radiostream".equals(mRadioType)) {
                label = liveRadioLabel;
            } else if ("radioartist".equals(mRadioType)) {
                label = artistRadioLabel;
            }

            mRadioLabel.setText(label);
        }

        private void updatePlayerIndicator() {
            // The play icon's visibility decides the direction: if it is visible the tap starts
            // loading, otherwise it stops.
            if (mPlayIndicator.getVisibility() == View.VISIBLE) {
                mPlayIndicator.setVisibility(View.GONE);
                mPauseIndicator.setVisibility(View.VISIBLE);
                mBufferingIndicator.setVisibility(View.VISIBLE);
                mUiUtils.startRotateAnimation(mBufferingIndicator);
                mRadioTitle.setTextColor(
                        Utils.getResources().getColor(R.color.current_playing_radio_color));
                mIsRadioLoading = true;
            } else {
                // The spinner is stopped only if it is showing; the title colour is left as it is
                // until the next bind resets it through setupStateIcon.
                if (mBufferingIndicator.getVisibility() == View.VISIBLE) {
                    mUiUtils.stopRotateAnimation(mBufferingIndicator);
                    mBufferingIndicator.setVisibility(View.GONE);
                }
                mPauseIndicator.setVisibility(View.GONE);
                mPlayIndicator.setVisibility(View.VISIBLE);
                mIsRadioLoading = false;
            }
        }
    }

    /**
     * A live stream counts as playing while the player is playing or preparing, Quicklist reports
     * a public stream, and that stream's id equals the lowercased radio id.
     */
    private boolean isLiveRadioPlaying(String radioId) {
        return (PlayerController.getInstance().isPlaying()
                || PlayerController.getInstance().isPreparing())
                && Quicklist.getInstance().isPublicStream()
                && Quicklist.getInstance()
                .getRadioStreamId()
                .equals(radioId.toLowerCase());
    }
}
