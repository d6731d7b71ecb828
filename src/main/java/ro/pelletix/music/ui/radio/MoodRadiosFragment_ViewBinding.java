/*
 * Binds the fragment's fields to views in the inflated layout and loads the playing-error string;
 * each lookup fails if its id is absent or has the wrong view type. unbind nulls the view fields
 * after the base unbind, so the fragment's view callbacks check for null before using them.
 */
package ro.pelletix.music.ui.radio;

import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import ro.pelletix.music.R;
import ro.pelletix.music.presentation.BaseFragment_ViewBinding;
import ro.pelletix.music.ui.CustomSwipeToRefresh;

public class MoodRadiosFragment_ViewBinding<T extends MoodRadiosFragment> extends BaseFragment_ViewBinding<T> {
  @UiThread
  public MoodRadiosFragment_ViewBinding(T target, View source) {
    super(target, source);

    target.moodCover = Utils.findRequiredViewAsType(source, R.id.mood_cover, "field 'moodCover'", ImageView.class);
    target.moodRadiosRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_mood_radios, "field 'moodRadiosRecyclerView'", RecyclerView.class);
    target.moodHeaderTextView = Utils.findRequiredViewAsType(source, R.id.tv_mood_radios_header, "field 'moodHeaderTextView'", TextView.class);
    target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar_layout, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    target.moodsEmptyCarousel = Utils.findRequiredView(source, R.id.mood_radios_empty_carousel, "field 'moodsEmptyCarousel'");
    target.swipeContainer = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeContainer'", CustomSwipeToRefresh.class);
    // Read once at bind time; unlike the views it is not cleared in unbind.
    target.playingError = source.getResources().getString(R.string.radio_playing_error);
  }

  @Override
  public void unbind() {
    // Held in a local so the fields can still be cleared after super.unbind runs.
    T target = this.target;

    super.unbind();

    target.moodCover = null;
    target.moodRadiosRecyclerView = null;
    target.moodHeaderTextView = null;
    target.collapsingToolbarLayout = null;
    target.appBarLayout = null;
    target.moodsEmptyCarousel = null;
    target.swipeContainer = null;
  }
}
