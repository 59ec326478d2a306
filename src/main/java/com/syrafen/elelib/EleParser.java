/*
 * Splits bytes read from the serial stream into checksum-valid 8-byte frames wrapped as
 * SerialData, keeping any incomplete tail in the buffer for the next call.
 */
package com.syrafen.elelib;

import android.util.Log;

import com.bugull.okstream.iocore.IParser;
import com.bugull.okstream.pojo.SerialData;
import com.google.gson.Gson;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class EleParser implements IParser {

    private Gson gson = new Gson();
    public EleParser() {
        Log.d("yyyy","in ele creator");
    }

    @Override
    public List<SerialData> parse(ByteBuffer buffer) {
        List<SerialData> result = null;
        // The buffer arrives in write mode and is flipped for reading; the final compact returns
        // it to write mode with unread bytes moved to the front.
        buffer.flip();
        // 丢弃帧头 0x01 之前的字节
        while (buffer.hasRemaining()) {
            // After each compact and flip the position is 0, so get(0) is the next unread byte.
            if (buffer.get(0) == (byte) 0x01) {
                break;
            } else {
                buffer.get();
                buffer.compact();
                buffer.flip();
            }
        }

        while (buffer.hasRemaining()) {
            int remain = buffer.remaining();
            if (remain >= 8) {
                byte[] targetBytes = new byte[8];
                buffer.get(targetBytes);
                if(result == null){
                    result = new ArrayList<SerialData>();
                }
                // A frame failing the check is still consumed, just not added; e.g. 11 bytes with
                // one leading junk byte give one frame and leave 2 bytes.
                if (CrcUtils.isSuccess(targetBytes)) {
                    result.add(parseBuzData(targetBytes));
                }
                buffer.compact();
                buffer.flip();
            } else {
                break;
            }
        }
        buffer.compact();
        // Null when no full 8-byte frame was read.
        return result;
    }


    private SerialData parseBuzData(byte[] rawDatas) {
        return new SerialData(rawDatas);
    }

    /**
     * XOR of data[begin, end); 0 when the range is empty.
     */
    public static byte xor(byte[] data, int begin, int end) {
        byte result = 0;
        for (int i = begin; i < end; i++) {
            result = (byte) (result ^ data[i]);
        }
        return result;
    }


}
