package com.mellador.httplib;

public final class R {
    private R() {
    }
}
