/*
 * Stand-in for the host class com.ibm.dataaccess.ByteArrayMarshaller, which no registry serves:
 * only the members this project calls, done for real.
 */
package com.ibm.dataaccess;

public final class ByteArrayMarshaller {

    private ByteArrayMarshaller() {
    }

    /**
     * Store the low <code>numBytes</code> bytes of the value at offset.
     */
    public static void writeInt(int value, byte[] byteArray, int offset, boolean bigEndian, int numBytes) {
        writeLong(value, byteArray, offset, bigEndian, numBytes);
    }

    /**
     * Store the low <code>numBytes</code> bytes of the value at offset.
     */
    public static void writeLong(long value, byte[] byteArray, int offset, boolean bigEndian, int numBytes) {
        for (int i = 0; i < numBytes; i++) {
            byteArray[bigEndian ? offset + numBytes - 1 - i : offset + i] = (byte) (value >>> (8 * i));
        }
    }
}
