/*
 * Contract for querying cached ads by position and ad type, and for reporting ad errors with or
 * without a numeric code.
 */
package com.mellador.unionsdk.callback;

import com.mellador.unionsdk.model.AdModel;

import java.util.HashMap;
import java.util.List;

public interface AdCacheStore {
    int getCacheCount(String posId, int adType);

    HashMap<String, List<AdModel>> getAdCache(int type);

    void reportAdError(int errorCode, String errorMsg, String posName);

    void reportAdError(String posName, String errorMsg);
}
