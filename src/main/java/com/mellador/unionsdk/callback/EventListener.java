package com.mellador.unionsdk.callback;

public interface EventListener {
    void logInfo(String tag, String msg);

    void logWarn(String tag, String msg);

    void logError(String tag, String msg);
}
