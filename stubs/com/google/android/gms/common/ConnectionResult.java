// Stands in for Google Play services' ConnectionResult, handed to a failed-connection listener.
package com.google.android.gms.common;

/**
 * Carries no error code here, unlike the real class.
 */
public class ConnectionResult {
}
