/*
 * Builds the presenter from the handler and the fetch, get and favorite use cases that Injection
 * provides, calling the constructor anew on every create call.
 */
package ro.pelletix.music.ui.onboarding;

import ro.pelletix.music.domain.PresenterFactory;
import ro.pelletix.music.util.Injection;

public class OnboardingFinishedPresenterFactory implements PresenterFactory<OnboardingFinishContract.Presenter> {

    @Override
    public OnboardingFinishContract.Presenter create() {
        return new OnboardingFinishedPresenter(Injection.provideUseCaseHandler(),
                Injection.provideFetchPersonalizedRadioUseCase(),
                Injection.provideGetPersonalRadioUseCase(),
                Injection.provideFavoriteUSeCase());
    }
}
