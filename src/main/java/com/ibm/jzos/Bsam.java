package com.ibm.jzos;

/**
 * BSAM services.
 */
public class Bsam {

    static {
        ZUtil.touch();
    }

    private Bsam() {
    }

    /**
     * Read the JFCB of an allocated DD (RDJFCB).
     *
     * @param ddname the ddname
     * @return the JFCB
     * @throws ZFileException if the DD is not allocated
     */
    public static JFCB readJFCB(String ddname) throws ZFileException {
        return new JFCB(basicReadJFCB(ddname.toUpperCase().trim()));
    }

    private static native byte[] basicReadJFCB(String ddname) throws ZFileException;
}
