package org.solvonex.recognizer.uitl;

/**
 * Outcome of a background load: the loaded value, or the error that stopped it.
 */
public class Result<T> {

    private final T value;
    private final Throwable error;

    /**
     * At most one of the two is meant to be set. A failure is decided by the error alone.
     */
    public Result(T value, Throwable error) {
        this.value = value;
        this.error = error;
    }

    public T getValue() {
        return value;
    }

    public Throwable getError() {
        return error;
    }

    public boolean isFailure() {
        return error != null;
    }

    public boolean isSuccess() {
        // A success may still carry a null value.
        return error == null;
    }
}
