// Stand-in for Google Play services' availability result (the Play services app is not rebuilt).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
