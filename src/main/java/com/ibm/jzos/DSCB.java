package com.ibm.jzos;

import java.io.UnsupportedEncodingException;

/**
 * A 140-byte Data Set Control Block read from a volume's VTOC by OBTAIN: the 44-byte key followed
 * by the 96-byte data portion.
 */
public abstract class DSCB {
    protected final byte[] bytes;

    protected DSCB(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * @return the bytes at offset, decoded in the platform encoding
     */
    protected String getString(int offset, int length) {
        try {
            return new String(bytes, offset, length, ZUtil.getDefaultPlatformEncoding());
        } catch (UnsupportedEncodingException uee) {
            throw new IllegalStateException(uee);
        }
    }

    /**
     * @return the unsigned big-endian value of the bytes at offset
     */
    protected long getUnsigned(int offset, int length) {
        long value = 0;
        for (int i = offset; i < offset + length; i++) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }
}
