/*
 * Builds a new LikeUnlikePresenter on each create call, typed as the contract's Presenter.
 */
package ro.pelletix.music.ui.onboarding;

import ro.pelletix.music.domain.PresenterFactory;

public class LikeUnlikePresenterFactory implements PresenterFactory<LikeUnlikeContract.Presenter> {

    @Override
    public LikeUnlikePresenter create() {
        return new LikeUnlikePresenter();
    }
}
