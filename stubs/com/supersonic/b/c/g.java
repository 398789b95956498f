// Stands in for the Supersonic (obfuscated) error handed to the offerwall listener.
package com.supersonic.b.c;

public class g {
}
