package com.syrafen.elelib;

interface Callback {
    void onMessage(boolean isSuccess, String msg);
}
