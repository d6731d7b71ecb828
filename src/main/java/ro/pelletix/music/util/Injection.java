/*
 * Builds the app's repositories and use cases through static factory methods, so callers get
 * ready-wired objects without constructing dependencies themselves. Each use-case method calls one
 * of the repository providers, and those return a new repository on every call, so no two use
 * cases returned here hold the same repository object. The use-case handler is the one exception:
 * it is obtained from UseCaseHandler.getInstance() instead of being constructed. Some method names
 * differ from the types they return, so callers must find these methods by name rather than by
 * type.
 */
package ro.pelletix.music.util;

import ro.pelletix.music.data.OffersRepository;
import ro.pelletix.music.data.RadiosRepository;
import ro.pelletix.music.domain.UseCaseHandler;
import ro.pelletix.music.domain.usecase.FetchArtistRadiosUseCase;
import ro.pelletix.music.domain.usecase.FetchGenreRadioUseCase;
import ro.pelletix.music.domain.usecase.FetchLiveRadiosUseCase;
import ro.pelletix.music.domain.usecase.FetchMoodsUseCase;
import ro.pelletix.music.domain.usecase.FetchRecentRadiosUseCase;
import ro.pelletix.music.domain.usecase.FetchSmartRadioUseCase;
import ro.pelletix.music.domain.usecase.GetMoodByIdUseCase;
import ro.pelletix.music.domain.usecase.GetMoodRadiosUseCase;
import ro.pelletix.music.domain.usecase.GetMoodsUseCase;
import ro.pelletix.music.domain.usecase.GetOffersUseCase;
import ro.pelletix.music.domain.usecase.GetPlanUseCase;
import ro.pelletix.music.domain.usecase.GetRadiosByLabelUseCase;
import ro.pelletix.music.domain.usecase.GetRecentRadiosUseCase;
import ro.pelletix.music.domain.usecase.GetSmartRadioUseCase;
import ro.pelletix.music.domain.usecase.InitVodafoneSubscriptionUseCase;
import ro.pelletix.music.domain.usecase.LogPurchaseUseCase;
import ro.pelletix.music.domain.usecase.RadioStartedUseCase;
import ro.pelletix.music.domain.usecase.ValidateSubscriptionUseCase;
import ro.pelletix.music.ui.onboarding.FavoriteUseCase;
import ro.pelletix.music.ui.onboarding.RecommendationForGenresUseCase;
import ro.pelletix.music.ui.onboarding.SearchRepository;
import ro.pelletix.music.ui.onboarding.SearchUseCase;
import ro.pelletix.music.ui.onboarding.TopUseCase;

public class Injection {
    /**
     * Delegates to getInstance() instead of using new, so every caller receives whatever object
     * the handler class hands out there.
     */
    public static UseCaseHandler provideUseCaseHandler() {
        return UseCaseHandler.getInstance();
    }

    /**
     * Repository providers create a fresh instance on each call, so any state a repository keeps
     * is local to the use case that received it.
     */
    public static RadiosRepository provideRadiosRepository() {
        return new RadiosRepository();
    }

    public static SearchRepository provideSearchRepository() {
        return new SearchRepository();
    }

    public static OffersRepository provideOffersRepository() {
        return new OffersRepository();
    }

    // radios and personalized radios
    public static GetSmartRadioUseCase provideGetPersonalRadioUseCase() {
        // The radio use cases from here down all take a RadiosRepository; this provider's name
        // speaks of a personal radio while it builds GetSmartRadioUseCase.
        return new GetSmartRadioUseCase(provideRadiosRepository());
    }

    public static FetchMoodsUseCase provideFetchMoodsUseCase() {
        return new FetchMoodsUseCase(provideRadiosRepository());
    }

    public static FetchLiveRadiosUseCase provideFetchLiveRadiosUseCase() {
        return new FetchLiveRadiosUseCase(provideRadiosRepository());
    }

    public static FetchGenreRadioUseCase provideFetchGenreRadiosUseCase() {
        return new FetchGenreRadioUseCase(provideRadiosRepository());
    }

    public static FetchSmartRadioUseCase provideFetchPersonalizedRadioUseCase() {
        return new FetchSmartRadioUseCase(provideRadiosRepository());
    }

    /**
     * Named for a single radio, but returns the use case that fetches radios by label.
     */
    public static GetRadiosByLabelUseCase provideGetRadioUseCase() {
        return new GetRadiosByLabelUseCase(provideRadiosRepository());
    }

    public static FetchArtistRadiosUseCase provideFetchArtistRadiosUseCase() {
        return new FetchArtistRadiosUseCase(provideRadiosRepository());
    }

    public static GetMoodsUseCase provideGetMoodsUseCase() {
        return new GetMoodsUseCase(provideRadiosRepository());
    }

    public static GetMoodByIdUseCase provideGetMoodByIdUseCase() {
        return new GetMoodByIdUseCase(provideRadiosRepository());
    }

    public static GetMoodRadiosUseCase provideGetMoodRadiosUseCase() {
        return new GetMoodRadiosUseCase(provideRadiosRepository());
    }

    // offers
    public static GetOffersUseCase provideGetOffersUseCase() {
        // The offer, plan, validation, purchase-logging and subscription-initialisation use cases
        // each receive a new OffersRepository.
        return new GetOffersUseCase(provideOffersRepository());
    }

    public static GetPlanUseCase provideGetPlanUseCase() {
        return new GetPlanUseCase(provideOffersRepository());
    }

    /**
     * Returns ValidateSubscriptionUseCase despite the purchase wording in the method name.
     */
    public static ValidateSubscriptionUseCase provideValidatePurchaseUseCase() {
        return new ValidateSubscriptionUseCase(provideOffersRepository());
    }

    /**
     * Takes the radios repository even though it sits among the offer providers.
     */
    public static RadioStartedUseCase provideRadioStartedUseCase() {
        return new RadioStartedUseCase(provideRadiosRepository());
    }

    public static FetchRecentRadiosUseCase provideFetchRecentRadiosUseCase() {
        return new FetchRecentRadiosUseCase(provideRadiosRepository());
    }

    public static GetRecentRadiosUseCase provideGetRecentRadiosUseCase() {
        return new GetRecentRadiosUseCase(provideRadiosRepository());
    }

    // search
    public static SearchUseCase provideSearchUseCase() {
        // The only search-section use case built with a repository; it gets a new
        // SearchRepository.
        return new SearchUseCase(provideSearchRepository());
    }

    /**
     * The top, favourite and genre-recommendation use cases are built with no constructor
     * arguments, so nothing is injected into them here.
     */
    public static TopUseCase provideTopUseCase() {
        return new TopUseCase();
    }

    public static FavoriteUseCase provideFavoriteUSeCase() {
        return new FavoriteUseCase();
    }

    public static RecommendationForGenresUseCase provideRecommendationForGenresUseCase() {
        return new RecommendationForGenresUseCase();
    }

    public static InitVodafoneSubscriptionUseCase provideInitVodafoneSubscriptionUseCase() {
        return new InitVodafoneSubscriptionUseCase(provideOffersRepository());
    }

    public static LogPurchaseUseCase provideLogPurchaseUseCase() {
        return new LogPurchaseUseCase(provideOffersRepository());
    }
}
