package org.solvonex.recognizer.uitl;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Loader running loadResult() on a background thread and delivering its value, or the exception it
 * threw, as a {@link Result}. The last result is cached and delivered again on restart unless
 * isResultStale() says otherwise.
 */
public abstract class AsyncResultLoader<T> extends AsyncTaskLoader<Result<T>> {

    private Result<T> result;

    public AsyncResultLoader(Context context) {
        super(context);
    }

    /** Loads the value; runs on a background thread. */
    protected abstract T loadResult();

    /** Frees what a result holds once it is no longer delivered. */
    protected abstract void releaseResult(Result<T> result);

    /** Whether a cached result must be loaded again before it is delivered. */
    protected abstract boolean isResultStale(Result<T> result);

    @Override
    public Result<T> loadInBackground() {
        try {
            return new Result<T>(loadResult(), null);
        } catch (Exception ex) {
            return new Result<T>(null, ex);
        }
    }

    @Override
    public void deliverResult(Result<T> data) {
        // A result that arrives after a reset is released rather than kept.
        if (isReset()) {
            if (data != null) {
                releaseResult(data);
            }
            return;
        }
        Result<T> old = result;
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        // The old result is released after the new one is delivered. It is kept when
        // onStartLoading delivers the same cached result again.
        if (old != null && old != data) {
            releaseResult(old);
        }
    }

    @Override
    protected void onStartLoading() {
        // A cached result is reused only while it is not stale.
        if (result != null && !isResultStale(result)) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    /**
     * A canceled load's result is never delivered, so it is released here.
     */
    @Override
    public void onCanceled(Result<T> data) {
        if (data != null) {
            releaseResult(data);
        }
    }

    @Override
    protected void onReset() {
        onStopLoading();
        if (result != null) {
            releaseResult(result);
            result = null;
        }
    }
}
