/*
 * Fills RadioFragment's bound fields. After the base binding runs, it finds the genre grid and the
 * swipe container in the source view, failing if either is missing or has another type, and reads
 * the two string resources. unbind clears only the two view references; the strings stay set.
 */
package ro.pelletix.music.ui.radio;

import android.content.res.Resources;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import ro.pelletix.music.R;
import ro.pelletix.music.presentation.BaseFragment_ViewBinding;
import ro.pelletix.music.ui.CustomSwipeToRefresh;

public class RadioFragment_ViewBinding<T extends RadioFragment> extends BaseFragment_ViewBinding<T> {
    @UiThread
    public RadioFragment_ViewBinding(T target, View source) {
        super(target, source);

        target.genresRadioGridView = Utils.findRequiredViewAsType(source, R.id.lv_genres_radio, "field 'genresRadioGridView'", GridViewWithHeaderAndFooter.class);
        target.swipeContainer = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeContainer'", CustomSwipeToRefresh.class);
        Resources res = source.getResources();
        target.title = res.getString(R.string.radio);
        target.playingError = res.getString(R.string.radio_playing_error);
    }

    @Override
    public void unbind() {
        T target = this.target;

        super.unbind();

        target.genresRadioGridView = null;
        target.swipeContainer = null;
    }
}
