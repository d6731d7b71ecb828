// Stand-in for the Cast Companion Library's NoConnectionException (checked).
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class NoConnectionException extends Exception {
}
