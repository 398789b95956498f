// Stands in for the Appnext ad request; it carries nothing.
package com.appnext.appnextsdk.API;

public class AppnextAdRequest {
}
