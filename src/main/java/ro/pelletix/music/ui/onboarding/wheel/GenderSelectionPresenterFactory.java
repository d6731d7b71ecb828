/*
 * Builds the wheel presenter from the handler and use cases supplied by Injection, returning a new
 * instance on each create() call.
 */
package ro.pelletix.music.ui.onboarding.wheel;

import ro.pelletix.music.domain.PresenterFactory;
import ro.pelletix.music.util.Injection;

public class GenderSelectionPresenterFactory implements PresenterFactory<GenderSelectionContract.Presenter> {
    @Override
    public GenderSelectionContract.Presenter create() {
        return new GenderSelectionPresenter(Injection.provideUseCaseHandler(),
                Injection.provideRecommendationForGenresUseCase(),
                Injection.provideFavoriteUSeCase());
    }
}
