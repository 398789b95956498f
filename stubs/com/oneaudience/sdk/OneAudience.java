// Stands in for the OneAudience SDK; initializing does nothing.
package com.oneaudience.sdk;

import android.app.Application;

public class OneAudience {

    public static void init(Application application, String appKey) {
    }
}
