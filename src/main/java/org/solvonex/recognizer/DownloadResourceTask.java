/*
 * Downloads one resource in the background and unzips it when the target path ends in ".zip". On
 * success it stores a preference value, notifies the listener and restarts the activity. On
 * failure it cancels through the listener and reports the last error.
 */
package org.solvonex.recognizer;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

/**
 * Download a resource and uncompress it when it is a zip file. When successful, store the given
 * preference value and restart the activity.
 */
public class DownloadResourceTask extends ResourceDownloadTask {
	private String prefKey;
	private Object prefValue;
	private String errorTitle;

	public DownloadResourceTask(DownloadListener listener, String message, String path, long size,
	                            String prefKey, Object prefValue, String errorTitle) {
		super(listener, message, path, size);

		this.prefKey = prefKey;
		this.prefValue = prefValue;
		this.errorTitle = errorTitle;
	}

	private void restartActivity() {
		this.activityRef.get().finish();
		// Finishes the activity and starts it again with the intent it was first launched with.
		activityRef.get().startActivity(activityRef.get().getIntent());
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// The first execute argument replaces the inherited message field and is passed to
		// downloadFile together with zipPath.
		message = params[0];

		boolean downloadSucceeded = downloadFile(message, zipPath);

		if (downloadSucceeded == false) {
			return false;
		}

		if (this.zipPath.endsWith(".zip")) {
			return uncompress();
		}

		return downloadSucceeded;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (!result) {
			listener.onTaskCancelled();

			String defaultMessageText = "Unknown error";

			// Falls back to a fixed text when no error was recorded.
			if (lastError == null) {
				listener.onMessage(defaultMessageText, errorTitle);
			} else {
				listener.onMessage(lastError.getMessage(), errorTitle);
			}
		} else {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activityRef.get()).edit();
			// Only Boolean and String values are written; for any other type the commit still
			// runs, but with nothing stored for prefKey.
			if (prefValue instanceof Boolean) {
				editor.putBoolean(prefKey, (Boolean) prefValue);
			} else if (prefValue instanceof String) {
				editor.putString(prefKey, (String) prefValue);
			}
			editor.commit();

			listener.onTaskFinished();

			Toast.makeText(activityRef.get(), StringRes.downloaded_resource, Toast.LENGTH_SHORT).show();
			restartActivity();
		}
	}
}
