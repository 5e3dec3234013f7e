/*
 * Stand-in for the host class com.ibm.dataaccess.ByteArrayUnmarshaller, which no registry serves:
 * only the members this project calls, done for real.
 */
package com.ibm.dataaccess;

public final class ByteArrayUnmarshaller {

    private ByteArrayUnmarshaller() {
    }

    /**
     * Read <code>numBytes</code> bytes at offset as an int, sign-extended from the top byte when
     * signExtend is set.
     */
    public static int readInt(byte[] byteArray, int offset, boolean bigEndian, int numBytes, boolean signExtend) {
        return (int) readLong(byteArray, offset, bigEndian, numBytes, signExtend);
    }

    /**
     * Read <code>numBytes</code> bytes at offset as a long, sign-extended from the top byte when
     * signExtend is set.
     */
    public static long readLong(byte[] byteArray, int offset, boolean bigEndian, int numBytes, boolean signExtend) {
        long value = 0;
        for (int i = 0; i < numBytes; i++) {
            value = (value << 8) | (byteArray[bigEndian ? offset + i : offset + numBytes - 1 - i] & 0xFF);
        }
        if (signExtend && numBytes < 8) {
            final int shift = 64 - 8 * numBytes;
            value = (value << shift) >> shift;
        }
        return value;
    }
}
