package com.ibm.jzos;

/**
 * A Format 3 DSCB (extra extents): its key starts with the 4-byte key id X'03030303'.
 */
public class Format3DSCB extends DSCB {

    public Format3DSCB(byte[] bytes) {
        super(bytes);
    }

    /**
     * @return the key id, 0x03030303 for a Format 3 DSCB
     */
    public long getDS3KEYID() {
        return getUnsigned(0, 4);
    }
}
