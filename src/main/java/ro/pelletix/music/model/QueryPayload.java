/*
 * Holds the five query arguments, each set once in the constructor and then only read back.
 * Nothing is checked or copied, so the two arrays are the very ones the caller passed in, and
 * later changes to them show through.
 */
package ro.pelletix.music.model;

import android.net.Uri;

/**
 * The arguments of one ContentResolver query, built by a use case and run by a repository.
 */
public class QueryPayload {
    private final Uri mUri;
    private final String[] mProjection;
    private final String mSelection;
    /**
     * Each value fills the next ? placeholder in mSelection, in order.
     */
    private final String[] mSelectionArgs;
    private final String mSortOrder;

    public QueryPayload(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        mUri = uri;
        mProjection = projection;
        mSelection = selection;
        mSelectionArgs = selectionArgs;
        mSortOrder = sortOrder;
    }

    public Uri getUri() {
        return mUri;
    }

    public String[] getProjection() {
        return mProjection;
    }

    public String getSelection() {
        return mSelection;
    }

    public String[] getSelectionArgs() {
        return mSelectionArgs;
    }

    public String getSortOrder() {
        return mSortOrder;
    }
}
