package com.syrafen.elelib;

public final class R {
    private R() {
    }
}
