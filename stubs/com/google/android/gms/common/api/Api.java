// Stands in for Google Play services' Api, the type of an API added to a GoogleApiClient
// (here only LocationServices.API).
package com.google.android.gms.common.api;

/**
 * Not generic here, unlike the real Api.
 */
public final class Api {
}
