/*
 * Runs a text search through SearchRepository and reports the outcome to the use case callback.
 * executeUseCase passes the search term on, wraps loaded items in a ResponseValue on success, and
 * maps onDataNotAvailable to onError.
 */
package ro.pelletix.music.ui.onboarding;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ro.pelletix.music.data.Repository;
import ro.pelletix.music.domain.UseCase;

/**
 * UseCase Meant for searching items to be presented, based on the received text
 *
 */
public class SearchUseCase extends UseCase<SearchUseCase.RequestValues, SearchUseCase.ResponseValue> {

  private final SearchRepository mSearchRepository;

  public SearchUseCase(@NonNull SearchRepository searchRepository) {
    mSearchRepository = searchRepository;
  }

  @Override
  protected void executeUseCase(final SearchUseCase.RequestValues requestValues) {
    // Held for this search: a newer search replaces the use case's callback before this one ends.
    final UseCaseCallback<ResponseValue> callback = getUseCaseCallback();

    mSearchRepository.searchFor(requestValues.getSearchTerms(), new Repository.LoadItemsCallback<OnboardingDTO>() {
      @Override
      public void onItemsLoaded(List<OnboardingDTO> items) {

        // The cast to ArrayList holds for lists from SearchRepository.parseResponse, which builds
        // an ArrayList.
        callback.onSuccess(new ResponseValue((ArrayList) items));
      }

      @Override
      public void onDataNotAvailable() {
        // Missing credentials and search failures both reach the caller as the same onError, with
        // no detail.
        callback.onError();
      }
    });
  }

  public static final class ResponseValue implements UseCase.ResponseValue {

    private ArrayList<OnboardingDTO> mResultsList;

    public ResponseValue(ArrayList<OnboardingDTO> responseValues) {
      mResultsList = responseValues;
    }

    public ArrayList<OnboardingDTO> getResults() {
      return mResultsList;
    }

  }

  /**
   * Carries the search term unchanged; any blank check must happen before a request is built.
   */
  public static final class RequestValues implements UseCase.RequestValues {

    private String mSearchTerms;

    public RequestValues(String termToBeSearched) {
      mSearchTerms = termToBeSearched;
    }

    public String getSearchTerms() {
      return mSearchTerms;
    }
  }

}
