/*
 * Runs when the user confirms the delete-all dialog. It calls
 * DownloadUtils.deleteAllSongsForDownloadingSongs on a background thread, then on the UI thread
 * asks for an SD card scan and shows a long toast.
 */
package ro.pelletix.music.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.util.concurrent.Executor;

import ro.pelletix.music.R;
import ro.pelletix.music.util.DownloadUtils;
import ro.pelletix.music.util.UIUtils;

class DeleteAllSongsClickListener implements DialogInterface.OnClickListener{

    final DownloadedSongsFragment fragment;

    DeleteAllSongsClickListener(DownloadedSongsFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        AsyncTask<Void, Void, Void> deleteTask = new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                // The fragment's activity is read here, off the UI thread, when the task runs
                // rather than when the listener was built.
                DownloadUtils.deleteAllSongsForDownloadingSongs(fragment.getActivity());
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs on the UI thread only after doInBackground has returned, so
                // the scan and the toast always follow the delete call.
                DownloadUtils.scanSdCard(fragment.getActivity());
                UIUtils.showToastMessage(R.string.all_songs_deleted, Toast.LENGTH_LONG);
            }
        };
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the serial default queue.
        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        AsyncTaskInstrumentation.executeOnExecutor(deleteTask, executor, (Void[]) null);
    }
}
