package com.ibm.jzos;

/**
 * A Format 1 DSCB: the 44-byte dataset name as key, then the format id at offset 44.
 */
public class Format1DSCB extends DSCB {

    public Format1DSCB(byte[] bytes) {
        super(bytes);
    }

    /**
     * @return the format id, "1" for a Format 1 DSCB
     */
    public String getDS1FMTID() {
        return getString(44, 1);
    }
}
