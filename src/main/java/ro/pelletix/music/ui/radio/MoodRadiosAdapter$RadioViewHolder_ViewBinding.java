/*
 * Connects a MoodRadiosAdapter.RadioViewHolder to its row view. The constructor looks up each
 * required child by id, casts it and stores it in the holder's fields. It also routes clicks on
 * the row container through a debouncing listener to onButtonPlayClicked. unbind reverses this by
 * clearing those fields and the listener, and it may run only once per binding.
 */
package ro.pelletix.music.ui.radio;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ro.pelletix.music.R;

public class MoodRadiosAdapter$RadioViewHolder_ViewBinding<T extends MoodRadiosAdapter.RadioViewHolder>
        implements Unbinder {
    protected T target;

    private View moodRadioView;

    @UiThread
    public MoodRadiosAdapter$RadioViewHolder_ViewBinding(final T target, View source) {
        this.target = target;

        // Each lookup fails with an error naming the field if the id is absent or the view has
        // another type, so the row layout must contain all of them.
        target.mRadioCoverBackground = Utils.findRequiredViewAsType(source, R.id.radio_cover, "field 'mRadioCoverBackground'", ImageView.class);
        target.mPlayIndicator = Utils.findRequiredViewAsType(source, R.id.play_indicator, "field 'mPlayIndicator'", ImageView.class);
        target.mPauseIndicator = Utils.findRequiredViewAsType(source, R.id.pause_indicator, "field 'mPauseIndicator'", ImageView.class);
        target.mBufferingIndicator = Utils.findRequiredViewAsType(source, R.id.buffering_indicator, "field 'mBufferingIndicator'", ImageView.class);
        target.mRadioTitle = Utils.findRequiredViewAsType(source, R.id.radio_title, "field 'mRadioTitle'", TextView.class);
        // The container is also kept in this object so that unbind can detach its click listener
        // later.
        this.moodRadioView = Utils.findRequiredView(source, R.id.mood_radio_view, "field 'moodRadioContainer' and method 'onButtonPlayClicked'");
        target.moodRadioContainer = moodRadioView;
        // The debouncing listener drops a repeat click that arrives right after one has been
        // handled, so a quick double tap does not toggle playback twice.
        moodRadioView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0)
            {
              target.onButtonPlayClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind()
    {
        T target = this.target;
        // A second unbind throws, because target is set to null at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mRadioCoverBackground = null;
        target.mPlayIndicator = null;
        target.mPauseIndicator = null;
        target.mBufferingIndicator = null;
        target.mRadioTitle = null;
        target.moodRadioContainer = null;

        moodRadioView.setOnClickListener(null);
        moodRadioView = null;

        this.target = null;
    }
}
