package ro.pelletix.music.io;

import android.content.ContentProviderOperation;

import java.util.ArrayList;

import ro.pelletix.music.util.LogUtils;

/**
 * An abstract handler that processes some JSON content.
 */
public abstract class SimpleJsonHandler {
    /**
     * Shared by every subclass, so all handlers log under this class's tag. Subclasses here return
     * an empty list, never null, for a null or empty response.
     */
    protected static final String TAG = LogUtils.makeLogTag(SimpleJsonHandler.class);

    public SimpleJsonHandler() {
    }

    /**
     * Process the given response content.
     * 
     * @param response a {@link String} containing the response.
     * @return a list of {@link ContentProviderOperation} operations that can be
     *         used to insert the parsed data into the content provider.
     */
    public abstract ArrayList<ContentProviderOperation> parse(String response);
}
