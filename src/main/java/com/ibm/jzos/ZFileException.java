package com.ibm.jzos;

import java.io.IOException;

/**
 * An IOException from a {@link ZFile} operation, with the file name and the C library errno.
 */
public class ZFileException extends IOException {
    private static final long serialVersionUID = 1L;

    private final int errno;

    public ZFileException(String fileName, String message, int errno) {
        super(fileName + ": " + message + " (errno=" + errno + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        this.errno = errno;
    }

    /**
     * @return the errno
     */
    public int getErrno() {
        return errno;
    }
}
