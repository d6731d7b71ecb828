// Stand-in for com.algolia.search.saas.Client (hosted search client): the application id and key. The service
// lives at https://<appId>-dsn.algolia.net/; an application id that is itself a URL (http://host:port/) is the
// root instead, which is how the local test server is reached.
package com.algolia.search.saas;

public class Client {

    final String mAppId;
    final String mApiKey;
    final String mRoot;

    public Client(String appId, String apiKey) {
        mAppId = appId;
        mApiKey = apiKey;
        String root = appId.matches("(?i)https?://.*") ? appId : "https://" + appId + "-dsn.algolia.net/";
        mRoot = root.endsWith("/") ? root : root + "/";
    }

    public Index getIndex(String indexName) {
        return new Index(this, indexName);
    }
}
