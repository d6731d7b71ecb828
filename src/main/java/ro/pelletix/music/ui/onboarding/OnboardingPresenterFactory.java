/*
 * Builds an OnboardingPresenter from the use case handler and the search, top, favorite and genre
 * recommendation use cases that Injection provides, passed in the order the presenter's
 * constructor expects.
 */
package ro.pelletix.music.ui.onboarding;

import ro.pelletix.music.domain.PresenterFactory;
import ro.pelletix.music.util.Injection;

/**
 * A factory responsible for creating the presenter {@link OnboardingPresenter}.
 */
public class OnboardingPresenterFactory implements PresenterFactory<OnboardingContract.Presenter> {

  @Override
  public OnboardingPresenter create() {
    // injection
    return new OnboardingPresenter(
        Injection.provideUseCaseHandler(),
        Injection.provideSearchUseCase(),
        Injection.provideTopUseCase(),
        Injection.provideFavoriteUSeCase(),
      Injection.provideRecommendationForGenresUseCase());
  }
}
