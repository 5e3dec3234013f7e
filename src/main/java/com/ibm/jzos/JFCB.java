package com.ibm.jzos;

import java.io.UnsupportedEncodingException;

/**
 * A 176-byte Job File Control Block: the dataset name (JFCBDSNM, 44 bytes at offset 0) and member
 * name (JFCBELNM, 8 bytes at offset 44) that a DD is allocated to, in the platform encoding.
 */
public class JFCB {
    private final byte[] bytes;

    public JFCB(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * @return the dataset name
     */
    public String getJfcbdsnm() {
        return getString(0, 44);
    }

    /**
     * @return the member name, or "" if there is none
     */
    public String getJfcbelnm() {
        return getString(44, 8);
    }

    private String getString(int offset, int length) {
        try {
            return new String(bytes, offset, length, ZUtil.getDefaultPlatformEncoding()).trim();
        } catch (UnsupportedEncodingException uee) {
            throw new IllegalStateException(uee);
        }
    }
}
