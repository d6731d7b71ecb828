/*
 * Binds the activity's mNoInternetView field to the R.id.layout_network view in the source, after
 * the base binding runs. unbind keeps a local reference to the target, calls super.unbind, and
 * then clears the field so the activity no longer holds the view.
 */
package ro.pelletix.music.ui.onboarding;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import ro.pelletix.music.R;
import ro.pelletix.music.presentation.BaseActivity_ViewBinding;

public class OnboardingActivity_ViewBinding<T extends OnboardingActivity> extends BaseActivity_ViewBinding<T> {
    @UiThread
    public OnboardingActivity_ViewBinding(T target, View source) {
        super(target, source);

        target.mNoInternetView = Utils.findRequiredView(source, R.id.layout_network, "field 'mNoInternetView'");
    }

    @Override
    public void unbind() {
        T target = this.target;

        super.unbind();

        target.mNoInternetView = null;
    }
}
