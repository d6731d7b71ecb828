/*
 * Shows a screen for changing the branch name held in Utils.TEST_INT_BRANCH. onCreateView inflates
 * the layout and keeps its three views. onViewCreated fills the edit box with the current branch
 * and wires the button, which stores the typed text both in that static field and through
 * UserUtils, then replaces the content with the whats-new fragment. The keyboard is hidden on
 * pause, and the action bar shows a fixed debug title.
 */
package ro.pelletix.music.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ro.pelletix.music.R;
import ro.pelletix.music.interfaces.ABTitleUpdateInterface;
import ro.pelletix.music.player.TagFromEnum;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.widgets.LazyFragment;
import ro.pelletix.music.util.FragmentUtils;
import ro.pelletix.music.util.UIUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;

public class BaseURLSwitchFragment extends LazyFragment implements ABTitleUpdateInterface {

    private TextView mDescription;
    private EditText mBranchEdit;
    private Button mBranchSet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View layout = inflater.inflate(R.layout.urls_settings,
                container, false);
        mDescription = (TextView)layout.findViewById(R.id.url_set_tv);
        mBranchEdit = (EditText)layout.findViewById(R.id.url_set_et);
        mBranchSet = (Button)layout.findViewById(R.id.url_set_bt);

        UIUtils.setRobotoLightTypeface(mDescription);

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The edit box starts with whatever value the static field holds now.
        mBranchEdit.setText(Utils.TEST_INT_BRANCH);
        mDescription.setText(mDescription.getText());
        mBranchSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The static field is updated first, so any code reading it afterwards sees the
                // new branch at once. UserUtils also receives the same value.
                Utils.TEST_INT_BRANCH = mBranchEdit.getText().toString();
                UserUtils.setBranchName(Utils.TEST_INT_BRANCH);

                // Navigation is skipped when the fragment is detached, but the new branch has
                // already been stored either way.
                if (getActivity() != null)
                    FragmentUtils.replaceFragment(getActivity().getSupportFragmentManager(),
                            new WhatsNewFragment(), R.id.content_frame,
                            TagFromEnum.FROM_WHATSNEW.toString(), true);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hiding the keyboard on pause stops it from staying open after this screen leaves.
        closeSearchKeyboard();
    }

    private void closeSearchKeyboard() {
        // The window token comes from the edit box's root view; nothing is hidden if the view was
        // never created.
        final InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mBranchEdit != null)
            imm.hideSoftInputFromWindow(mBranchEdit.getRootView().getWindowToken(), 0);
    }

    @Override
    public String getToBeSavedFragment() {
        // Returns null, so this screen supplies no fragment name to be saved.
        return null;
    }

    @Override
    public void onABTitleUpdate() {
        // The method acts only while the fragment is attached. It enables the drawer indicator
        // and, if an action bar exists, sets the fixed title.
        if (getActivity() != null) {

            ((MainActivity)getActivity()).setDrawerIndicatorEnabled(true);

            if (((AppCompatActivity) getActivity()).getSupportActionBar() != null)
                ((MainActivity)getActivity()).getSupportActionBar().setTitle("DEBUG MODE BRANCH");
        }
    }
}
