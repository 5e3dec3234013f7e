package com.ibm.jzos;

import java.io.IOException;

/**
 * An IOException that carries the return code of the service that failed.
 */
public class RcException extends IOException {
    private static final long serialVersionUID = 1L;

    private final int rc;

    public RcException(String message, int rc) {
        super(message);
        this.rc = rc;
    }

    /**
     * @return the return code
     */
    public int getRc() {
        return rc;
    }
}
