// Stand-in for Google Play services' Task (the Play services host is not on this machine): a task
// that completed with a result, whose success listeners run on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

public class Task<TResult> {

    private final TResult result;

    /** A task already completed successfully with the result. */
    public Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(@NonNull OnSuccessListener<? super TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        return this;
    }
}
