/*
 * Checked exception that carries an integer final status along with its message or cause, so a
 * catcher can read the status through getFinalStatus.
 */
package com.evralio.market.ex;

public class StopRequestException extends Exception {
    /**
     * Fixed at construction; every constructor sets it.
     */
    private final int mFinalStatus;

    public StopRequestException(int finalStatus, String message) {
        super(message);
        mFinalStatus = finalStatus;
    }

    public StopRequestException(int finalStatus, Throwable throwable) {
        super(throwable);
        mFinalStatus = finalStatus;
    }

    public StopRequestException(int finalStatus, String message, Throwable throwable) {
        super(message, throwable);
        mFinalStatus = finalStatus;
    }

    public int getFinalStatus() {
        return mFinalStatus;
    }
}
