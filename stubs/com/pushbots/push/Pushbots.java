// Stands in for the Pushbots push client: no push service; it only keeps the alias.
package com.pushbots.push;

import android.content.Context;

public class Pushbots {

    private static final Pushbots instance = new Pushbots();

    private String alias;

    public static Pushbots sharedInstance() {
        return instance;
    }

    public void init(Context context) {
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
