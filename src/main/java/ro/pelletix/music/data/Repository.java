/*
 * Generic asynchronous data-access contract: query delivers a list through LoadItemsCallback, and
 * get delivers one item through GetItemCallback. Both are driven by a QueryPayload. The remaining
 * callback interfaces report the outcomes of post and fetch operations.
 */
package ro.pelletix.music.data;

import android.support.annotation.NonNull;

import java.util.List;

import ro.pelletix.music.model.QueryPayload;

public interface Repository<T> {

    /**
     * Int sync-state codes. FetchDataCallback.onSuccess carries an int state, which the fetch use
     * cases copy unchanged into their ResponseValue.
     */
    int STATE_ERROR = 0;
    int STATE_SYNCED = 1;
    int STATE_UNSYNCED = 2;

    void query(QueryPayload args, @NonNull LoadItemsCallback<T> callback);

    void get(QueryPayload args, @NonNull GetItemCallback<T> callback);

    interface LoadItemsCallback<T> {

        void onItemsLoaded(List<T> items);

        void onDataNotAvailable();
    }

    interface GetItemCallback<T> {

        void onItemLoaded(T item);

        void onDataNotAvailable();
    }

    interface PostDataCallback {
        void onSuccess();

        void onError();
    }

    interface FetchDataCallback {
        void onSuccess(int state);

        void onError();
    }

    interface PostDataWithErrorCallback<T> {
        void onSuccess();

        void onError();

        void onError(T error);
    }

    interface PostDataWithResponseCallback<T, V> {
        void onSuccess(T response);

        void onError();

        void onError(V error);
    }

}
