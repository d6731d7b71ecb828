/*
 * Connects a RadioMoodViewHolder to its views. The constructor finds the cover image, the title
 * text and the mood container in the item view, stores them on the holder, and sends clicks on the
 * container to onMoodClicked. unbind clears all of this again and may run only once.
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

public class MoodsAdapter$RadioMoodViewHolder_ViewBinding<T extends MoodsAdapter.RadioMoodViewHolder> implements Unbinder {
    protected T target;

    /**
     * Holds the clicked container so that unbind can remove its listener after the holder's field
     * is nulled.
     */
    private View view2131755875;

    @UiThread
    public MoodsAdapter$RadioMoodViewHolder_ViewBinding(final T target, View source) {
        this.target = target;

        target.radioCover = Utils.findRequiredViewAsType(source, R.id.radio_cover, "field 'radioCover'", ImageView.class);
        target.radioTitle = Utils.findRequiredViewAsType(source, R.id.tv_radio_title, "field 'radioTitle'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.mood_view, "field 'moodContainer' and method 'onMoodClicked'");
        target.moodContainer = view;
        view2131755875 = view;
        // Clicks that arrive in quick succession are filtered, so a double tap calls onMoodClicked
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMoodClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind call fails here instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.radioCover = null;
        target.radioTitle = null;
        target.moodContainer = null;

        // Clearing the listener drops the anonymous listener's reference to the holder.
        view2131755875.setOnClickListener(null);
        view2131755875 = null;

        this.target = null;
    }
}
