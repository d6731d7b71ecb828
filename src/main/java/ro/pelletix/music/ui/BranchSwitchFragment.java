/*
 * Displays the branch held in Utils.TEST_INT_BRANCH and lets the user type a new one. Pressing the
 * button writes the typed text back to that static field, persists it through UserUtils, calls
 * PelletixApplication.changeBranch, shows the result in a toast and then replaces the content
 * frame with WhatsNewFragment. An empty branch name is always shown as the LIVE label. The
 * keyboard is hidden on pause, and the action bar gets a fixed debug title when the host asks for
 * a title update.
 */
package ro.pelletix.music.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ro.pelletix.music.R;
import ro.pelletix.music.PelletixApplication;
import ro.pelletix.music.interfaces.ABTitleUpdateInterface;
import ro.pelletix.music.player.TagFromEnum;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.widgets.LazyFragment;
import ro.pelletix.music.util.FragmentUtils;
import ro.pelletix.music.util.UIUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;

/**
 * Debug screen for switching the backend branch used by the app.
 */
public class BranchSwitchFragment extends LazyFragment implements ABTitleUpdateInterface{

    private TextView mDescription;
    private EditText mBranchEdit;
    private Button mBranchSet;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.branch_settings, container, false);

        mDescription = (TextView) layout.findViewById(R.id.branch_set_tv);
        mBranchEdit = (EditText) layout.findViewById(R.id.branch_set_et);
        mBranchSet = (Button) layout.findViewById(R.id.branch_set_bt);

        UIUtils.setRobotoLightTypeface(mDescription);

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The field is prefilled with the current branch, so pressing the button without editing
        // re-applies the same branch.
        mBranchEdit.setText(Utils.TEST_INT_BRANCH);

        String currentBranch = Utils.TEST_INT_BRANCH;
        // An empty name is only a display substitution here; the field itself keeps the empty
        // string.
        if (currentBranch.isEmpty()) {
            currentBranch = " ----- LIVE -------";
        }
        // Appends to the text already set by the layout instead of replacing it.
        mDescription.setText(mDescription.getText() + "\n\n current branch " + currentBranch);

        mBranchSet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The typed text is taken as is, with no trimming, so an empty entry is stored as
                // an empty branch and later shown as LIVE.
                Utils.TEST_INT_BRANCH = mBranchEdit.getText().toString();
                UserUtils.setBranchName(Utils.TEST_INT_BRANCH);
                // The static field and the persisted value are both updated before changeBranch is
                // called.
                PelletixApplication.changeBranch();

                String branch = Utils.TEST_INT_BRANCH;
                if (branch.isEmpty()) {
                    branch = " ----- LIVE -------";
                }

                Toast.makeText(getActivity(), "NEW BRANCH IS: " + branch, Toast.LENGTH_LONG).show();
                if(getActivity() != null){
                    // The new fragment goes into content_frame under the FROM_WHATSNEW tag, moving
                    // the user off this screen once the branch is set.
                    FragmentUtils.replaceFragment(getActivity().getSupportFragmentManager(),
                            new WhatsNewFragment(), R.id.content_frame, TagFromEnum.FROM_WHATSNEW.toString(), true);
                }
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        closeSearchKeyboard();
    }


    private void closeSearchKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (mBranchEdit != null) {
            // Uses the root view's window token, so the keyboard is dismissed for the whole window
            // rather than for a single view.
            imm.hideSoftInputFromWindow(mBranchEdit.getRootView().getWindowToken(), 0);
        }
    }

    @Override
    public String getToBeSavedFragment() {
        // Returns null, so this screen reports nothing to save.
        return null;
    }

    @Override
    public void onABTitleUpdate() {
        // Both casts assume the host is a MainActivity; the title is set only when an action bar
        // exists.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setDrawerIndicatorEnabled(true);
            if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                ((MainActivity) getActivity()).getSupportActionBar().setTitle("DEBUG MODE BRANCH");
            }
        }
    }

}
