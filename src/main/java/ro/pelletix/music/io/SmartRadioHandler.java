/*
 * Turns a personalized-radio API response into a batch of content-provider operations that replace
 * the stored smart radios. parse reads the "result" object. When it is present, parse first queues
 * a delete of the radio rows labelled "radiosmart" and then lets HandlerHelper.parseRadio append
 * operations built from that object, so the delete runs ahead of them when the batch is applied.
 * It also records the sync time for the RADIO_PERSONALIZED method. A null, empty or unparsable
 * response yields an empty batch.
 */
package ro.pelletix.music.io;

import android.content.ContentProviderOperation;

import java.util.ArrayList;

import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.sync.ApiMethod;
import ro.pelletix.music.util.ApiUtils;
import ro.pelletix.music.util.Lists;
import ro.pelletix.music.util.LogUtils;

public class SmartRadioHandler extends SimpleJsonHandler {

    @Override
    public ArrayList<android.content.ContentProviderOperation> parse(String response) {
        ArrayList<android.content.ContentProviderOperation> batch = Lists.newArrayList();
        if (response != null && !"".equals(response)) {
            try {
                JSONObject responseObj = new JSONObject(response);

                // A JSON null or absent "result" skips everything, including the sync timestamp
                // below.
                if (!responseObj.isNull("result")) {
                    JSONObject jsonObject = responseObj.getJSONObject("result");

                    if (jsonObject != null) {
                        // The delete must be queued before parseRadio adds its operations, because
                        // the batch is applied in list order.
                        deleteSmartRadio(batch);
                        HandlerHelper.parseRadio(jsonObject, batch, "", 0, false);
                    }

                    // The time is stored in whole seconds, e.g. 1500000000999 ms becomes
                    // 1500000000.
                    ApiUtils.saveApiSync(ApiMethod.RADIO_PERSONALIZED.getDescription(), "", System.currentTimeMillis() / 1000);
                }

            } catch (JSONException ex) {
                LogUtils.LOGE(TAG, "JSONException", ex);
            }
        }
        return batch;
    }

    private void deleteSmartRadio(ArrayList<android.content.ContentProviderOperation> batch) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(PelletixContract.Radios.CONTENT_URI);
        // Only rows with this exact label are removed; other radios stay.
        builder.withSelection("radios_label = ? ", new String[]{"radiosmart"});
        batch.add(builder.build());
    }
}
