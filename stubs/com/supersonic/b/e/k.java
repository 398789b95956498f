// Stands in for the Supersonic (obfuscated) offerwall listener interface.
package com.supersonic.b.e;

import com.supersonic.b.c.g;

public interface k {

    void a();

    void b();

    void c();

    void a(g error);

    void b(g error);

    void c(g error);

    // credits reported by the offerwall
    boolean a(int credits, int totalCredits, boolean totalCreditsFlag);
}
