/*
 * Computes and checks the two-byte checksum of the serial frames: getCrcPair fills a frame's
 * trailing pair on send and isSuccess verifies 8-byte replies, both through getCRC.
 */
package com.syrafen.elelib;

public class CrcUtils {


    /**
     * Reflected CRC-16 (the Modbus CRC) with start value 0xFFFF and polynomial 0xA001, shifted bit
     * by bit from the low end.
     */
    private static int getCRC(byte[] data) {
        int CRC = 0x0000ffff;
        int POLYNOMIAL = 0x0000a001;
        int i, j;
        for (i = 0; i < data.length; i++) {
            CRC ^= (data[i]&0xff);
            for (j = 0; j < 8; j++) {
                if ((CRC & 0x00000001) != 0) {
                    CRC >>= 1;
                    CRC ^= POLYNOMIAL;
                } else {
                    CRC >>= 1;
                }
            }
        }
        int a = (CRC&0x000000ff)<<8;//高8位和低8位互相交换
        int b = (CRC&0x0000ff00)>>8;
        CRC=a|b;
        return CRC;
    }


    /**
     * 高八位和低八位互换得到的，这里要变回来，获取Send指令中int
     */
    private static int twoBytesToInt(byte b0, byte b1) {
        int c = (b0&0xff)<<8;//高位主要是为了防止高位为负数时
        return c+(b1&0xff);
    }

    /**
     * Null or non-8-byte input fails.
     */
    public static boolean isSuccess(byte[] inputData) {
        if (inputData == null || inputData.length != 8) {
            return false;
        }
        byte[] needDatas = new byte[6];
        System.arraycopy(inputData, 0, needDatas, 0, needDatas.length);
        return getCRC(needDatas)== twoBytesToInt(inputData[6], inputData[7]);
    }


    /**
     * Drops the last two bytes, which hold the checksum slot; input shorter than two bytes throws.
     */
    private static byte[] getCrcNeededDatas(byte[] datas) {
        byte[] re = new byte[datas.length - 2];
        System.arraycopy(datas, 0, re, 0, re.length);
        return re;
    }


    public static byte[] getCrcPair(byte[] datas) {
        byte[] needdatas = getCrcNeededDatas(datas);
        int crccode = getCRC(needdatas);
        // crccode is 0..65535, so /256 and %256 split it; after the swap the first byte is the raw
        // CRC's low byte.
        return new byte[]{(byte) (crccode / 256), (byte) (crccode % 256)};
    }
}
