// Stand-in for Google Play services' OnSuccessListener (the Play services host is not on this
// machine): called with a task's result when it succeeds.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}
