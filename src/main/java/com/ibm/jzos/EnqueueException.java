package com.ibm.jzos;

/**
 * Thrown by {@link Enqueue} when ISGENQ refuses a request; the return code is its reason code.
 */
public class EnqueueException extends RcException {
    private static final long serialVersionUID = 1L;

    public EnqueueException(String message, int rc) {
        super(message, rc);
    }
}
