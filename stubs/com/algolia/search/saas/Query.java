// Stand-in for com.algolia.search.saas.Query (hosted search client): the search text and parameters, sent as
// one URL-encoded "params" string.
package com.algolia.search.saas;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class Query {

    private final Map<String, String> mParams = new LinkedHashMap<>();

    public Query(String query) {
        mParams.put("query", query);
    }

    public String getQuery() {
        return mParams.get("query");
    }

    public Query setAttributesToRetrieve(String... attributes) {
        mParams.put("attributesToRetrieve", TextUtils.join(",", attributes));
        return this;
    }

    public Query setFilters(String filters) {
        mParams.put("filters", filters);
        return this;
    }

    public Query setHitsPerPage(int hitsPerPage) {
        mParams.put("hitsPerPage", String.valueOf(hitsPerPage));
        return this;
    }

    String build() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : mParams.entrySet()) {
                if (e.getValue() != null) {
                    sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
