package com.google.android.gms.ads.initialization;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Mobile Ads' initialisation status (the ads SDK cannot be had here): the
 * state of each mediation adapter by name. This stand-in runs no adapters.
 */
public class InitializationStatus {
    private final Map<String, Object> adapterStatusMap = new HashMap<>();

    /**
     * Values are Object here, unlike the SDK's AdapterStatus.
     */
    public Map<String, Object> getAdapterStatusMap() {
        return adapterStatusMap;
    }
}
