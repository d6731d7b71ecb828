package ro.pelletix.music.io;

import org.json.me.JSONObject;

import ro.pelletix.music.busevents.BusEvent;
import ro.pelletix.music.busevents.BusProvider;

import static ro.pelletix.music.util.LogUtils.makeLogTag;

/**
 * Base for handlers that receive a raw response body through onSuccess or a transport error
 * through onFailure. Each subclass decides whether to post a BusEvent.
 */
public abstract class JsonHandler {
    protected static final String TAG = makeLogTag(JsonHandler.class);
    /**
     * Parse given JSON object showing the error on Logcat if the object is an error.
     *
     * @param response The object returned by an HTTP request.
     * @return           parsed object for the events that needs parsed data, null otherwise.
     */
    public abstract BusEvent parse(JSONObject response);

    public abstract void onSuccess(String response);

    public abstract void onFailure(Throwable ex);

    /**
     * Posts to the shared bus from BusProvider.getInstance().
     */
    protected void postEvent(final BusEvent event) {
        BusProvider.getInstance().post(event);
    }
}
