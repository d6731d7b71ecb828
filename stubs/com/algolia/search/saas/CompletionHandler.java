// Stand-in for com.algolia.search.saas.CompletionHandler (hosted search client): gets a search answer on the main thread.
package com.algolia.search.saas;

import org.json.JSONObject;

public interface CompletionHandler {

    void requestCompleted(JSONObject content, AlgoliaException error);
}
