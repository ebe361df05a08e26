package com.mellador.unionsdk.callback;

import com.mellador.unionsdk.model.AdModel;

import java.util.HashMap;
import java.util.List;

public interface AdCacheStore {
    int getConfigInt(String key, int defaultValue);

    HashMap<String, List<AdModel>> getAdCache(int type);

    void saveAdCache(int type, String posName, String data);

    void saveString(String key, String value);
}
