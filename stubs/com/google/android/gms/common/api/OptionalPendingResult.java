package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' OptionalPendingResult (outside code): always done.
 */
public class OptionalPendingResult<R extends Result> extends PendingResult<R> {
    public OptionalPendingResult(R result) {
        super(result);
    }

    /**
     * Always true, unlike Play services.
     */
    public boolean isDone() {
        return true;
    }

    public R get() {
        return mResult;
    }
}
