package com.syrafen.elelib;

interface ServiceListener {
    void onMessage(boolean isSuccess, String msg);
}
