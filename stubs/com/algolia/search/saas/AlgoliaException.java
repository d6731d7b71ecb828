// Stand-in for com.algolia.search.saas.AlgoliaException (hosted search client): a failed search request,
// with the service's message and HTTP status (0 when no answer came).
package com.algolia.search.saas;

public class AlgoliaException extends Exception {

    public AlgoliaException(String message, int status) {
        super(status > 0 ? message + " (HTTP " + status + ")" : message);
    }
}
