package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Play Core's Task (outside code): the answer of a call, already known when it is
 * made; each listener is called back on the main looper.
 */
public abstract class Task<ResultT> {
    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract ResultT getResult();

    public abstract Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener);

    public abstract Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener);

    public abstract Task<ResultT> addOnFailureListener(OnFailureListener listener);

    /** The stand-in's task: succeeded with the result, or failed with the exception. */
    public static <ResultT> Task<ResultT> answered(final ResultT result, final Exception exception) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Task<ResultT>() {
            @Override
            public boolean isComplete() {
                return true;
            }

            @Override
            public boolean isSuccessful() {
                return exception == null;
            }

            @Override
            public ResultT getResult() {
                // A failed task returns its result here; Play Core's getResult throws
                // RuntimeExecutionException instead.
                return result;
            }

            @Override
            public Task<ResultT> addOnCompleteListener(final OnCompleteListener<ResultT> listener) {
                final Task<ResultT> task = this;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(task);
                    }
                });
                return this;
            }

            @Override
            public Task<ResultT> addOnSuccessListener(final OnSuccessListener<? super ResultT> listener) {
                if (exception == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(result);
                        }
                    });
                }
                return this;
            }

            @Override
            public Task<ResultT> addOnFailureListener(final OnFailureListener listener) {
                if (exception != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(exception);
                        }
                    });
                }
                return this;
            }
        };
    }
}
