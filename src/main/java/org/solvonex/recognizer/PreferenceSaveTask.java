package org.solvonex.recognizer;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Background download that unpacks the fetched file and, on success, stores one preference value
 * before notifying the listener. doInBackground does the network and unpacking work. onPostExecute
 * reports the outcome through the listener on the UI side.
 */
public class PreferenceSaveTask extends ResourceDownloadTask {

    private String prefKey;

    private Object prefValue;

    private boolean suppressSave = false;

    private String errorTag;

    public PreferenceSaveTask(DownloadListener listener , String resourceRoot , String outPath
            , long minResourceSize, String prefKey, Object prefValue , String errorTag) {
        super(listener, resourceRoot, outPath , minResourceSize);
        this.prefKey = prefKey;
        this.prefValue = prefValue;
        this.errorTag = errorTag;
    }

    /**
     * params[0] is the download source and is kept in message. A failed download returns false
     * without trying to uncompress.
     */
    @Override
    protected Boolean doInBackground(String... params) {
        message = params[0];
        if (!downloadFile(message, zipPath)) {
            return false;
        }
        return uncompress();
    }

    /**
     * Nothing is reported if the task was cancelled or has no listener. On failure, the listener
     * gets onTaskCancelled, then the error text tagged with errorTag. On success, only Boolean and
     * String values are written; other types commit an empty edit. Then onTaskCancelled and
     * onTaskFinished are both called.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        if(isCancelled())
            return;
        if(listener==null)
            return;
        if(!result) {
            listener.onTaskCancelled();
            String msg = lastError == null ? "Unknown error" : lastError.getMessage();
            listener.onMessage(msg , errorTag);
        } else {
            if (!suppressSave && prefValue != null) {
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activityRef.get());
                SharedPreferences.Editor editor = prefs.edit();
                if (prefValue instanceof Boolean) {
                    editor.putBoolean(prefKey, (boolean) prefValue);
                } else if (prefValue instanceof String) {
                    editor.putString(prefKey, (String) prefValue);
                }
                // commit writes synchronously before the listener is told the task finished.
                editor.commit();
            }
            listener.onTaskCancelled();
            listener.onTaskFinished();
        }
    }
}
