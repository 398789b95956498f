// Stands in for the Supersonic offerwall's config object; it configures nothing.
package com.supersonic.adapters.supersonicads;

public class SupersonicConfig {

    private static final SupersonicConfig instance = new SupersonicConfig();

    public static SupersonicConfig getConfigObj() {
        return instance;
    }

    public void setClientSideCallbacks(boolean enabled) {
    }
}
