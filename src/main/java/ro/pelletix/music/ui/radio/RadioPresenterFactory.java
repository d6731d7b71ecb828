/*
 * Builds the radio screen's presenter by asking Injection for a use-case handler and each use
 * case, then passing them positionally to the RadioPresenter constructor.
 */
package ro.pelletix.music.ui.radio;

import ro.pelletix.music.domain.PresenterFactory;
import ro.pelletix.music.util.Injection;

public class RadioPresenterFactory implements PresenterFactory<RadioContract.Presenter> {
    @Override
    public RadioPresenter create() {
        // The argument order must match the RadioPresenter constructor's parameter order;
        // provideGetRadioUseCase is called separately for three of the slots.
        return new RadioPresenter(Injection.provideUseCaseHandler(),
                Injection.provideFetchMoodsUseCase(),
                Injection.provideFetchLiveRadiosUseCase(),
                Injection.provideFetchGenreRadiosUseCase(),
                Injection.provideFetchPersonalizedRadioUseCase(),
                Injection.provideGetPersonalRadioUseCase(),
                Injection.provideGetRadioUseCase(),
                Injection.provideGetRadioUseCase(),
                Injection.provideGetMoodsUseCase(),
                Injection.provideFetchArtistRadiosUseCase(),
                Injection.provideGetRadioUseCase(),
                Injection.provideRadioStartedUseCase(),
                Injection.provideFetchRecentRadiosUseCase(),
                Injection.provideGetRecentRadiosUseCase());
    }
}
