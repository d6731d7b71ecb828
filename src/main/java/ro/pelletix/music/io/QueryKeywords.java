/*
 * Columns and indexes for keyword queries.
 */
package ro.pelletix.music.io;

/**
 * A class rather than an interface, so its index fields are per-instance and package-private; only
 * PROJECTION is static.
 */
public class QueryKeywords {

    int               _ID                     = 0;
    int               KEYWORD_ID              = 1;
    /**
     * Resolves to 2, the position of "keyword_title".
     */
    int               KEYWORD_TITLE           = KEYWORD_ID + 1;

    public static String PROJECTION[]          = { "keywords._id", "keyword_id", "keyword_title" };

}
