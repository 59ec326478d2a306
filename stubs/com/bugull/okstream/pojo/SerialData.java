// Stand-in for the serial library com.bugull.okstream, which no registry serves: only what the app calls.
package com.bugull.okstream.pojo;

public class SerialData {
    private final byte[] rawData;

    public SerialData(byte[] rawData) {
        this.rawData = rawData;
    }

    public byte[] getRawData() {
        return rawData;
    }
}
