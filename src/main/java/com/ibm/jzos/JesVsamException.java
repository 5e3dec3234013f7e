package com.ibm.jzos;

import java.io.IOException;

/**
 * An IOException from the internal reader ({@link JesVsam}) or its allocation.
 */
public class JesVsamException extends IOException {
    private static final long serialVersionUID = 1L;

    /**
     * @param function  the step that failed: 1 allocation or free, 2 write
     * @param rc        the return code of the failing service
     * @param reason    its reason code
     * @param message   the message
     */
    public JesVsamException(int function, int rc, int reason, String message) {
        super(message + " (function=" + function + ", rc=" + rc + ", reason=" + reason + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }
}
