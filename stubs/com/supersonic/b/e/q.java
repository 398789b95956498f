// Stands in for the Supersonic (obfuscated) factory that gives the offerwall.
package com.supersonic.b.e;

public class q {

    private static final p offerwall = new p();

    public static p a() {
        return offerwall;
    }
}
