// Stand-in for com.algolia.search.saas.Index (hosted search client): POSTs a query to
// <root>1/indexes/<name>/query on a background thread and hands the parsed JSON answer, or an
// AlgoliaException, to the handler on the main looper.
package com.algolia.search.saas;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Index {

    private final Client mClient;
    private final String mName;

    Index(Client client, String name) {
        mClient = client;
        mName = name;
    }

    /**
     * Returns nothing, while the library's searchAsync returns a Request that can cancel the
     * search; a search started here cannot be cancelled.
     */
    public void searchAsync(final Query query, final CompletionHandler handler) {
        final Handler main = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject content = null;
                AlgoliaException error = null;
                try {
                    content = search(query);
                } catch (AlgoliaException e) {
                    error = e;
                }
                final JSONObject result = content;
                final AlgoliaException failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.requestCompleted(result, failure);
                    }
                });
            }
        });
    }

    private JSONObject search(Query query) throws AlgoliaException {
        HttpURLConnection conn = null;
        try {
            // Only this one root is tried, without retries, whereas the library falls back to the
            // application's other hosts when a request fails.
            URL url = new URL(mClient.mRoot + "1/indexes/" + URLEncoder.encode(mName, "UTF-8") + "/query");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("X-Algolia-Application-Id", mClient.mAppId);
            conn.setRequestProperty("X-Algolia-API-Key", mClient.mApiKey);
            byte[] body = new JSONObject().put("params", query.build()).toString().getBytes("UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            int status = conn.getResponseCode();
            boolean ok = status / 100 == 2;
            String text = read(ok ? conn.getInputStream() : conn.getErrorStream());
            if (ok) {
                return new JSONObject(text);
            }
            String message = conn.getResponseMessage();
            try {
                message = new JSONObject(text).optString("message", message);
            } catch (JSONException e) {
                // not a JSON error body: the HTTP status line's message stays
            }
            throw new AlgoliaException(message, status);
        } catch (IOException | JSONException e) {
            throw new AlgoliaException(e.toString(), 0);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (in != null) {
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            in.close();
        }
        return buf.toString("UTF-8");
    }
}
