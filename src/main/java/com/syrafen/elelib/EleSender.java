/*
 * Builds the 8- or 15-byte command frames sent to the machine. Each setter replaces the single
 * datas frame, writes CrcUtils' checksum pair into its last two placeholder bytes and returns this
 * for chaining. parse hands out that latest frame, so a setter must run first or parse returns
 * null.
 */
package com.syrafen.elelib;

import android.util.Log;

import com.bugull.okstream.ByteUtil;
import com.bugull.okstream.iocore.ISendable;
import com.google.gson.Gson;

public class EleSender implements ISendable {

    /**
     * Only the most recently built frame; parse returns this array itself, not a copy.
     */
    private byte[] datas;

    private final Gson gson = new Gson();


    public EleSender setLocationMode() {
        Log.d("xxxx", "in setMode cmd");
        datas = new byte[]{(byte) 0x01,(byte) 0x06,(byte) 0,(byte) 0x30,(byte) 0,(byte) 0x01,(byte) 0,(byte) 0};
        byte[] crc = CrcUtils.getCrcPair(datas);
        // The trailing zeros are only placeholders: getCrcPair checksums every byte before them.
        datas[datas.length - 2] = crc[0];
        datas[datas.length - 1] = crc[1];
        String dataStr = ByteUtil.toHexString(datas);
        Log.d("xxxx", dataStr);
        return this;
    }


    public EleSender setRunParams(int round, int speed, int pulse) {
        Log.d("xxxx", "in setParams cmd");

        // Each value becomes two bytes, high first; exact only for 0..65535, e.g. round 300 gives
        // 0x01 0x2C, while -1 gives 0x00 0xFF.
        byte roundHigh = (byte)(round/256);//高八位
        byte roundLow = (byte)(round%256);//低八位
        byte speedHigh = (byte)(speed/256);//高八位
        byte speedLow = (byte)(speed%256);//低八位
        byte pulseHigh = (byte)(pulse/256);//高八位
        byte pulseLow = (byte)(pulse%256);//低八位
        // Values go in frame order round, pulse, speed, unlike the parameter order; the 15-byte
        // frame still ends with two checksum bytes.
        datas = new byte[]{(byte) 0x01,(byte) 0x10,(byte) 0,(byte) 0x33,(byte) 0,(byte) 0x03,(byte) 0x06,roundHigh,roundLow,pulseHigh,pulseLow,speedHigh,speedLow,(byte) 0,(byte) 0};
        byte[] crc = CrcUtils.getCrcPair(datas);
        datas[datas.length - 2] = crc[0];
        datas[datas.length - 1] = crc[1];

        String dataStr = ByteUtil.toHexString(datas);
        Log.d("xxxx", dataStr);
        return this;
    }


    public EleSender reset() {
        Log.d("xxxx", "in reset cmd");
        datas = new byte[]{(byte) 0x01,(byte) 0x06,(byte) 0,(byte) 0x32,(byte) 0,(byte) 0x01,(byte) 0,(byte) 0};
        byte[] crc = CrcUtils.getCrcPair(datas);
        datas[datas.length - 2] = crc[0];
        datas[datas.length - 1] = crc[1];
        String dataStr = ByteUtil.toHexString(datas);
        Log.d("xxxx", dataStr);
        return this;
    }


    public EleSender setExec(int mode) {
        Log.d("xxxx", "in setExec cmd");
        byte body;
        // Mode 1 sends 1, mode -1 sends 4 and any other mode sends 2, as the low byte of the
        // value.
        if(mode==1){
            body = 1;
        }else if(mode==-1){
            body = 0x04;
        }
        else{
            body = 2;
        }
        datas = new byte[]{(byte) 0x01,(byte) 0x06,(byte) 0,(byte) 0x31,(byte) 0,body,(byte) 0,(byte) 0};
        byte[] crc = CrcUtils.getCrcPair(datas);
        datas[datas.length - 2] = crc[0];
        datas[datas.length - 1] = crc[1];

        String dataStr = ByteUtil.toHexString(datas);
        Log.d("xxxx", dataStr);
        return this;
    }


    @Override
    public byte[] parse() {
        // Called by the sending library; returns whatever the last setter built.
        return datas;
    }
}
