/*
 * Fetches genre-based artist recommendations by starting a sync request and waiting for a
 * broadcast that carries the parsed results. executeUseCase first registers a one-shot receiver,
 * then asks SyncHelper to sync with the genres, offset and limit from RequestValues. When the
 * broadcast arrives, the receiver unregisters itself and reports success or error through the use
 * case callback.
 */
package ro.pelletix.music.ui.onboarding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.HashMap;

import ro.pelletix.music.domain.UseCase;
import ro.pelletix.music.sync.ApiMethod;
import ro.pelletix.music.sync.SyncHelper;
import ro.pelletix.music.util.Utils;

public class RecommendationForGenresUseCase extends UseCase<RecommendationForGenresUseCase.RequestValues, RecommendationForGenresUseCase.ResponseValue> {

    private BroadcastReceiver mBroadcastReceiver;

    @Override
    protected void executeUseCase(RequestValues requestValues) {

        // The receiver is registered before the sync starts, so a result broadcast that is sent
        // quickly is not missed.
        registerReceivers();

        SyncHelper.syncRecommendationForGenres(ApiMethod.RECOMMENDATION_ARTISTS_FOR_GENRE.getDescription(), requestValues.mGenres, requestValues.mOffset, requestValues.mLimit);
    }

    private void registerReceivers() {
        // Only one receiver stays registered: a repeated execute drops the earlier listener before
        // adding a new one.
        if (mBroadcastReceiver != null) {
            unregisterReceiver();
        }
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Unregistering first makes this receiver handle a single broadcast.
                unregisterReceiver();

                Object data = intent.getExtras().getSerializable("results.key");

                // A missing results extra is reported as an error; otherwise the extra is read as
                // a map from genre key to its recommended items.
                if (null == data) {
                    getUseCaseCallback().onError();
                } else {
                    ResponseValue responseValue = new ResponseValue((HashMap<String, ArrayList<OnboardingDTO>>) intent.getExtras().getSerializable("results.key"));
                    getUseCaseCallback().onSuccess(responseValue);
                }
            }
        };

        Utils.getContext().registerReceiver(mBroadcastReceiver, new IntentFilter("ro.pelletix.music.action.parsed"));
    }

    private void unregisterReceiver() {
        // Exceptions are swallowed here, which covers unregistering a receiver that is no longer
        // registered.
        try {
            Utils.getContext().unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            // TODO log an error message
        }
    }


    public static final class ResponseValue implements UseCase.ResponseValue {

        private HashMap<String, ArrayList<OnboardingDTO>> mData;

        public ResponseValue(HashMap<String, ArrayList<OnboardingDTO>> data) {
            mData = data;
        }

        public HashMap<String, ArrayList<OnboardingDTO>> getData() {
            return mData;
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {
        private String[] mGenres;
        private int mOffset;
        private int mLimit;

        public RequestValues(String[] params, int offset, int limit) {
            mGenres = params;
            mOffset = offset;
            mLimit = limit;
        }
    }
}
