/*
 * Declares an empty final class with no fields or methods.
 */
package com.solbelor.idl.utils;

public final class AndroidUtils$$ExternalSyntheticApiModelOutline0 {
}
