// Stand-in for the serial library com.bugull.okstream, which no registry serves: only what the app calls.
package com.bugull.okstream;

public class ByteUtil {
    /** The bytes as upper-case hex, one space between bytes: "01 06 00 30". */
    public static String toHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(hex.length() == 0 ? "" : " ").append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
