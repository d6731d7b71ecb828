/*
 * Reads radios and moods from the app's content provider and refreshes those tables from the
 * server. Reads go through query or get, which query the payload's URI with the ContentResolver
 * and pick a column-index parser by comparing that URI with the PelletixContract content URIs.
 * Each fetch method hashes its API method description with md5 and calls the server only when
 * forced or when ApiUtils.shouldTryCall allows it for that hash. A handler turns the reply into
 * ContentProviderOperations, which pass through parseCall and are applied as one batch.
 * FetchDataCallback receives onSuccess(1) after an applied batch, onSuccess(2) when the call is
 * skipped, and onError when no operations come back or the batch throws.
 */
package ro.pelletix.music.data;

import static ro.pelletix.music.sync.ApiHelper.executeGet;
import static ro.pelletix.music.sync.ApiHelper.parseCall;
import static ro.pelletix.music.util.ApiUtils.computeParams;
import static ro.pelletix.music.util.LogUtils.LOGI;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.json.me.JSONObject;

import retrofit.Callback;

import ro.pelletix.music.domain.usecase.FetchArtistRadiosUseCase;
import ro.pelletix.music.domain.usecase.FetchGenreRadioUseCase;
import ro.pelletix.music.domain.usecase.FetchLiveRadiosUseCase;
import ro.pelletix.music.domain.usecase.FetchMoodsUseCase;
import ro.pelletix.music.domain.usecase.FetchRecentRadiosUseCase;
import ro.pelletix.music.domain.usecase.FetchSmartRadioUseCase;
import ro.pelletix.music.domain.usecase.RadioStartedUseCase;
import ro.pelletix.music.io.MoodHandler;
import ro.pelletix.music.io.RadioHandler;
import ro.pelletix.music.io.RecentRadioHandler;
import ro.pelletix.music.io.SimpleJsonHandler;
import ro.pelletix.music.io.SmartRadioHandler;
import ro.pelletix.music.model.QueryPayload;
import ro.pelletix.music.model.Radio;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.sync.ApiMethod;
import ro.pelletix.music.sync.api.PelletixApiHelper;
import ro.pelletix.music.sync.responses.BaseResponse;
import ro.pelletix.music.util.ApiUtils;
import ro.pelletix.music.util.Utils;

public class RadiosRepository implements Repository<Radio> {

    private static final String TAG = RadiosRepository.class.getSimpleName();

    /**
     * Parsing happens only when a callback is given. A null cursor, an unrecognized URI (empty
     * list) and zero rows all end in onDataNotAvailable.
     */
    @Override
    public void query(QueryPayload query, LoadItemsCallback<Radio> callback) {

        ContentResolver resolver = Utils.getContext().getContentResolver();
        Cursor cursor = resolver.query(query.getUri(), query.getProjection(), query.getSelection(),
                query.getSelectionArgs(), query.getSortOrder());

        if (callback != null) {
            if (cursor == null) {
                callback.onDataNotAvailable();
            } else {
                List<Radio> radios = parseQueryResponse(query.getUri(), cursor);
                cursor.close();
                if (radios == null || radios.isEmpty()) {
                    callback.onDataNotAvailable();
                } else {
                    callback.onItemsLoaded(radios);
                }
            }
        }
    }

    /**
     * Runs the same content query as query(), but the result must be a single Radio. Only the
     * Moods and Radios URIs are parsed, and both parsers return null unless the cursor holds
     * exactly one row, which is then reported as onDataNotAvailable.
     */
    @Override
    public void get(QueryPayload query, GetItemCallback<Radio> callback) {

        ContentResolver resolver = Utils.getContext().getContentResolver();
        Cursor cursor = resolver.query(query.getUri(), query.getProjection(), query.getSelection(),
                query.getSelectionArgs(), query.getSortOrder());

        if (callback != null) {
            if (cursor == null) {
                callback.onDataNotAvailable();
            } else {
                Radio radio = parseGetResponse(query.getUri(), cursor);
                cursor.close();
                if (radio == null) {
                    callback.onDataNotAvailable();
                } else {
                    callback.onItemLoaded(radio);
                }
            }
        }
    }

    /**
     * The md5 of the method description is the key given to shouldTryCall, and the same hash goes
     * to parseCall, so both use one key per endpoint.
     */
    public void fetchPersonalizedRadio(FetchDataCallback callback, FetchSmartRadioUseCase.RequestValues requestValues) {
        LOGI(TAG, "Trying sync personalized radio! ");

        String md5id;
        ArrayList<ContentProviderOperation> operations;

        md5id = Utils.md5(ApiMethod.RADIO_PERSONALIZED.getDescription());
        // forceSync skips the shouldTryCall check entirely. When neither holds, no request is made
        // and the callback gets onSuccess(2), which callers can tell apart from the 1 sent after a
        // refresh.
        if (requestValues.isForceSync() || ApiUtils.shouldTryCall(md5id, 86000000L)) {

            operations = new ArrayList<>();
            JSONObject params = computeParams(ApiMethod.RADIO_PERSONALIZED, new JSONObject());
            // SmartRadioHandler parses this reply; the genre, live and artist fetches use
            // RadioHandler with a per-endpoint second argument, and the recent fetch uses
            // RecentRadioHandler.
            SimpleJsonHandler handler = new SmartRadioHandler();
            ArrayList<ContentProviderOperation> responseOperations = executeGet(params, handler);
            // Only a null result from executeGet counts as a failure; an empty list still goes
            // through parseCall and an empty batch.
            if (responseOperations != null) {
                operations.addAll(responseOperations);
                // parseCall receives the operations list before it is applied, so the list it sees
                // is the one passed to resolveBatch.
                parseCall(ApiMethod.RADIO_PERSONALIZED.getDescription(), Utils.md5(ApiMethod.RADIO_PERSONALIZED.getDescription()), operations, false);
                int result = resolveBatch(operations);
                if (callback != null) {
                    passResponseToCallback(callback, result);
                }
            } else {
                if (callback != null) {
                    callback.onError();
                }
            }
        } else {
            if (callback != null) {
                callback.onSuccess(2);
            }
        }
    }

    /**
     * Same flow as fetchPersonalizedRadio, keyed on RADIO_MOOD and parsed by MoodHandler.
     */
    public void fetchMoods(FetchDataCallback callback, FetchMoodsUseCase.RequestValues requestValues) {
        LOGI(TAG, "Trying sync moods! ");

        String md5id;
        ArrayList<ContentProviderOperation> operations;

        md5id = Utils.md5(ApiMethod.RADIO_MOOD.getDescription());
        if (requestValues.isForceSync() || ApiUtils.shouldTryCall(md5id, 86000000L)) {

            operations = new ArrayList<>();
            JSONObject params = computeParams(ApiMethod.RADIO_MOOD, new JSONObject());
            SimpleJsonHandler handler = new MoodHandler();
            ArrayList<ContentProviderOperation> responseOperations = executeGet(params, handler);
            if (responseOperations != null) {
                operations.addAll(responseOperations);
                parseCall(ApiMethod.RADIO_MOOD.getDescription(), Utils.md5(ApiMethod.RADIO_MOOD.getDescription()), operations, false);
                int result = resolveBatch(operations);
                if (callback != null) {
                    passResponseToCallback(callback, result);
                }
            } else {
                if (callback != null) {
                    callback.onError();
                }
            }

        } else {
            if (callback != null) {
                callback.onSuccess(2);
            }
        }
    }

    /**
     * Same flow, keyed on RADIO_GENRES; RadioHandler gets that method's description and the string
     * radionext.
     */
    public void fetchGenreRadios(FetchDataCallback callback, FetchGenreRadioUseCase.RequestValues requestValues) {
        LOGI(TAG, "Trying sync genre radios! ");

        String md5id;
        ArrayList<ContentProviderOperation> operations;

        md5id = Utils.md5(ApiMethod.RADIO_GENRES.getDescription());
        if (requestValues.isForceSync() || ApiUtils.shouldTryCall(md5id, 86000000L)) {

            operations = new ArrayList<>();
            JSONObject params = computeParams(ApiMethod.RADIO_GENRES, new JSONObject());
            ArrayList<ContentProviderOperation> responseOperations = executeGet(params, new RadioHandler(ApiMethod.RADIO_GENRES.getDescription(), "radionext"));
            if (responseOperations != null) {
                operations.addAll(responseOperations);
                parseCall(ApiMethod.RADIO_GENRES.getDescription(), Utils.md5(ApiMethod.RADIO_GENRES.getDescription()), operations, false);
                int result = resolveBatch(operations);
                if (callback != null) {
                    passResponseToCallback(callback, result);
                }
            } else {
                if (callback != null) {
                    callback.onError();
                }
            }

        } else {
            if (callback != null) {
                callback.onSuccess(2);
            }
        }
    }

    /**
     * Same flow, keyed on RADIO_LIVES; RadioHandler gets the string radiostream.
     */
    public void fetchLiveRadios(FetchDataCallback callback, FetchLiveRadiosUseCase.RequestValues requestValues) {
        LOGI(TAG, "Trying sync live radios! ");

        String md5id;

        ArrayList<ContentProviderOperation> operations;

        md5id = Utils.md5(ApiMethod.RADIO_LIVES.getDescription());
        if (requestValues.isForceSync() || ApiUtils.shouldTryCall(md5id, 86000000L)) {

            operations = new ArrayList<>();
            JSONObject params = computeParams(ApiMethod.RADIO_LIVES, new JSONObject());
            ArrayList<ContentProviderOperation> responseOperations = executeGet(params, new RadioHandler(ApiMethod.RADIO_LIVES.getDescription(), "radiostream"));
            if (responseOperations != null) {
                operations.addAll(responseOperations);
                parseCall(ApiMethod.RADIO_LIVES.getDescription(), Utils.md5(ApiMethod.RADIO_LIVES.getDescription()), operations, false);
                int result = resolveBatch(operations);
                if (callback != null) {
                    passResponseToCallback(callback, result);
                }
            } else {
                if (callback != null) {
                    callback.onError();
                }
            }
        } else {
            if (callback != null) {
                callback.onSuccess(2);
            }
        }

    }

    /**
     * Delegates straight to the Retrofit helper with only the radio id. The caller's callback
     * receives the BaseResponse or the failure, and no local tables are touched here.
     */
    public void callRadioStarted(Callback<BaseResponse> callback, RadioStartedUseCase.RequestValues requestValues) {
        PelletixApiHelper.getInstance().markRadioStarted(callback, requestValues.getRadioId());
    }

    /**
     * Same flow, keyed on RADIO_ARTIST; RadioHandler gets the string radioartist.
     */
    public void fetchArtistRadios(FetchDataCallback callback, FetchArtistRadiosUseCase.RequestValues requestValues) {
        LOGI(TAG, "Trying sync artist radios! ");

        String md5id;
        ArrayList<ContentProviderOperation> operations;

        md5id = Utils.md5(ApiMethod.RADIO_ARTIST.getDescription());
        if (requestValues.isForceSync() || ApiUtils.shouldTryCall(md5id, 86000000L)) {

            operations = new ArrayList<>();
            JSONObject params = computeParams(ApiMethod.RADIO_ARTIST, new JSONObject());
            ArrayList<ContentProviderOperation> responseOperations = executeGet(params, new RadioHandler(ApiMethod.RADIO_ARTIST.getDescription(), "radioartist"));
            if (responseOperations != null) {
                operations.addAll(responseOperations);
                parseCall(ApiMethod.RADIO_ARTIST.getDescription(), Utils.md5(ApiMethod.RADIO_ARTIST.getDescription()), operations, false);
                int result = resolveBatch(operations);
                if (callback != null) {
                    passResponseToCallback(callback, result);
                }
            } else {
                if (callback != null) {
                    callback.onError();
                }
            }

        } else {
            if (callback != null) {
                callback.onSuccess(2);
            }
        }
    }

    /**
     * Same flow, keyed on RADIO_RECENT and parsed by RecentRadioHandler.
     */
    public void fetchRecentRadios(FetchDataCallback callback, FetchRecentRadiosUseCase.RequestValues requestValues) {
        LOGI(TAG, "Trying sync recent radios! ");

        String md5id;

        ArrayList<ContentProviderOperation> operations;

        md5id = Utils.md5(ApiMethod.RADIO_RECENT.getDescription());
        if (requestValues.isForceSync() || ApiUtils.shouldTryCall(md5id, 86000000L)) {

            operations = new ArrayList<>();
            JSONObject params = computeParams(ApiMethod.RADIO_RECENT, new JSONObject());
            ArrayList<ContentProviderOperation> responseOperations = executeGet(params, new RecentRadioHandler(ApiMethod.RADIO_RECENT.getDescription()));
            if (responseOperations != null) {
                operations.addAll(responseOperations);
                parseCall(ApiMethod.RADIO_RECENT.getDescription(), Utils.md5(ApiMethod.RADIO_RECENT.getDescription()), operations, false);
                int result = resolveBatch(operations);
                if (callback != null) {
                    passResponseToCallback(callback, result);
                }
            } else {
                if (callback != null) {
                    callback.onError();
                }
            }
        } else {
            if (callback != null) {
                callback.onSuccess(2);
            }
        }

    }

    /**
     * Uri.compareTo compares the string forms, so the payload URI must equal a content URI
     * exactly; a URI with an appended path or id matches no branch. Unmatched URIs yield an empty
     * list, which query reports as no data.
     */
    private List<Radio> parseQueryResponse(Uri uri, Cursor cursor) {

        if (uri.compareTo(PelletixContract.Radios.CONTENT_URI) == 0) {
            return parseRadios(cursor);
        } else if (uri.compareTo(PelletixContract.Moods.CONTENT_URI) == 0) {
            return parseMoods(cursor);
        } else if (uri.compareTo(PelletixContract.RadiosMood.CONTENT_URI) == 0) {
            return parseMoodRadios(cursor);
        } else if (uri.compareTo(PelletixContract.RecentRadios.CONTENT_URI) == 0) {
            return parseRecentRadios(cursor);
        }

        return new ArrayList<>();
    }

    /**
     * The Radios URI maps to the single-row parseSmartRadio here, while query maps the same URI to
     * the all-rows parseRadios. Any URI other than Moods or Radios gives null.
     */
    private Radio parseGetResponse(Uri uri, Cursor cursor) {

        if (uri.compareTo(PelletixContract.Moods.CONTENT_URI) == 0) {
            return parseMood(cursor);
        } else if (uri.compareTo(PelletixContract.Radios.CONTENT_URI) == 0) {
            return parseSmartRadio(cursor);
        }

        return null;
    }

    /**
     * resolveBatch returns only 0 or 1. Any other value would match no case and leave the callback
     * uncalled.
     */
    private void passResponseToCallback(FetchDataCallback callback, int result) {

        if (callback != null) {
            switch (result) {
                case 1: {
                    callback.onSuccess(1);
                    break;
                }
                case 0: {
                    callback.onError();
                    break;
                }
            }
        }
    }

    // Returns 1 if the batch was applied, 0 otherwise.
    private int resolveBatch(ArrayList<ContentProviderOperation> operations) {
        ContentResolver resolver = Utils.getContext().getContentResolver();
        int result = 0;
        try {
            // All operations go in one applyBatch call on the ro.pelletix.music authority. result
            // becomes 1 only if applyBatch returns; either caught exception is printed and leaves
            // 0, and other runtime exceptions are not caught here.
            resolver.applyBatch("ro.pelletix.music", operations);
            result = 1;
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Builds a Radio only when the cursor has exactly one row; zero or several rows return null.
     * Columns used: 1 id, 2 title, 3 label, 4 free flag, 5 cover, 7 url, 8 unavailable flag, 10
     * lokal flag. An integer flag counts as true only when it equals 1, so a value of 2 reads as
     * false.
     */
    private Radio parseSmartRadio(Cursor cursor) {

        Radio smartRadios = null;

        if (cursor != null && cursor.getCount() == 1) {
            cursor.moveToFirst();
            smartRadios = new Radio();
            smartRadios.setCover(cursor.getString(5));
            smartRadios.setId(cursor.getString(1));
            smartRadios.setLabel(cursor.getString(3));
            smartRadios.setTitle(cursor.getString(2));
            smartRadios.setUrl(cursor.getString(7));
            smartRadios.setFree(cursor.getInt(4) == 1);
            smartRadios.setIsUnavailable(cursor.getInt(8) == 1);
            smartRadios.setIsLokal(cursor.getInt(10) == 1);
            cursor.close();
        }
        return smartRadios;
    }

    /**
     * One Radio per row, filled only with id (column 1), title (2) and cover (3); label, url and
     * flags stay unset.
     */
    private List<Radio> parseMoods(Cursor cursor) {

        List<Radio> radios = new ArrayList<>();

        if (cursor != null) {
            // A fresh cursor starts before the first row, so moveToNext visits every row from the
            // beginning.
            while (cursor.moveToNext()) {
                Radio radio = new Radio();
                radio.setCover(cursor.getString(3));
                radio.setId(cursor.getString(1));
                radio.setTitle(cursor.getString(2));
                radios.add(radio);
            }
            cursor.close();
        }
        return radios;
    }

    /**
     * Uses the same column layout as parseSmartRadio but reads every row; a cursor with no rows
     * gives an empty list.
     */
    private List<Radio> parseRadios(Cursor cursor) {

        List<Radio> radios = new ArrayList<>();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                Radio radio = new Radio();
                radio.setCover(cursor.getString(5));
                radio.setId(cursor.getString(1));
                radio.setLabel(cursor.getString(3));
                radio.setTitle(cursor.getString(2));
                radio.setUrl(cursor.getString(7));
                radio.setFree(cursor.getInt(4) == 1);
                radio.setIsUnavailable(cursor.getInt(8) == 1);
                radio.setIsLokal(cursor.getInt(10) == 1);
                radios.add(radio);
            }
            cursor.close();
        }
        return radios;
    }

    /**
     * Recent-radio rows use their own layout: id 1, title 2, cover 3, label 4, description 5, url
     * 7. No flag columns are read, so free and unavailable keep the Radio defaults.
     */
    private List<Radio> parseRecentRadios(Cursor cursor) {
        List<Radio> radios = new ArrayList<>();

        if (cursor != null) {
            while (cursor.moveToNext()) {

                Radio radio = new Radio();
                radio.setId(cursor.getString(1));
                radio.setTitle(cursor.getString(2));
                radio.setLabel(cursor.getString(4));
                radio.setCover(cursor.getString(3));
                radio.setUrl(cursor.getString(7));
                radio.setDescription(cursor.getString(5));

                radios.add(radio);
            }
            cursor.close();
        }
        return radios;
    }

    /**
     * Mood-radio rows hold the free flag in column 4 and unavailable in column 5, unlike the
     * Radios layout, where unavailable is column 8.
     */
    private List<Radio> parseMoodRadios(Cursor cursor) {

        List<Radio> radios = new ArrayList<>();

        if (cursor != null) {
            while (cursor.moveToNext()) {

                Radio radio = new Radio();
                radio.setCover(cursor.getString(3));
                radio.setId(cursor.getString(1));
                radio.setTitle(cursor.getString(2));
                radio.setIsUnavailable(cursor.getInt(5) == 1);
                radio.setFree(cursor.getInt(4) == 1);

                radios.add(radio);
            }
            cursor.close();
        }
        return radios;
    }

    /**
     * Single-row counterpart of parseMoods that also reads a description from column 4. It returns
     * null unless exactly one row is present.
     */
    private Radio parseMood(Cursor cursor) {

        Radio radio = null;

        if (cursor != null && cursor.getCount() == 1) {
            cursor.moveToFirst();

            radio = new Radio();
            radio.setCover(cursor.getString(3));
            radio.setId(cursor.getString(1));
            radio.setTitle(cursor.getString(2));
            radio.setDescription(cursor.getString(4));

            cursor.close();
        }
        return radio;
    }


}
