package com.syrafen.elelib;

import com.syrafen.elelib.Callback;
import com.syrafen.elelib.ServiceListener;

interface EleDelegate {
    void onData(String msg);
    void onDataback(String msg, Callback callback);
    void registerListener(ServiceListener listener);
    void unregisterListener(ServiceListener listener);
}
