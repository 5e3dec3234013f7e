package com.ibm.jzos;

/**
 * An internal reader (a JES VSAM interface) opened on an allocated DD. Records written to it
 * form a job that JES takes when it is closed.
 */
public class JesVsam {
    private final boolean jobRecognition;
    private long handle;
    private int lrecl = MvsJobSubmitter.DEFAULT_RDR_LRECL;

    static {
        ZUtil.touch();
    }

    /**
     * Open the internal reader allocated to the DD.
     *
     * @param ddname          the DD allocated to the internal reader
     * @param jobRecognition  true to have {@link #close()} return the job recognition RBAR
     * @throws RcException if the DD is not an internal reader
     */
    public JesVsam(String ddname, boolean jobRecognition) throws RcException {
        this.jobRecognition = jobRecognition;
        this.handle = open(ddname);
    }

    /**
     * Set the longest record that {@link #write(byte[], int, int)} accepts.
     */
    public void setLrecl(int lrecl) {
        this.lrecl = lrecl;
    }

    /**
     * Write one record.
     *
     * @throws JesVsamException if the record is longer than the LRECL
     */
    public void write(byte[] bytes, int offset, int length) throws JesVsamException {
        if (length > lrecl) {
            throw new JesVsamException(2, 8, 0, "Record length " + length + " exceeds LRECL " + lrecl); //$NON-NLS-1$ //$NON-NLS-2$
        }
        write(handle, bytes, offset, length);
    }

    /**
     * Close the internal reader, so that JES takes the job.
     *
     * @return the RBAR, which holds the job id (blank when no job was created), or null without
     *         job recognition
     */
    public byte[] close() throws RcException {
        final byte[] rbar = close(handle);
        handle = 0;
        return jobRecognition ? rbar : null;
    }

    private static native long open(String ddname) throws RcException;
    private static native void write(long handle, byte[] bytes, int offset, int length);
    private static native byte[] close(long handle) throws RcException;
}
