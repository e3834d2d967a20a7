// Stand-in for the Helpshift support SDK (its service is not available here): thrown by install.
package com.helpshift;

public class UnsupportedOSVersionException extends Exception {
}
