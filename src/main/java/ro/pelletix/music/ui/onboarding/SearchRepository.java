/*
 * Runs an onboarding search against an Algolia index and turns the hits into OnboardingDTO
 * results. searchFor checks that an app ID and key are set, then queries the index restricted to
 * the user's brand. On completion it hands the response to parseResponse, which keeps song and
 * track hits, stores them through a content provider batch and returns them to the callback.
 */
package ro.pelletix.music.ui.onboarding;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.Client;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.Index;
import com.algolia.search.saas.Query;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.me.JSONArray;

import ro.pelletix.music.data.Repository;
import ro.pelletix.music.io.HandlerHelper;
import ro.pelletix.music.model.QueryPayload;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;

/**
 * Provides a mechanism for getting the onboarding search data
 * through the Algolia client
 */
public class SearchRepository implements Repository<OnboardingDTO> {

  @Override
  public void query(QueryPayload queryPayload, @NonNull LoadItemsCallback<OnboardingDTO> callback) {

  }

  @Override
  public void get(QueryPayload queryPayload, @NonNull GetItemCallback<OnboardingDTO>
      callback) {

  }

  public void searchFor(final String searchTerm, final LoadItemsCallback<OnboardingDTO> callback) {

    // A null or blank app ID or key ends the search at once with onDataNotAvailable, and no
    // request is made.
    if (UserUtils.getAlgoliaAppID() == null || UserUtils.getAlgoliaAppID().trim().length() == 0) {
      callback.onDataNotAvailable();
      return;
    }
    if (UserUtils.getAlgoliaAppKey() == null || UserUtils.getAlgoliaAppKey().trim().length() == 0) {
      callback.onDataNotAvailable();
      return;
    }

    Client client = new Client(UserUtils.getAlgoliaAppID(), UserUtils.getAlgoliaAppKey());
    Index index = client.getIndex(UserUtils.getAlgoliaIndex());

    Query query = new Query(searchTerm);
    query.setAttributesToRetrieve("_id", "objectID", "cover_url", "album", "album_id", "artist_id",
            "title", "artist", "artist_and_title", "available_for_lokal", "duration",
            "count_followers", "count_entries");

    // filter items based on brand
    String brand = UserUtils.getBrand();
    // Limits hits to the current brand; for example, brand b gives the filter brands:"b".
    String filters = String.format("brands:\"%s\"", brand);
    query.setFilters(filters);

    index.searchAsync(query, new CompletionHandler() {

      @Override
      public void requestCompleted(JSONObject content, AlgoliaException error) {

        // The response is serialized again into the org.json.me JSONObject that parseResponse
        // reads. On an Algolia error the stack trace is printed and the callback gets
        // onDataNotAvailable.
        if (error == null) {
          org.json.me.JSONObject response = new org.json.me.JSONObject((content instanceof JSONObject) ? JSONObjectInstrumentation.toString((JSONObject) content) : content.toString());
          callback.onItemsLoaded(parseResponse(response));
        } else {

          error.printStackTrace();
          callback.onDataNotAvailable();
        }
      }


    });
  }

  private List<OnboardingDTO> parseResponse(org.json.me.JSONObject response) {

    ArrayList<OnboardingDTO> results = new ArrayList<>();

    if (response != null) {

      // Hits are read from the "hits" array, and the batch's initial capacity is the hit count.
      JSONArray entries = new org.json.me.JSONObject(response.toString()).getJSONArray("hits");
      ArrayList<ContentProviderOperation> batch = new ArrayList<>(entries.length());
      for (int i = 0; i < entries.length(); i++) {

        // An _id that starts with s: or t: keeps the hit; a hit with any other prefix is skipped
        // for both the database batch and the results.
        String id = ((org.json.me.JSONObject) entries.get(i)).getString("_id");
        // only songs and tracks are kept
        if (id.startsWith("s:") || id.startsWith("t:")) {

          HandlerHelper.algoliaParseEntryForDatabase(batch, (org.json.me.JSONObject) entries.get(i));

          //----------------
          // create the results object
          //----------------
          OnboardingDTO result = new OnboardingDTO((org.json.me.JSONObject) entries.get(i));
          results.add(result);
        }
      }

      // applying the batch operations
      try {
        // The batch is applied once, after the loop. If that fails, the error is only printed and
        // the parsed results are still returned.
        Utils.getContext().getContentResolver().applyBatch("ro.pelletix.music", batch);
      } catch (RemoteException e) {
        e.printStackTrace();
      } catch (OperationApplicationException e) {
        e.printStackTrace();
      }

    }

    return results;
  }

}
