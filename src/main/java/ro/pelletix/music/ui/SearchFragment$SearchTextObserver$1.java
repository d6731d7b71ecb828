package ro.pelletix.music.ui;

import android.os.AsyncTask;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.Query;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.util.concurrent.Executor;

import org.json.JSONObject;

import ro.pelletix.music.util.LogUtils;

class SearchFragment$SearchTextObserver$1 implements CompletionHandler {
  final SearchFragment.SearchTextObserver observer;

  final Query query;

  SearchFragment$SearchTextObserver$1(SearchFragment.SearchTextObserver observer, Query query) {
    this.observer = observer;
    this.query = query;
  }

  @Override
  public void requestCompleted(final JSONObject jsonResult, AlgoliaException error) {
    // On error the trace is printed and no parsing task starts.
    if (error != null) {
      error.printStackTrace();
      return;
    }


    // Results for an outdated query are dropped. Parsing runs only while the fragment's current
    // search string still equals this query's text, so a slow reply cannot overwrite newer
    // results.
    if (observer.searchFragment.currentSearchString.equals(query.getQuery())) {
      SearchFragment$SearchTextObserver$1$1 task = new SearchFragment$SearchTextObserver$1$1(this, jsonResult);
      Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
      // AsyncTasks are started through New Relic's instrumentation
      if (!(task instanceof AsyncTask)) {
        task.executeOnExecutor(executor, null);
      } else {
        AsyncTaskInstrumentation.executeOnExecutor((AsyncTask) task, executor, null);
      }
    } else {
      LogUtils.LOGE("SEARCH_QUERY_UNASSIGNED", query.getQuery());
    }
  }
}
