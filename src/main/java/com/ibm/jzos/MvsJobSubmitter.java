package com.ibm.jzos;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Class for submitting jobs to MVS using JCL.
 * Uses a internal reader VSAM file to do job submission.
 */
public class MvsJobSubmitter {

    /**
     * These defaults give LRECL=80, RECFM=F and CLASS=*.
     */
    public static final int DEFAULT_RDR_LRECL = 80;
    public static final boolean DEFAULT_RDR_FIXED_RECFM = true;
    public static final char DEFAULT_RDR_CLASS = '*';
    /**
     * Each symbol name must be 1 to 8 characters long.
     */
    public static final int MAX_JCL_SYMBOL_NAME_LEN = 8;

    private int rdrLrecl = DEFAULT_RDR_LRECL;
    private boolean rdrFixedRecfm = DEFAULT_RDR_FIXED_RECFM;
    private char rdrClass = DEFAULT_RDR_CLASS;
    /**
     * The DD name is non-null from allocation until close() frees it. A null internalReader means
     * closed, and rbar is filled by the close.
     */
    private String internalReaderDD = null;
    private JesVsam internalReader = null;
    private byte[] rbar = null;
    private List<String> symbolNames = null;
    /**
     * This is true only with the five-argument constructor. It selects JesSymbols allocation and
     * correlator extraction.
     */
    private boolean jesSymbolService = false;
    private String sysCorrLastJob = null;
    private String subsystem = null;
    private static final String PRIMARY_SUBSYS = JesSymbols.PRIMARY_SUBSYS;

    static {
        ZUtil.touch();
    }

    /**
     * Default constructor - opens an internal reader with DCB attributes of
     * LRECL=80, RECFM=F and CLASS=*
     * After {@link #close} is called to submit the job, the class cannot be reused.
     * However, the getJobid method can be invoked multiple times.
     *
     * @throws IOException
     */
    public MvsJobSubmitter() throws IOException {
        this.openInternalReader();
    }

    /**
     * Constuctor - opens an internal reader with the specified DCB attributes. You can
     * specify for example LRECL=60, RECFM=V and CLASS=A.
     * After {@link #close} is called to submit the job, the class cannot be reused.
     * However, the getJobid method can be invoked multiple times.
     *
     * @throws IOException
     */
    public MvsJobSubmitter(int rdrLrecl, boolean rdrIsFixedRecfm, char rdrClass) throws IOException {
        this.rdrFixedRecfm = rdrIsFixedRecfm;
        this.rdrLrecl = rdrLrecl;
        this.rdrClass = rdrClass;
        this.openInternalReader();
    }

    /**
     * Constuctor - opens an internal reader with the specified DCB attributes, JES subsystem, and
     * JES symbolic substitution.
     * <p><u>Example</u></p>
     * <p><code>
     * List<String> symbols = new ArrayList<String>();
     * symbols.add("JESBOX");
     * symbols.add("HOSTID");
     * MvsJobSubmitter job = new MvsJobSubmitter(80, true, 'A', JesSymbols.PRIMARY_SUBSYS, symbols);
     * job.write("//JOBNAME  JOB ,,MSGLEVEL=(1,1)");
     * job.write("//* SUBMITTED ON &JESBOX IN &HOSTID");
     * job.write("//STEP1    EXEC PGM=IEBGENER");
     * job.write("//SYSUT1   DD *");
     * job.write("DATA");
     * job.write("/*");
     * job.write("//SYSUT2   DD SYSOUT=*");
     * job.write("//SYSIN    DD DUMMY");
     * job.write("//SYSPRINT DD SYSOUT=*");
     * job.close();
     * String jobid = job.getJobid();
     *
     * </code></p>
     *
     * @param rdrLrecl int lrecl to be used with the output stream/writer created from the submitter
     * @param rdrIsFixedRecfm boolean indicating if the allocated dataset is fixed or not
     * @param rdrClass char representing the JES class to have this job enqueued in
     * @param subsystem JES Subsystem name to be used with JES symbolic substitution
     *        (should usually be 'JES2' or 'JES3').
     * @param symbolNames String List of JCL Symbols that are used in the JCL submitted with the job
     *
     * @throws IOException
     */
    public MvsJobSubmitter(int rdrLrecl, boolean rdrIsFixedRecfm, char rdrClass, String subsystem, List<String> symbolNames) throws IOException {
        // All names are checked before anything is allocated, so a rejected list leaves no
        // internal reader allocated.
        if (symbolNames == null) {
            throw new NullPointerException("symbolNames is null");
        }

        Iterator<String> i = symbolNames.iterator();
        while (i.hasNext()) {
            String name = i.next();
            if (name == null) {
                throw new NullPointerException("a symbol name is null");
            }
            if ((name.length() < 1) || (name.length() > MAX_JCL_SYMBOL_NAME_LEN) ) {
                throw new IllegalArgumentException("Invalid symbol name '" + name
                                                   + "'. Length of symbols submitted to a job must be between 1 and "
                                                   + MAX_JCL_SYMBOL_NAME_LEN);
            }
        }

        // Only null or "" fall back to the primary subsystem. Other values are trimmed, so " JES2
        // " becomes "JES2".
        if (subsystem != null && !subsystem.equals("")) {
            this.subsystem = subsystem.trim();
        } else {
            this.subsystem = PRIMARY_SUBSYS;
        }
        this.rdrFixedRecfm = rdrIsFixedRecfm;
        this.rdrLrecl = rdrLrecl;
        this.rdrClass = rdrClass;
        // The list is copied, so later changes to the caller's list do not affect allocation.
        this.symbolNames = new ArrayList<String>(symbolNames);
        this.jesSymbolService = true;
        this.openInternalReader();
    }

    /**
     * @return the rdrClass
     */
    public char getRdrClass() {
        return rdrClass;
    }

    /**
     * @return the rdrLrecl
     */
    public int getRdrLrecl() {
        return rdrLrecl;
    }

    /**
     * @return the rdrFixedRecfm
     */
    public boolean isRdrFixedRecfm() {
        return rdrFixedRecfm;
    }

    /**
     * Write a single line of JCL to the internal reader
     * @param line
     * @throws IOException
     */
    public void write(String line) throws IOException {
        // The line is encoded with the platform default encoding and is not padded to the record
        // length here.
        this.write(line.getBytes(ZUtil.getDefaultPlatformEncoding()));
    }

    public void write(byte[] bytes) throws IOException {
        this.write(bytes, 0, bytes.length);
    }

    public void write(byte[] bytes, int offset, int length) throws IOException {
        if (internalReader == null) {
            throw new IllegalStateException("Internal reader is not open");
        }
        internalReader.write(bytes, offset, length);
    }

    /**
     * Closes the internal reader; thus submitting the job
     *
     * @throws IOException
     */
    public void close() throws IOException {
        if (internalReader == null) {
            throw new IllegalStateException("Internal reader is not open");
        }
        try {
            try {
                rbar = internalReader.close();
            }
            finally {
                // Cleared even if close throws, so a second close() gets IllegalStateException
                // instead of retrying.
                internalReader = null;
            }
            if (jesSymbolService) {
                // Extracted right after the reader close and before the DD is freed.
                Map<String, String> symbols = JesSymbols.extract("SYS_CORR_LASTJOB"); //NON-NLS
                sysCorrLastJob = symbols.get("SYS_CORR_LASTJOB");  //NON-NLS
            }
        }
        finally {
            try {
                // Freed on both allocation paths, also when the close or the extract failed. The
                // DD name is cleared in finally even when the free fails.
                ZFile.bpxwdyn("free fi(" + this.internalReaderDD + ") msg(2)");
            }
            catch(RcException rce) {
                throw new JesVsamException(1,rce.getRc(),0,"Error freeing internal reader, BPXWDYN rc=" + rce.getRc());
            }
            finally {
                this.internalReaderDD = null;
            }
        }
    }

    /**
     * This method retrieves the jobid from the JobRecognition RBAR (response) record.
     * If the job has not been been submitted it closes the reader
     *
     * @return The MVS jobid
     *
     * @throws IOException
     */
    public String getJobid() throws IOException {
        // The first call submits the job if it has not been submitted yet. Later calls reuse rbar.
        if (this.internalReader != null) {
            this.close();
        }
        String jobid = new String(rbar,ZUtil.getDefaultPlatformEncoding()).trim();  //NON-NLS
        // An RBAR that is blank after trimming means no job was created.
        if (jobid.length() == 0) {
            throw new IOException("No job was created; jobid was not found");
        }
        return jobid;
    }

    /**
     * This method retrieves the JobCorrelator from the JobRecognition RBAR (response) record.
     * If the job has not been been submitted it closes the reader
     *
     * @return The MVS JobCorrelator
     *
     * @throws IOException
     */
    public String getJobCorrelator() throws IOException {
        if (this.internalReader != null) {
            this.close();
        }
        // Stays null unless the symbol-service constructor was used.
        return sysCorrLastJob;
    }

    private void openInternalReader() throws IOException {
        // The DD must be allocated before JesVsam can open it.
        this.allocInternalReader();
        try {
            this.internalReader = new JesVsam(this.internalReaderDD,true);
        }
        catch(RcException rce) {
            // close() cannot be called on a failed object, so the DD is freed here.
            ZFile.bpxwdyn("free fi(" + this.internalReaderDD + ") msg(2)");
            throw rce;
        }
        this.internalReader.setLrecl(rdrLrecl);
    }

    private void allocInternalReader() throws IOException {
        if (jesSymbolService) {
            try {
                this.internalReaderDD = JesSymbols.allocReader(subsystem, "" + rdrClass, rdrLrecl, !rdrFixedRecfm, symbolNames);
            }
            catch(RcException rce) {
                // RcException is passed on unchanged here, while the other path wraps it in
                // JesVsamException.
                throw rce;
            }
        }
        else {
            try {
                this.internalReaderDD = ZFile.allocDummyDDName();
                // Class '*' omits the class, so 'A' gives "sysout(A)" and '*' gives plain
                // "sysout".
                String sysoutArg = (rdrClass == '*') ? "" : "(" + rdrClass + ")";
                // With the defaults this builds alloc fi(<dd>) sysout writer(intrdr) recfm(F)
                // lrecl(80) reuse msg(2).
                String cmd =
                    "alloc fi(" + this.internalReaderDD + ") sysout" + sysoutArg //NON-NLS
                    + " writer(intrdr) recfm(" + ((this.rdrFixedRecfm) ? "F" : "V") + ")  lrecl(" + rdrLrecl + ")  reuse msg(2)";  //NON-NLS

                ZFile.bpxwdyn(cmd);
            }
            catch(RcException rce) {
                throw new JesVsamException(1,rce.getRc(),0,"Error allocating internal reader rc=" + rce.getRc());
            }
        }
    }

}
