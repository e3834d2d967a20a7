// Stand-in for Google Play services' tasks (the Play services app is not rebuilt): given the
// exception of a failed task.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
