package com.ibm.jzos;

/**
 * Byte array helpers.
 */
public class ByteUtil {

    private ByteUtil() {
    }

    /**
     * Store the low <code>length</code> bytes of <code>value</code> big-endian into
     * <code>buf</code> at <code>offset</code>.
     */
    public static void putLong(long value, byte[] buf, int offset, int length) {
        for (int i = offset + length - 1; i >= offset; i--) {
            buf[i] = (byte) value;
            value >>>= 8;
        }
    }
}
