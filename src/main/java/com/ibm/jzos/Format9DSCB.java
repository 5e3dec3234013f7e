package com.ibm.jzos;

/**
 * A Format 9 DSCB: its key starts with the 1-byte key id X'09'.
 */
public class Format9DSCB extends DSCB {

    public Format9DSCB(byte[] bytes) {
        super(bytes);
    }

    /**
     * @return the key id, 9 for a Format 9 DSCB
     */
    public int getDS9KEYID() {
        return (int) getUnsigned(0, 1);
    }
}
