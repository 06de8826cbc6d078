package org.solvonex.recognizer;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity that runs long tasks off the UI thread behind a progress dialog. Tasks report back
 * through a TaskHandler, which is kept across configuration changes and points at the current
 * activity.
 */
public abstract class BackgroundTaskActivity extends AppCompatActivity {

    protected TaskHandler handler;

    private ProgressDialog progressDialog;

    /**
     * Handles messages posted by background tasks on the UI thread. The activity is null while
     * none is attached, between the old activity's destruction and the new one's creation.
     */
    public static class TaskHandler extends Handler {

        protected BackgroundTaskActivity activity;

        public TaskHandler(BackgroundTaskActivity activity) {
            // The handler is bound to the main looper, so handleMessage runs on the UI thread
            // whichever thread created it.
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message m) {
        }
    }

    /**
     * The handler retained from a configuration change is reattached; otherwise a new one is
     * created. initialize runs last, before any content view is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null on a first start, and otherwise the handler returned by
        // onRetainCustomNonConfigurationInstance.
        handler = (TaskHandler) getLastCustomNonConfigurationInstance();
        if (handler == null) {
            handler = createTaskHandler();
        }
        // The activity is set before initialize runs, so subclasses can already use the handler
        // there.
        handler.activity = this;
        initialize(savedInstanceState);
    }

    protected void initialize(Bundle savedInstanceState) {
    }

    protected TaskHandler createTaskHandler() {
        return new TaskHandler(this);
    }

    /**
     * Detaches the handler so that results arriving during the change wait for the new activity.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        handler.activity = null;
        return handler;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed here so it does not outlive the activity's window.
        dismissProgress();
        if (isFinishing()) {
            // On a configuration change the pending messages are kept for the new activity. They
            // are dropped only when the activity is finishing.
            handler.removeCallbacksAndMessages(null);
        }
        releaseResources();
    }

    /**
     * Frees what the activity holds; runs from onDestroy.
     */
    protected void releaseResources() {
    }

    public void showProgress(String message) {
        // Any open dialog is closed first, so at most one is shown at a time.
        dismissProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        // The user cannot cancel the dialog; it stays until the task dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void showProgressDialog(int messageId) {
        showProgress(getResources().getString(messageId));
    }

    public void dismissProgressDialog() {
        dismissProgress();
    }

    /**
     * Shows the progress dialog and runs the task on the application's worker thread; the task
     * dismisses the dialog through a handler message when it is done.
     */
    public void runWithProgress(Runnable task, String message) {
        showProgress(message);
        // Nothing here stops the task if the activity goes away while it runs.
        RecognizerApplication.getInstance().getExecutor().execute(task);
    }
}
