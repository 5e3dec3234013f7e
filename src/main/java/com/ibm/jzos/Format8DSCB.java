package com.ibm.jzos;

/**
 * A Format 8 DSCB: the 44-byte dataset name as key, then the format id at offset 44.
 */
public class Format8DSCB extends DSCB {

    public Format8DSCB(byte[] bytes) {
        super(bytes);
    }

    /**
     * @return the format id, "8" for a Format 8 DSCB
     */
    public String getDS1FMTID() {
        return getString(44, 1);
    }
}
