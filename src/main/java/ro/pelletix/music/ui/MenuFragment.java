/*
 * Runs the navigation drawer: a list of menu rows, an offline-mode switch row and, for users whose
 * payment is not recurring, a change-plan footer. Every row tap goes through mMenuClickListener.
 * It then replaces the main content through MainActivity, starts another activity, shows a dialog
 * or opens a browser page, and it records the chosen row in mSelectedElement so the list's check
 * can be restored. Offline mode is shared state read through UserUtils. While it is on, only
 * MY_MUSIC and SETTINGS navigate directly, other rows first ask the user to leave offline mode,
 * and those rows are drawn dimmed. updateOfflineMode redraws the list and reloads the quicklist
 * each time that state changes.
 */
package ro.pelletix.music.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import ro.pelletix.music.FacebookAnalyticsLogs;
import ro.pelletix.music.R;
import ro.pelletix.music.PelletixApplication;
import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.player.TagFromEnum;
import ro.pelletix.music.sync.SyncServiceHelper;
import ro.pelletix.music.sync.offline.IRefreshable;
import ro.pelletix.music.sync.offline.RefreshReceiver;
import ro.pelletix.music.ui.adapters.DrawerMenuItem;
import ro.pelletix.music.ui.phone.BrowserActivity;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.phone.SettingsActivity;
import ro.pelletix.music.ui.radio.RadioActivity;
import ro.pelletix.music.ui.widgets.BaseFragment;
import ro.pelletix.music.ui.widgets.LazyFragment;
import ro.pelletix.music.util.FragmentUtils;
import ro.pelletix.music.util.KissMetricsHelper;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.UIUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;

import static ro.pelletix.music.ui.adapters.DrawerMenuItem.DISCOVER;
import static ro.pelletix.music.ui.adapters.DrawerMenuItem.FEEDBACK;
import static ro.pelletix.music.ui.adapters.DrawerMenuItem.LISTEN_NOW;
import static ro.pelletix.music.ui.adapters.DrawerMenuItem.MY_MUSIC;
import static ro.pelletix.music.ui.adapters.DrawerMenuItem.NO_ITEM;
import static ro.pelletix.music.ui.adapters.DrawerMenuItem.OFFLINE;
import static ro.pelletix.music.ui.adapters.DrawerMenuItem.RADIO;
import static ro.pelletix.music.ui.adapters.DrawerMenuItem.RECOMMENDED;
import static ro.pelletix.music.ui.adapters.DrawerMenuItem.SETTINGS;
import static ro.pelletix.music.ui.adapters.DrawerMenuItem.TOPS;
import static ro.pelletix.music.ui.adapters.DrawerMenuItem.VOUCHER;
import static ro.pelletix.music.ui.adapters.DrawerMenuItem.YOUR_PELLETIX;

public class MenuFragment extends BaseFragment implements IRefreshable {

    public static final String TAG = LogUtils.makeLogTag(MenuFragment.class);
    private ListView mOptionsLV;
    private View mPaddingPlaceholder;
    /**
     * Holds the switch of the offline row and is refreshed each time that row is bound in
     * configureOfflineView. It stays null until the list has drawn that row, and the OK button in
     * deactivateOfflineMode uses it.
     */
    private SwitchCompat mOfflineSwitch;
    private DrawerMenuAdapter mAdapter;
    private boolean mOutsideNavigation;
    private BroadcastReceiver mRefreshReceiver;
    /**
     * Row the list shows as checked; NO_ITEM means none. It starts as DISCOVER and changes only
     * for rows that replace the content, for RADIO and through setSelectedElement, so taps that
     * open a dialog, settings or a browser page fall back to it.
     */
    private DrawerMenuItem mSelectedElement;
    private View.OnClickListener mAddFriendsListener;
    /**
     * CompoundButton calls this for setChecked calls made in code as well as for taps, whenever
     * the listener is attached.
     */
    private CompoundButton.OnCheckedChangeListener mOfflineListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            //first we mark this type of switch to Kissmetrics
            KissMetricsHelper.markOfflineSwitch(isChecked);
            // Records the current mode as a key in crash reports.
            Crashlytics.setBool("offline_mode", isChecked);
            // The explanation dialog appears only when the mode is turned on.
            if (isChecked) {
                showOfflineDialog();
            }

            // The mode is stored before the steps below because updateOfflineMode reads it back
            // through UserUtils.isOfflineMode.
            UserUtils.setUserOfflineMode(isChecked);
            if (getActivity() != null) {
                // Rebuilds the host's options menu so its items can reflect the new mode.
                getActivity().supportInvalidateOptionsMenu();
            }

            Utils.sendOfflineModeBroadcast();

            // With true, turning the mode on also clears the back stack and shows
            // PlaylistsFragment. Turning it off only redraws the list.
            updateOfflineMode(true);

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // The layout is inflated without a parent, so its root's layout attributes are not
        // resolved against the container.
        return inflater.inflate(R.layout.fragment_menu, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSelectedElement = DISCOVER;
        mOptionsLV = (ListView) view.findViewById(R.id.menu_lv);
        mAdapter = new DrawerMenuAdapter(getContext());
        // The footer is added before setAdapter because ListView before KitKat accepts
        // addFooterView only before an adapter is set.
        setupChangePlanFooter();
        mOptionsLV.setAdapter(mAdapter);
        mOptionsLV.setOnItemClickListener(mMenuClickListener);
        // List dividers are removed because each row draws its own top and bottom divider views.
        mOptionsLV.setDivider(null);
        mOptionsLV.setDividerHeight(0);
        mPaddingPlaceholder = view.findViewById(R.id.menu_placeholder);

        // The placeholder is shown from KitKat on. enableTopPadding can change this later.
        if (Utils.hasKitKat()) {
            mPaddingPlaceholder.setVisibility(View.VISIBLE);
        } else {
            mPaddingPlaceholder.setVisibility(View.GONE);
        }

        // false only redraws the list and reloads the quicklist, with no navigation.
        updateOfflineMode(false);
    }

    private void setupChangePlanFooter() {
        View footerChangePlan = getActivity().getLayoutInflater().inflate(R.layout.change_plan_layout, null);
        // The footer is inflated every time, but it is attached only when payment is not
        // recurring.
        if (!UserUtils.isPaymentRecurring() && footerChangePlan != null) {
            mOptionsLV.addFooterView(footerChangePlan);
            TextView changePlanView = (TextView) footerChangePlan.findViewById(R.id.tv_change_plan);
            if (changePlanView != null) {
                changePlanView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PelletixApplication.getInstance().getAdsController().displayOffers("play_ads_every_x_songs");
                    }
                });
                setChangePlanBackgroundColor(changePlanView);
            }
        }
    }

    private void setChangePlanBackgroundColor(TextView changePlanView) {
        // Before Lollipop the background is set in code. On Lollipop and later the layout's own
        // background is kept.
        if (!Utils.hasLollipop() && changePlanView != null) {
            changePlanView.setBackgroundColor(getResources().getColor(R.color.current_playing_radio_color));
        }
    }

    private void showOfflineDialog() {
        // Informational only: OK just dismisses, and the mode has already been switched by the
        // caller.
        new AlertDialog.Builder(getActivity())
                .setTitle(Utils.loadStringFromResource(R.string.offline_mode_dialog_title))
                .setMessage(Utils.loadStringFromResource(R.string.offline_mode_dialog_description))
                .setPositiveButton(Utils.loadStringFromResource(R.string.offline_mode_dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }


    /**
     * A language change redraws every row so titles are read again from resources.
     */
    @Override
    protected void onLanguageUpdated() {
        updateList();
    }

    private void updateList() {
        if (getActivity() != null) {
            // Setting the same adapter again makes the ListView rebuild every row, which picks up
            // new titles and offline dimming. The check on the selected row is then applied again,
            // unless it is NO_ITEM.
            mAdapter.notifyDataSetInvalidated();
            mOptionsLV.setAdapter(mAdapter);
            if (mSelectedElement != NO_ITEM) {
                mOptionsLV.setItemChecked(mAdapter.getItemPosition(mSelectedElement), true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration here is paired with unregistering in onDestroy, so the bus subscription
        // covers the whole fragment lifetime.
        BusProvider.getInstance().register(this);
        SyncServiceHelper.trySyncGenres();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        // A new receiver is created and registered on each attach and unregistered in onDetach
        // with the same instance, so the two calls must stay paired.
        mRefreshReceiver = new RefreshReceiver(this);
        Utils.registerRefreshReceiver(getActivity(), mRefreshReceiver);
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        getActivity().unregisterReceiver(mRefreshReceiver);
        super.onDetach();
    }

    /**
     * Refresh broadcasts delivered to this fragment lead to no action here.
     */
    @Override
    public void onRefresh() {

    }

    /**
     * The null check covers calls made before onViewCreated has found the placeholder.
     */
    public void enableTopPadding(final boolean enablePadding) {
        if (mPaddingPlaceholder != null) {
            mPaddingPlaceholder.setVisibility(enablePadding ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The host activity must be a MainActivity; any other host fails the cast.
     */
    private void closeMenu() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).close();
        }
    }

    /**
     * Requires a MainActivity host, like closeMenu. Nothing happens when the fragment is not
     * attached.
     */
    private void switchFragment(LazyFragment fragment, final String analyticsTag) {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).switchContent(fragment, false, true, analyticsTag);
            mOutsideNavigation = false;
        }
    }

    public void showFeedbackDialog() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.feedback_dialog_layout, null);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(popupView)
                .create();
        // The dialog is shown first, and its list and texts are filled afterwards through
        // popupView, which the dialog already holds.
        dialog.show();
        final ListView feedbackOptions = (ListView) popupView.findViewById(R.id.feedback_lv);
        feedbackOptions.setAdapter(new FeedbackAdapter());
        feedbackOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                // Positions follow the title order in FeedbackAdapter: 0 opens the app's store
                // listing, 1 opens the feedback form and 2 only closes the dialog.
                switch (position) {
                    case 0:
                        final String appPackageName = getActivity().getPackageName();
                        // If no app handles the market scheme, ActivityNotFoundException leads to
                        // the same listing as a web page with the same package id.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        dialog.dismiss();
                        break;
                    case 1:
                        Utils.openFeedbackForm(getActivity());
                        dialog.dismiss();
                        break;
                    case 2:
                        dialog.dismiss();
                        break;
                }
            }
        });

        final TextView titleTV = (TextView) popupView.findViewById(R.id.feedback_title);
        titleTV.setText(getResources().getString(R.string.feedback_title));
        final TextView messageTV = (TextView) popupView.findViewById(R.id.feedback_message);
        messageTV.setText(getResources().getString(R.string.feedback_message));

    }

    private final AdapterView.OnItemClickListener mMenuClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LazyFragment fragment = null;
            String fromTag = "";
            String url = null;

            // The item is read through the list's own adapter, so positions match what the
            // ListView reports.
            DrawerMenuItem selectedItem = (DrawerMenuItem) parent.getAdapter().getItem(position);
            // While offline, any row except MY_MUSIC and SETTINGS opens the leave-offline dialog
            // instead. For example, tapping TOPS offline shows the dialog; on OK the mode turns
            // off and this listener runs again with TOPS's position, now passes this check and
            // opens tab 0.
            if (selectedItem != MY_MUSIC && selectedItem != SETTINGS && UserUtils.isOfflineMode()) {
                deactivateOfflineMode(selectedItem, false);
                // The tap moved the check to the tapped row, so it is put back on the current
                // selection.
                mOptionsLV.setItemChecked(mAdapter.getItemPosition(mSelectedElement), true);
                return;
            }
            // Rows without a case leave both fragment and url null and end in the restore branch
            // below.
            switch (selectedItem) {
                case TOPS:
                    // TOPS and RECOMMENDED share one tabbed fragment, opened on tab 0 or tab 1.
                    fragment = FragmentUtils.createTabbedFragment(0);
                    fromTag = TagFromEnum.FROM_TOP.toString();
                    break;
                case RECOMMENDED:
                    fragment = FragmentUtils.createTabbedFragment(1);
                    fromTag = TagFromEnum.FROM_RECOMMENDED.toString();
                    break;
                case RADIO:
                    // CLEAR_TOP brings back an existing RadioActivity in the task instead of
                    // stacking another. NO_ANIMATION skips the transition.
                    Intent intent = new Intent(getActivity(), RadioActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    fromTag = TagFromEnum.FROM_RADIO.toString();
                    // No fragment is produced here, so storing RADIO lets the restore branch below
                    // check the RADIO row itself.
                    mSelectedElement = selectedItem;
                    break;
                case MY_MUSIC:
                    fragment = new PlaylistsFragment();
                    break;
                case SETTINGS:
                    // Settings is not recorded as selected, so the check goes back to the previous
                    // row.
                    Intent settingsIntent = new Intent(Utils.getContext(), SettingsActivity.class);
                    getActivity().startActivity(settingsIntent);
                    break;
                case FEEDBACK:
                    FacebookAnalyticsLogs.logViewedContentEvent("Feedback", "", "/feedback");
                    showFeedbackDialog();
                    break;
                case VOUCHER:
                    FacebookAnalyticsLogs.logViewedContentEvent("Voucher", "", "/voucher-activation");
                    // The voucher page is not a drawer destination. It opens in BrowserActivity
                    // and the previous selection is kept.
                    url = Utils.getURLVoucher();
                    break;
                case DISCOVER:
                    fragment = new WhatsNewFragment();
                    fromTag = TagFromEnum.FROM_WHATSNEW.toString();
                    break;
                case BRANCH_SWITCH:
                    fragment = new BranchSwitchFragment();
                    break;
            }
            if (url != null) {
                Intent intentUrl = new Intent(getActivity(), BrowserActivity.class);
                intentUrl.putExtra("ro.pelletix.music.extra.URL", url);
                startActivity(intentUrl);
                mOptionsLV.setItemChecked(mAdapter.getItemPosition(mSelectedElement), true);
            } else {
                if (fragment != null) {
                    // The selection is recorded only when the content is actually replaced.
                    mSelectedElement = selectedItem;
                    switchFragment(fragment, fromTag);
                } else {
                    // nothing was switched, so restore the check on the current selection
                    mOptionsLV.setItemChecked(mAdapter.getItemPosition(mSelectedElement), true);
                }
            }

        }
    };

    /**
     * Rows depend on the brand: "pelletix" adds RADIO and RECOMMENDED, which shifts the positions of
     * later rows. For example, DISCOVER is at 2 for other brands and at 3 for "pelletix". Always look
     * positions up with getItemPosition.
     */
    public class DrawerMenuAdapter extends BaseAdapter {

        /**
         * List order defines row positions. It is built once in the constructor, so the brand is
         * read only when the adapter is created.
         */
        private List<DrawerMenuItem> mMenuItems = new ArrayList<>();

        private LayoutInflater mInflater;
        private Context mContext;

        public DrawerMenuAdapter(Context context) {
            mContext = context;
            mMenuItems.add(OFFLINE);
            mMenuItems.add(LISTEN_NOW);
            if ("pelletix".equals(UserUtils.getBrand())) {
                mMenuItems.add(RADIO);
            }
            mMenuItems.add(DISCOVER);
            if ("pelletix".equals(UserUtils.getBrand())) {
                mMenuItems.add(RECOMMENDED);
            }
            mMenuItems.add(TOPS);
            mMenuItems.add(YOUR_PELLETIX);
            mMenuItems.add(MY_MUSIC);
            mMenuItems.add(SETTINGS);
            mMenuItems.add(VOUCHER);
            mMenuItems.add(FEEDBACK);

            mInflater = LayoutInflater.from(mContext);
        }

        /**
         * Only TYPE_ITEM rows can be tapped; header and offline rows are not selectable.
         */
        @Override
        public boolean isEnabled(int position) {
            return MenuType.TYPE_ITEM == mMenuItems.get(position).getType();
        }

        @Override
        public int getViewTypeCount() {
            // Must stay 3 because getItemViewType returns the MenuType value itself (0 to 2), and
            // ListView needs view types below this count.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            return mMenuItems.get(position).getType();
        }

        /**
         * Linear search that returns the first row equal to item.
         */
        public int getItemPosition(DrawerMenuItem item) {
            for (int i = 0; i < mMenuItems.size(); i++) {
                if (mMenuItems.get(i).equals(item)) {
                    return i;
                }
            }

            return MenuType.TYPE_ITEM;
        }

        @Override
        public int getCount() {
            return mMenuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mMenuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports -1 and hasStableIds is false, so the ListView can track checked
            // rows only by position.
            return -1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            // Dispatches on the row's type: TYPE_ITEM, TYPE_HEADER, and anything else gets the
            // offline row. Because ListView recycles only views of the same type, each
            // convertView's tag matches the cast in the chosen method.
            View v = mMenuItems.get(pos).getType() == MenuType.TYPE_ITEM ? configureItemView(view, viewGroup, pos) : mMenuItems.get(pos).getType() == MenuType.TYPE_HEADER ? configureHeaderView(view, viewGroup, pos) : configureOfflineView(view, viewGroup);
            return v;
        }

        private View configureItemView(View convertView, ViewGroup parent, int pos) {
            ItemViewHolder holder = null;
            if (convertView == null) {
                // Inflated against the parent without attaching, so the row gets the list's layout
                // params.
                convertView = mInflater.inflate(R.layout.item_list_menu, parent, false);
                holder = new ItemViewHolder(convertView);

                // The typeface is set only when the view is created; recycled holders keep it.
                UIUtils.setRobotoLightTypeface(holder.title);

                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            holder.title.setText(mMenuItems.get(pos).getTitle());
            holder.icon.setImageResource(mMenuItems.get(pos).getIcon());

            // Dividers and the action button are reset on every bind because a recycled view may
            // still show another row's state.
            holder.topDivider.setVisibility(View.INVISIBLE);
            holder.bottomDivider.setVisibility(View.VISIBLE);
            holder.actionBtn.setVisibility(View.GONE);
            holder.actionBtn.setOnClickListener(null);

            // Dims the rows the click listener blocks offline, except the selected one. For
            // example, offline with MY_MUSIC selected, TOPS gets disabled text and 0.6 icon alpha,
            // while MY_MUSIC and SETTINGS stay normal.
            boolean removeColour = UserUtils.isOfflineMode() && !mMenuItems.get(pos).equals(getSelectedItem()) && !SETTINGS.equals(mMenuItems.get(pos)) && !MY_MUSIC.equals(mMenuItems.get(pos));
            holder.title.setTextColor(removeColour ? getResources().getColorStateList(R.color.menu_text_disabled_color) : getResources().getColorStateList(R.color.menu_text_normal_color));
            holder.icon.setAlpha(removeColour ? 0.6f : 1);
            // FEEDBACK overrides the colours above: white text normally, with a fainter 0.4 icon
            // alpha when dimmed.
            if (FEEDBACK.equals(mMenuItems.get(pos))) {
                holder.title.setTextColor(removeColour ? getResources().getColorStateList(R.color.menu_text_disabled_color) : getResources().getColorStateList(R.color.white));
                holder.icon.setAlpha(removeColour ? 0.4f : 1);
            }

            // DISCOVER and MY_MUSIC show a top divider as well, so each starts a visible group.
            if (DISCOVER.equals(mMenuItems.get(pos)) || MY_MUSIC.equals(mMenuItems.get(pos))) {
                holder.topDivider.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        private View configureHeaderView(View convertView, ViewGroup parent, int pos) {
            HeaderViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_list_menu_header, parent, false);
                holder = new HeaderViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.ilmh_title_tv);

                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            holder.title.setText(mMenuItems.get(pos).getTitle());

            return convertView;
        }

        private View configureOfflineView(View convertView, ViewGroup parent) {
            OfflineViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_list_menu_offline, parent, false);
                holder = new OfflineViewHolder();
                holder.offlineSwitch = (SwitchCompat) convertView.findViewById(R.id.ilmo_switch);
                convertView.setTag(holder);
            } else {
                holder = (OfflineViewHolder) convertView.getTag();
            }

            // Refreshed on every bind so mOfflineSwitch refers to the switch currently on screen.
            mOfflineSwitch = holder.offlineSwitch;
            // setChecked runs before the listener is set, so on a newly inflated row, syncing the
            // state does not fire mOfflineListener.
            mOfflineSwitch.setChecked(UserUtils.isOfflineMode());
            mOfflineSwitch.setTextOn(getString(R.string.on).toUpperCase());
            mOfflineSwitch.setTextOff(getString(R.string.off).toUpperCase());
            holder.offlineSwitch.setOnCheckedChangeListener(mOfflineListener);

            return convertView;
        }

        /**
         * Its fields are package-private because the generated binding class assigns them
         * directly.
         */
        class ItemViewHolder {
            @BindView(R.id.ilm_container)
            View container;
            @BindView(R.id.ilm_icon_iv)
            ImageView icon;
            @BindView(R.id.ilm_title_tv)
            TextView title;
            @BindView(R.id.ilm_divider_top)
            View topDivider;
            @BindView(R.id.ilm_divider_bottom)
            View bottomDivider;
            @BindView(R.id.ilm_ib_action)
            Button actionBtn;

            public ItemViewHolder(View v) {
                ButterKnife.bind(this, v);
            }
        }

        /**
         * Filled by hand with findViewById in configureHeaderView.
         */
        class HeaderViewHolder {
            TextView title;
        }

        class OfflineViewHolder {
            SwitchCompat offlineSwitch;
        }
    }

    /**
     * Does nothing when offline mode is already off. On OK it replays the tap on navigateTo; on
     * Cancel nothing changes.
     */
    public void deactivateOfflineMode(final DrawerMenuItem navigateTo, boolean addFriends) {
        if (UserUtils.isOfflineMode()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(Utils.loadStringFromResource(R.string.offline_mode_deactivate_title))
                    .setMessage(Utils.loadStringFromResource(R.string.offline_mode_deactivate_description))
                    .setPositiveButton(Utils.loadStringFromResource(R.string.offline_mode_dialog_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The mode is stored as off before anything else, so the list redraw
                            // and the replayed tap below see it off.
                            UserUtils.setUserOfflineMode(false);
                            updateOfflineMode(false);
                            // Unchecking the switch fires mOfflineListener with false, which
                            // stores the mode again, broadcasts it and redraws the list without
                            // navigating.
                            mOfflineSwitch.setChecked(false);
                            // The listener reads only parent and position, so the null view and id
                            // 0 are not used.
                            mMenuClickListener.onItemClick(mOptionsLV, null, mAdapter.getItemPosition(navigateTo), 0);
                            dialog.dismiss();
                        }
                    }).setNegativeButton(Utils.loadStringFromResource(R.string.offline_mode_dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
                    .show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the list on each resume so offline dimming matches the current stored mode.
        if (!isDetached()) {
            updateOfflineMode(false);
        }

        // Runs once: for the "pelletix" brand without "full" on-demand permission and outside offline
        // mode, RADIO is selected on first launch and the flag is cleared.
        if ("pelletix".equals(UserUtils.getBrand()) && PelletixApplication.isFirstLaunch() &&
                !"full".equals(UserUtils.getListenOnDemandPermission()) &&
                !UserUtils.isOfflineMode()) {
            // This only checks the RADIO row; it does not start RadioActivity.
            setSelectedElement(RADIO);
            PelletixApplication.setFirstLaunch(false);
        }
    }

    /**
     * Returns the same field as getSelectedItem.
     */
    public DrawerMenuItem getSelectedElement() {
        return mSelectedElement;
    }

    public DrawerMenuItem getSelectedItem() {
        return mSelectedElement;
    }

    class FeedbackOptionsHolder {
        TextView optionTV;
    }

    /**
     * Holds three option titles whose order must match the position cases in showFeedbackDialog.
     */
    class FeedbackAdapter extends BaseAdapter {
        String[] titles;

        public FeedbackAdapter() {
            super();
            updateTitles();

        }

        /**
         * Titles are read from resources again before notifying, so a language change appears once
         * this is called.
         */
        @Override
        public void notifyDataSetChanged() {
            updateTitles();
            super.notifyDataSetChanged();
        }

        private void updateTitles() {
            titles = new String[]{getString(R.string.feddback_option1), getString(R.string.feddback_option2), getString(R.string.feddback_option3)};
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            return titles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final FeedbackOptionsHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(Utils.getContext()).inflate(R.layout.feedback_options_view, parent, false);
                holder = new FeedbackOptionsHolder();
                holder.optionTV = (TextView) convertView.findViewById(R.id.feedback_option_tv);
                convertView.setTag(holder);
            } else {
                holder = (FeedbackOptionsHolder) convertView.getTag();
            }

            holder.optionTV.setText(titles[position]);
            return convertView;
        }
    }

    /**
     * Sets the current selected element from drawer
     */
    public void setSelectedElement(DrawerMenuItem elem) {
        // Requires the view to have been created, since it uses mOptionsLV. A real item gets its
        // row checked, and NO_ITEM unchecks the previous row instead.
        if (elem != NO_ITEM) {
            mOptionsLV.setItemChecked(mAdapter.getItemPosition(elem), true);
        } else {
            if (mSelectedElement != NO_ITEM) {
                mOptionsLV.setItemChecked(mAdapter.getItemPosition(mSelectedElement), false);
            }
        }

        // Stored in every case, including NO_ITEM.
        mSelectedElement = elem;
    }

    /**
     * With the mode on and true passed, clears the MainActivity back stack, puts PlaylistsFragment
     * into content_frame and checks MY_MUSIC. In every case it then redraws the list and reloads
     * the quicklist. The true path needs an attached activity.
     */
    public void updateOfflineMode(boolean openPlaylistScreen) {
        if (UserUtils.isOfflineMode() && openPlaylistScreen) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).clearPopStack();
            }
            PlaylistsFragment fragment = new PlaylistsFragment();
            FragmentUtils.replaceFragment(getActivity().getSupportFragmentManager(), fragment, R.id.content_frame, TagFromEnum.FROM_PLAYLIST.toString(), true);
            setSelectedElement(MY_MUSIC);
        }
        updateList();
        Quicklist.getInstance().load();
    }

    /**
     * Kept only in source; the int values double as the adapter's view type indexes 0 to 2.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MenuType {
        int TYPE_OFFLINE = 0;
        int TYPE_HEADER = 1;
        int TYPE_ITEM = 2;
    }
}
