/*
 * Builds the mood radios presenter, taking the use case handler and the four use cases it needs
 * from Injection; the fragment gets it through getPresenterFactory.
 */
package ro.pelletix.music.ui.radio;

import ro.pelletix.music.domain.PresenterFactory;
import ro.pelletix.music.util.Injection;

public class MoodRadiosPresenterFactory implements PresenterFactory<MoodRadiosContract.Presenter>{
    @Override
    public MoodRadiosPresenter create() {
        return new MoodRadiosPresenter(Injection.provideUseCaseHandler(),
                Injection.provideGetMoodByIdUseCase(),
                Injection.provideGetMoodRadiosUseCase(),
                Injection.provideFetchMoodsUseCase(),
                Injection.provideRadioStartedUseCase());
    }
}
