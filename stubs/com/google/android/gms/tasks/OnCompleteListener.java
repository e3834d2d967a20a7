// Stand-in for Google Play services' tasks (the Play services app is not rebuilt): told when a
// task completes, successfully or not.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
