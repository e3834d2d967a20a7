// Stand-in for Google Play services' tasks (the Play services app is not rebuilt): given the
// result of a successful task.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
