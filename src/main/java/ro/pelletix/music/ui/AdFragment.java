package ro.pelletix.music.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import ro.pelletix.music.R;

/**
 * A DFP banner (ad unit and size in fragment_ad). The ad is requested when the view is created
 * and follows the fragment's pause, resume and destruction.
 */
public class AdFragment extends Fragment {

    @BindView(R.id.fa_pav_view)
    PublisherAdView mAdView;

    private Unbinder mUnbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ad, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        mAdView.loadAd(new PublisherAdRequest.Builder().build());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdView.resume();
    }

    @Override
    public void onPause() {
        mAdView.pause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mAdView.destroy();
        mUnbinder.unbind();
        super.onDestroyView();
    }
}
