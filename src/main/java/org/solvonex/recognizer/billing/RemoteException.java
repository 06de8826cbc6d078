package org.solvonex.recognizer.billing;

/**
 * Thrown when there is an error accessing the remote server.
 * 
 */
public class RemoteException extends RuntimeException {

    /**
     * Unchecked, so failures pass through callers without throws clauses.
     */
    public RemoteException(Throwable cause) {
        super(cause);
    }

    public RemoteException(String detailMessage) {
        super(detailMessage);
    }

}
