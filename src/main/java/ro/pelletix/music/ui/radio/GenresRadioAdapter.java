/*
 * Backs a list of genre radios, binding each row's title and an idle or playing icon set, and
 * turning row taps into pause or play requests. getView reuses rows through a holder kept in the
 * view tag, then onRadioStateUpdated checks the radio id against the current Quicklist genre and
 * the player state to pick the icons. A tracked row position limits which row may show as playing,
 * and every other row is forced idle. The position is latched on the first bind of a playing row
 * or set by a tap. A tap also flips the row's icons at once, showing a spinning buffering
 * indicator until a later rebind redraws the row.
 */
package ro.pelletix.music.ui.radio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ro.pelletix.music.FacebookAnalyticsLogs;
import ro.pelletix.music.R;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.model.Radio;
import ro.pelletix.music.ui.utils.OnTouchZoomOutAnimation;
import ro.pelletix.music.util.UIUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

public class GenresRadioAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater mInflater;
    private OnRadioClickListener mListener;
    private UIUtils mUiUtils;

    /**
     * Sentinels for mCurrentlyPlayingPosition. DEFAULT means no row is tracked yet, so any playing
     * row may be latched. UNKNOWN matches no row index and is not DEFAULT, so after
     * resetCurrentPosition every row binds idle until a tap sets a position.
     */
    private static int UNKNOWN_POSITION        = -1;
    private static int DEFAULT_POSITION        = -2;

    private int mCurrentlyPlayingPosition      = DEFAULT_POSITION;
    /**
     * When false, a bind of the tracked row into the view that already shows it leaves its icons
     * as they are.
     * onRadioStateUpdated clears it once a playing row is latched.
     */
    private boolean mUpdateSelectedItem        = true;
    private boolean mIsRadioLoading            = false;

    private List<Radio> mRadioList = new ArrayList<Radio>();

    public GenresRadioAdapter(Context context, OnRadioClickListener listener) {
        this.mContext = context;
        this.mListener = listener;

        mInflater = LayoutInflater.from(context);
        mUiUtils = new UIUtils();
    }

    @Override
    public int getCount() {
        return mRadioList.size();
    }

    @Override
    public Radio getItem(int i) {
        return mRadioList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        // Inflating and looking up child views happen only for a new row, and recycled rows reuse
        // the holder from the tag. So the zoom-out touch animation is attached once per view.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.genre_radio_list_item, viewGroup, false);

            //Init holder
            holder = new ViewHolder();
            holder.mListViewItem = convertView.findViewById(R.id.genres_radio_item);
            holder.mRadioTitle = (TextView) convertView.findViewById(R.id.radio_title);
            holder.mDefaultIcon = (ImageView) convertView.findViewById(R.id.genre_radio_icon);
            holder.mPauseIndicator = (ImageView) convertView.findViewById(R.id.pause_indicator);
            holder.mBufferingIndicator = (ImageView) convertView.findViewById(R.id.buffering_indicator);

            holder.mListViewItem.setOnTouchListener(new OnTouchZoomOutAnimation(holder.mListViewItem, mContext, R.anim.genre_radio_zoom_out));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The click listener is replaced on every bind because it captures the position and the
        // view, and the position changes when the view is recycled for another row.
        holder.mListViewItem.setOnClickListener(new OnRadioTapClickListener(position, convertView));

        final Radio currentRadio = getItem(position);
        if (currentRadio != null) {

            setupRadioTitle(holder.mRadioTitle, currentRadio.getTitle());
            // This must run after the holder is stored in the tag, because onRadioStateUpdated and
            // setupStateIcon read the holder back from the view.
            onRadioStateUpdated(convertView, currentRadio.getId(), position);

        }

        return convertView;
    }

    public void updateList(List<Radio> mGenreRadios) {
        // The adapter keeps the passed list itself rather than a copy, and it must be non-null for
        // getCount. The notify redraws with whatever mUpdateSelectedItem holds at that moment.
        this.mRadioList = mGenreRadios;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged(boolean updateSelectedItem) {
        // The flag is set before notifying so the getView calls of the coming redraw see it. With
        // true, every row redraws its icons; with false, rows rebound into their own view keep
        // their icons, such as a tap's buffering spinner.
        mUpdateSelectedItem = updateSelectedItem;
        super.notifyDataSetChanged();
    }

    public void resetCurrentPosition() {
        mCurrentlyPlayingPosition = UNKNOWN_POSITION;
    }


    /**
     * RADIO INTERACTION
     */
    private void onRadioStateUpdated(final View view, final String radioId, final int position) {
        final ViewHolder boundHolder = (ViewHolder) view.getTag();
        // A row redraws its icons if the flag is set or the view last showed another position. A
        // new holder starts at -1, so its first bind always redraws.
        final boolean redraw = mUpdateSelectedItem || boundHolder.mBoundPosition != position;
        boundHolder.mBoundPosition = position;

        // With no current genre no radio can match, so the row is shown idle.
        if (Quicklist.getInstance().getRadioGenre() != null && !Quicklist.getInstance().getRadioGenre().isEmpty()) {
            // Only the tracked row, or any row while nothing is tracked, may show as playing. The
            // match is a case-insensitive substring test: genre "rock" matches an id such as
            // "Genre_Rock_1".
            if (mCurrentlyPlayingPosition == position || mCurrentlyPlayingPosition == DEFAULT_POSITION) {
                final boolean isCurrentRadioPlaying = redraw &&
                        (radioId.toLowerCase().contains(Quicklist.getInstance().getRadioGenre().toLowerCase())) &&
                        PlayerController.getInstance().isPlaying();

                // Without a redraw the icons are left exactly as they were, so a spinner started
                // by a tap keeps showing.
                if (redraw) {
                    if (isCurrentRadioPlaying) {
                        setupStateIcon(view, 3);
                        // On the first playing match while nothing is tracked, this position is
                        // latched and forced redraws stop. Later binds of this row into its own
                        // view then keep its icons.
                        if (mCurrentlyPlayingPosition == DEFAULT_POSITION) {
                            mCurrentlyPlayingPosition = position;
                            mUpdateSelectedItem = false;
                        }

                    } else {
                        setupStateIcon(view, 2);
                    }
                }
            } else {
                // Rows other than the tracked one always show idle.
                setupStateIcon(view, 2);
            }
        } else {
            setupStateIcon(view, 2);
        }
    }


    /**
     * HELPER METHODS
     */
    private void setupRadioTitle(TextView radioTitle, String title) {
        radioTitle.setText(title);
        UIUtils.setRobotoMediumTypeface(radioTitle);
    }

    // state 3 shows the playing indicator, anything else the idle one
    private void setupStateIcon(View view, int state) {
        // Both branches stop the rotation before hiding the buffering indicator, so a spinner
        // started by a tap stops animating once the row is redrawn.
        ViewHolder holder = (ViewHolder) view.getTag();
        switch (state) {
            case 3:
                holder.mDefaultIcon.setVisibility(View.GONE);
                mUiUtils.stopRotateAnimation(holder.mBufferingIndicator);
                holder.mBufferingIndicator.setVisibility(View.GONE);
                holder.mPauseIndicator.setVisibility(View.VISIBLE);
                holder.mRadioTitle.setTextColor(Utils.getResources().getColor(R.color.current_playing_radio_color));
                break;

            default:
                mUiUtils.stopRotateAnimation(holder.mBufferingIndicator);
                holder.mBufferingIndicator.setVisibility(View.GONE);
                holder.mPauseIndicator.setVisibility(View.GONE);
                holder.mDefaultIcon.setVisibility(View.VISIBLE);
                holder.mRadioTitle.setTextColor(Utils.getResources().getColor(R.color.radio_text_color));
                break;
        }
    }

    private boolean isCurrentRadioPlaying(String radioId) {
        // Used by taps. A radio counts as current while the player is playing or preparing and its
        // id contains the genre, ignoring case. The genre null and empty checks run first, so the
        // contains call only runs with a genre set.
        return isGenreRadioPlaying() && radioId.toLowerCase().contains(Quicklist.getInstance().getRadioGenre().toLowerCase());
    }

    private boolean isGenreRadioPlaying() {
        return (PlayerController.getInstance().isPlaying() || PlayerController.getInstance().isPreparing()) &&
            Quicklist.getInstance().getRadioGenre() != null && !Quicklist.getInstance().getRadioGenre().isEmpty();
    }


    /**
     * LISTENERS
     */
    private class OnRadioTapClickListener implements View.OnClickListener {

        /**
         * The position and row view are captured when the row is bound.
         */
        private int position;
        private View listItemView;

        public OnRadioTapClickListener(int position, View listItemView) {
            this.position = position;
            this.listItemView = listItemView;
        }

        @Override
        public void onClick(View v) {
            // The list, radio, id, row view and listener must all be present. Otherwise the tap
            // does nothing and the tracked position is unchanged.
            if (mRadioList != null) {
                Radio selectedRadio = mRadioList.get(position);
                if (selectedRadio != null && selectedRadio.getId() != null) {
                    if (listItemView != null) {
                        if (mListener != null) {
                            handleClickEvent(selectedRadio);
                            // Tracking is set after the request, so later redraws treat this row
                            // as the only one that may show as playing.
                            mCurrentlyPlayingPosition = position;
                        }
                    }
                }
            }
        }

        private void handleClickEvent(final Radio selectedRadio) {
            // Tapping the current radio pauses it, even while it is still preparing. Any other
            // radio asks the listener to start it as "radionext".
            if (isCurrentRadioPlaying(selectedRadio.getId())) {
                FacebookAnalyticsLogs.logRadioPauseEvent(selectedRadio.getTitle(), "genre_radio");
                PlayerController.getInstance().pause();
            } else {
                if (mListener != null) {
                    FacebookAnalyticsLogs.logRadioPlayEvent(selectedRadio.getTitle(), "genre_radio");
                    mListener.onRadioClicked("radionext", selectedRadio.getId());
                }
            }
            // The icons flip whichever branch ran.
            onRadioButtonClicked(listItemView);
        }

        public void onRadioButtonClicked(View listItemView) {
            if (listItemView != null) {
                ViewHolder holder = (ViewHolder) listItemView.getTag();
                // The toggle is decided by which icon is visible. Idle becomes the pause icon plus
                // a rotating buffering indicator and a highlighted title; any other state goes
                // back to idle.
                if (holder.mDefaultIcon.getVisibility() == View.VISIBLE) {
                    holder.mDefaultIcon.setVisibility(View.GONE);
                    holder.mPauseIndicator.setVisibility(View.VISIBLE);
                    holder.mBufferingIndicator.setVisibility(View.VISIBLE);
                    mUiUtils.startRotateAnimation(holder.mBufferingIndicator);
                    holder.mRadioTitle.setTextColor(Utils.getResources().getColor(R.color.current_playing_radio_color));
                    mIsRadioLoading = true;
                } else {
                    if (holder.mBufferingIndicator.getVisibility() == View.VISIBLE) {
                        mUiUtils.stopRotateAnimation(holder.mBufferingIndicator);
                        holder.mBufferingIndicator.setVisibility(View.GONE);
                    }
                    holder.mPauseIndicator.setVisibility(View.GONE);
                    holder.mDefaultIcon.setVisibility(View.VISIBLE);
                    holder.mRadioTitle.setTextColor(Utils.getResources().getColor(R.color.radio_text_color));
                    mIsRadioLoading = false;
                }
            }
        }

    }

    /**
     * VIEW HOLDER
     */
    private class ViewHolder {
        View mListViewItem;
        TextView mRadioTitle;
        ImageView mDefaultIcon;
        ImageView mPauseIndicator;
        ImageView mBufferingIndicator;
        /**
         * The position this view last bound. It starts at -1, so a freshly created view counts as
         * showing another row.
         */
        int mBoundPosition = -1;
    }

}
