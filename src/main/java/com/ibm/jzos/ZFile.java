package com.ibm.jzos;

import com.ibm.os390.security.PlatformThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
  * Basic z/OS file support.
  * <p>
  * This class provides access to z/OS datasets
  * via C stdio-style I/O routines.
  * <p>
  * ZFile is a basic class that corresponds loosely to C streams.
  * ZFile provides many of its methods in a Java 'sameish' manner,
  * so it is reasonably easy to use either ZFile or FileInputStream/FileOutputStream
  * classes.
  * <p>
  * The {@link #ZFile(String, String)} constructor
  * describes the accepted file names.
  */
public class ZFile implements ZFileConstants {
    private String name;
    private String options;
    private long hFileInfo; /* opaque cookie */

    private static final long MAX_UNSIGNED_INT = 0xFFFFFFFFL;
    private static final boolean IS_64_BIT;
    private static final int LOCATE_LONG_LEN;

    private String ddname;
    private String pdsName;
    private String memberName;
    private Enqueue enqMember;
    private Enqueue enqDSN;

    static {
        // ZUtil is initialised before anything else in this class is set up.
        ZUtil.touch();
        // Only a bitmode property of exactly "64" selects 8-byte locate values; anything else,
        // including no property, gives 4 bytes.
        IS_64_BIT = "64".equals(System.getProperty("com.ibm.vm.bitmode"));
        LOCATE_LONG_LEN = IS_64_BIT ? 8 : 4;
    }

    /**
     * Allocate a new, unused ddname.
     *
     * @return  The allocated ddname.
     */
    public static native String allocDummyDDName() throws RcException;

    /**
     * Call bpxwdyn() with the specified string command.
     *
     * @throws RcException    with the bpxwdyn return code.
     */
    public static void bpxwdyn(String command) throws RcException {
        try {
            basicBpxwdyn(command);
        } catch (RcException rce) {
            // The return code is decoded by range into a readable message, then logged and
            // rethrown with the same code.
            final int rc = rce.getRc();
            String errMsg;
            if (rc == 20) {
                errMsg = Messages.getString("ZFile.BpxwdynParmlist"); //$NON-NLS-1$
            } else if (rc <= -21 && rc >= -9999) {
                final int keyerr = 0 - rc - 20;
                errMsg = Messages.getString("ZFile.BpxwdynKeyword") + " " + keyerr; //$NON-NLS-1$ //$NON-NLS-2$
            } else if (rc < -10000 && rc > -10100) {
                final int msgerr = (0 - rc) % 100;
                errMsg = Messages.getString("ZFile.BpxwdynMsgproc") + msgerr; //$NON-NLS-1$
            } else {
                // Every other code is split into halves. The high half (unsigned shift, so
                // negative codes keep all 16 bits) is the error and the low half is the info. For
                // example, 0x04380002 reports 438/0x2.
                final int s99err = rc >>> 16;
                final int s99info = rc & 0xFFFF;
                errMsg = Messages.getString("ZFile.BpxwdynS99Error") + Integer.toHexString(s99err) + "/0x" + Integer.toHexString(s99info); //$NON-NLS-1$ //$NON-NLS-2$
            }
            ZUtil.logDiagnostic(4, errMsg + "; cmd=" + command); //$NON-NLS-1$
            throw new RcException(errMsg, rc);
        }
    } /* bpxwdyn() */

    /**
     * Determine whether or not the specified ddname exists.
     * @param ddname   ddname to check (a DD: prefix is ignored)
     * @return  true if the specified dd name exists
     * @throws ZFileException   if an error occurs trying to inquire the file info
     * @format dd:ddname
     * @format ddname
     */
    public static boolean ddExists(String ddname) throws ZFileException {
        // The name is upper-cased and trimmed, and everything up to the first ':' is stripped. For
        // example, "//dd:sysin " becomes "SYSIN".
        ddname = ddname.toUpperCase().trim();
        if (isDDFilename(ddname)) {
            ddname = ddname.substring(ddname.indexOf(':')+1);
        }
        // A '(' after the first character is rejected: member checks on a DD are not supported
        // here.
        if (ddname.indexOf('(') > 0) {
            throw new IllegalArgumentException(Messages.getString("ZFile.PdsExistsNotSupported")); //$NON-NLS-1$
        }
        return basicDDExists(ddname);
    } /* ddExists() */

    /**
     * Determine whether or the dataset (or member) exists.
     * @param dsn   data set name plus optional member name contained in parenthesis
     * @return  true if the specified data set exists.
     * @throws  ZFileException   if an error occurs trying to inquire the file info
     * @format  dataset-name
     * @format  //dataset-name
     * @format  'dataset-name'
     * @format  //'dataset-name'
     */
    public static boolean dsExists(String dsn) throws ZFileException {
        String fqdsn = getFullyQualifiedDSN(dsn);
        String[] dsnAndMember = splitDsnAndMember(fqdsn);
        String dsnWithoutMember = dsnAndMember[0];
        String member = dsnAndMember[1];

        // Without a member, the name exists if LOCATE reports at least one volume. A LOCATE
        // failure means it does not exist.
        if (member == null) {
            try {
                DatasetVolumeList dsvl = new DatasetVolumeList();
                locateDSN(dsn, dsvl);
                return dsvl.getTotalVolumesCount() > 0;
            } catch (RcException rce) {
                return false;
            }
        }

        char memfirst = member.charAt(0);
        // A name with a '+' generation never counts as existing, and no lookup is made.
        if (memfirst == '+') {  //GDG member
            return false;
        } else if (memfirst == '0' || memfirst == '-') {
            try {
                DatasetVolumeList dsvl = new DatasetVolumeList();
                locateDSN(dsn, dsvl);
                return dsvl.getTotalVolumesCount() > 0;
            } catch (RcException rce) {
                return false;
            }
        } else {
            // A real member is looked up in the PDS directory of the unprefixed dataset name.
            dsnWithoutMember = getSlashSlashQuotedDSN(dsnWithoutMember, true);
            PdsDirectory pdsDir = null;
            try {
                pdsDir = new PdsDirectory(dsnWithoutMember);
                PdsDirectory.Iterator iterator = (PdsDirectory.Iterator) pdsDir.iterator();
                return iterator.find(member) != null;
            } catch (ZFileException zfe) {
                // These two errnos mean the dataset or member is absent, so they return false;
                // other ZFileExceptions propagate.
                if (zfe.getErrno() == 129 || zfe.getErrno() == 0x31) {
                    return false;
                }
                throw zfe;
            } catch (Exception rte) {
                // Any non-ZFileException failure is rewrapped with errno -1.
                throw new ZFileException(dsnWithoutMember, rte.getMessage(), -1);
            } finally {
                // The directory is always closed, and a close error is ignored so it cannot
                // replace the result.
                if (pdsDir != null) {
                    try {
                        pdsDir.close();
                    } catch (IOException ioe) {
                    }
                }
            }
        }
    }

    /**
     * Determine whether the named ddname or dataset (or member) exists.
     * <p>
     * A DD name without a member is checked with {@link #ddExists(String)};
     * a name starting with "//" (but not "///") is checked with
     * {@link #dsExists(String)}.  Any other name is rejected.
     * @param filename
     * @return true is the specific file name exists.
     * @throws ZFileException if the file name is not valid
     * @format dd:ddname
     * @format //dd:ddname
     * @format //dataset-name
     * @format //'dataset-name'
     */
    public static boolean exists(String filename) throws ZFileException {
        final String upperFilename = filename.toUpperCase().trim();

        /* check for ddname parm */
        if (isDDFilename(upperFilename)
                && upperFilename.indexOf('(') < 0) {
            return ddExists(upperFilename);
        }

        // The dataset test uses the name as given, not the trimmed and upper-cased copy.
        if (filename.startsWith("//") && !filename.startsWith("///")) { //$NON-NLS-1$ //$NON-NLS-2$
            return dsExists(filename);
        }

        throw new ZFileException(filename, Messages.getString("ZFile.InvalidFilename"), 0); //$NON-NLS-1$
    }

    /* ********************************* public statics - string manip ********************* */

    /**
     * Convert the specified DSN to a fully qualified
     * dataset name (DATA.SET.NAME).
     * <p>
     * The name is upper-cased and a leading "//" is removed.
     * DD: and &amp; names are returned unchanged (a leading "*" before
     * DD: is removed).  If the DSN is enclosed in quotes (apostrophes),
     * the quotes are removed.  Otherwise the default HLQ - the current
     * TSO prefix, or else the current user ID - is used as the prefix.
     *
     * @param dsn the DSN which is to be examined.
     * @throws NullPointerException if <tt>dsn</tt> is <tt>null</tt>.
     */
    public static String getFullyQualifiedDSN(String dsn) {
        return getFullyQualifiedDSN(dsn, false);
    }

    /**
     * Convert the specified DSN to a fully qualified dataset name
     * (DATA.SET.NAME).
     * <p>
     * This version allows you to specify that the incoming
     * string is a fully qualified dataset name, and therefore
     * no prefix name should be added.  This is useful for
     * processing lists of dataset names that may or may not
     * be fully qualified.
     *
     * @param dsn         the DSN which is to be examined.
     * @param isFullyQualified
     *                    true if no prefix should be added under
     *                    any circumstances (i.e., the DSN has
     *                    been determined to be fully qualified).
     *                    Quotes are still removed if present.
     * @throws NullPointerException if <tt>dsn</tt> is <tt>null</tt>.
     */
    public static String getFullyQualifiedDSN(String dsn, boolean isFullyQualified) {
        if (dsn == null) {
            throw new NullPointerException(Messages.getString("ZFile.NullDatasetName")); //$NON-NLS-1$
        }
        // The name is always upper-cased and trimmed first, so the result is upper case.
        dsn = dsn.toUpperCase().trim();

        if (dsn.startsWith("//")) {
            dsn = dsn.substring(2);
        }

        if (dsn.startsWith("*DD:")) {
            dsn = dsn.substring(1);
        } else if (dsn.startsWith("DD:") || dsn.startsWith("&")) {
            // DD: and & names are left unchanged
        } else {
            // remove the quotes, or add the default prefix
            if (dsn.charAt(0) == '\'') {
                // A closing quote is removed only if present. For example, "'A.B'" and "'A.B" both
                // give "A.B".
                int len = dsn.length();
                if (dsn.charAt(len-1) == '\'') {
                    --len;
                }
                dsn = dsn.substring(1, len);
            } else {
                // The prefix is added only to unquoted names, and only when a non-empty HLQ is
                // found. For example, "a.b" with HLQ USER gives "USER.A.B".
                if (!isFullyQualified) {
                    final String hlq = getDefaultHLQ();
                    if (hlq != null && hlq.length() > 0) {
                        dsn = hlq + "." + dsn; //$NON-NLS-1$
                    }
                }
            }
        }
        return dsn;
    } /* getFullyQualifiedDSN() */

    /**
     * Convert the incoming dataset name to
     * JCL form enclosed by slashes and quotes:
     * (//'DATA.SET.NAME' or //DD:DDNAME)
     * @param dsn
     * @return the fully qualified, preceded by two slashes and optionally quoted dataset name
     */
    public static String getSlashSlashQuotedDSN(String dsn) {
        return getSlashSlashQuotedDSN(dsn, false);
    }

    /**
     * Convert the incoming dataset name to
     * JCL form enclosed by slashes and quotes:
     * (//'DATA.SET.NAME' or //DD:DDNAME)
     * @param dsn
     * @param isFullyQualified
     *               true if the specified dataset name should be treated as
     *               always fully qualified and is never put through the transformation
     *               process for prefixing.  Note that quotes are still removed.
     * @return the fully qualified, preceded by two slashes and optionally quoted dataset name
     */
    public static String getSlashSlashQuotedDSN(String dsn, boolean isFullyQualified) {
        final String fqdsn = getFullyQualifiedDSN(dsn, isFullyQualified);
        // DD and '&' names get "//" only; all others are quoted. For example, "a.b" gives
        // //'USER.A.B' and "dd:in" gives //DD:IN.
        if (fqdsn.startsWith("DD:") || fqdsn.startsWith("&")) { //$NON-NLS-1$ //$NON-NLS-2$
            return "//" + fqdsn; //$NON-NLS-1$
        }
        return "//'" + fqdsn + '\''; //$NON-NLS-1$
    }

    /*
     * <p>Determine the default HLQ.
     * <p>Uses the TSO prefix if available, otherwise,
     * the current userid.
     */
    public static String getDefaultHLQ() {
        // An empty TSO prefix counts as absent, and the user name is used instead.
        final String tsoPrefix = ZUtil.getCurrentTsoPrefix();
        if (tsoPrefix != null && tsoPrefix.length() > 0) {
            return tsoPrefix;
        } else {
            return PlatformThread.getUserName();
        }
    } /* getDefaultHLQ() */

    /**
     * Open a z/OS dataset.
     * <p>
     * The name must start with "//" (but not "///"), for example
     * //DD:ddname, //'DATA.SET.NAME', //'DATA.SET.NAME(MEMBER)'
     * or //NAME (prefixed with the default HLQ).
     *
     * @param  name      the file name
     * @param  options   the options passed onto fopen()
     * @throws ZFileException
     * @see #getFullyQualifiedDSN(String, boolean)
     */
    public ZFile(String name, String options) throws ZFileException {
        checkSecurityManager(name, options);
        doZFileOpen(name, options);
    }

    /**
     * Open a z/OS dataset with shared allocation and enqueue support.
     * <p>
     *   This is the
     *   same as ZFile(name, options) plus support for shared
     *   allocation and enqueues.
     *
     * @param  name      the file name
     * @param  options   the options passed onto fopen()
     * @param  shrOpts  0 = No enq or shared alloc (same as ZFile(name, options))
     *                  1 = dataset shared alloc
     *                  3 = shared alloc of the PDS plus SPFEDIT enqueues on
     *                      the member and the PDS (write modes only)
     *
     * @throws ZFileException
     */
    public ZFile(String name, String options, int shrOpts)
            throws ZFileException, RcException, EnqueueException {
        checkSecurityManager(name, options);
        final String fqdsn = getFullyQualifiedDSN(name);
        // Any nonzero shrOpts on a DD name is only logged; the file is then opened directly with
        // no allocation or enqueue.
        if (shrOpts == 0) {
            // do nothing, same as the normal constructor
        } else if (isDDFilename(name)) {
            ZUtil.logDiagnostic(3, Messages.getString("ZFile.DDNameNotSupported") + " "+name); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (shrOpts == 1) {
            doAllocShr(fqdsn);
        } else if (shrOpts == 3) {
            // Read modes with shrOpts 3 get only a shared allocation of the whole name. Write
            // modes need an existing PDS member; otherwise this only logs and allocates nothing.
            if (isWriteMode(options)) {
                splitExistingPdsAndMember(fqdsn);
                if (pdsName != null && memberName != null) {
                    // The order is allocate, then member enqueue, then dataset enqueue. If any
                    // step fails, everything obtained so far is undone and the original error is
                    // rethrown; a cleanup error is dropped so it cannot hide it.
                    try {
                        doAllocShr(pdsName);
                        doEnqMember();
                        doEnqDSN();
                    } catch (RcException rce) {
                        try {
                            doDeqAndUnalloc();
                        } catch (Throwable t1) {}
                        throw rce;
                    }
                } else {
                    ZUtil.logDiagnostic(3, Messages.getString("ZFile.InvalidPdsEnqOption") + " " + fqdsn); //$NON-NLS-1$ //$NON-NLS-2$
                }
            } else {
                ZUtil.logDiagnostic(4, Messages.getString("ZFile.InvalidPdsEnqOption") + " " + fqdsn); //$NON-NLS-1$ //$NON-NLS-2$
                doAllocShr(fqdsn);
            }
        } else {
            ZUtil.logDiagnostic(3, Messages.getString("ZFile.InvalidFlags") + " 0x" + Integer.toHexString(shrOpts)); //$NON-NLS-1$ //$NON-NLS-2$
        }

        /* THE REAL OPEN DONE HERE */
        doZFileOpen(name, options);
    } /* ZFile(name, options, shrOpts) */

    /**
     * Open the file, through the allocated ddname if there is one.
     */
    private void doZFileOpen(String name, String options) throws ZFileException  {
        this.name = name;
        this.options = options;
        // After a shared allocation the open goes through the allocated DD, with the member
        // appended when one was split off. For example, it opens //DD:<ddname>(MEM). The name
        // field keeps the caller's name.
        if (ddname != null) {
            name = "//DD:" + ddname; //$NON-NLS-1$
            if (memberName != null) {
                name += "(" + memberName + ")"; //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        try {
            this.hFileInfo = fopen(name, options);
        } catch (ZFileException zfe) {
            try {
                doDeqAndUnalloc();
            } catch (RcException rce) {
                ZUtil.logDiagnostic(1, Messages.getString("ZFile.ErrorDeqAfterOpenFailure") + " - " + rce.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
            }
            throw zfe;
        }
    } /* doZFileOpen() */

    private ZFile() throws ZFileException {
    }

    static ZFile usingStderr() throws ZFileException {
        // This instance holds no allocation or enqueue, and its name is not a dataset name, so the
        // name check in checkSecurityManager() is never applied to it.
        ZFile stderr = new ZFile();
        stderr.name = "stderr"; //$NON-NLS-1$
        stderr.options = "w"; //$NON-NLS-1$
        stderr.hFileInfo = stderr.openStderr();
        return stderr;
    } /* usingStderr() */

    /* ******************************** getters and setters ********************** */

    /**
     * @return  the blocksize
     * @throws ZFileException if the native call fails
     */
    public int getBlksize() throws ZFileException {
        return getBlksize(getHFileInfo());
    } /* getBlksize() */

    /**
     * Return the file size in bytes, as reported by the native layer.
     * @throws ZFileException if the native call fails
     */
    public long getByteCount() throws ZFileException {
        return getByteCount(getHFileInfo());
    } /* getByteCount() */

    /**
     * Return the data set organization.
     * @return The dataset organization value from the native layer.
     * @throws ZFileException if the native call fails
     */
    public int getDsorg() throws ZFileException {
        return getDsorg(getHFileInfo());
    } /* getDsorg() */

    /**
     * Return the current position indicator
     * @return the current position.
     * @throws ZFileException The fgetpos() call threw an errno
     */
    public byte[] getPos() throws ZFileException {
        return fgetpos(getHFileInfo());
    }

    /**
     * @throws ZFileException
     * @return the actual dataset/file name if known.  This may differ from
     *       the file name specified in the constructor, e.g. when just the
     *       ddname was specified.
     */
    public String getActualFilename() throws ZFileException {
        return getActualFilename(getHFileInfo());
    } /* getActualFilename() */

    /**
     * @return The filename passed to the constructor.
     */
    public String getFilename() {
        return name;
    }

    /**
     * @return The options passed to the constructor or to reopen().
     */
    public String getOptions() {
        return options;
    }

    /**
     * @throws ZFileException
     * @return The actual open mode.
     */
    public int getOpenMode() throws ZFileException {
        return getOpenMode(getHFileInfo());
    }

    /**
     * @throws ZFileException
     * @return a bit mask of the open mode flags.
     */
    public int getModeFlags() throws ZFileException {
        return getModeFlags(getHFileInfo());
    }

    /**
     * @throws ZFileException
     * @return the device type of the file.
     */
    public int getDevice() throws ZFileException {
        return getDevice(getHFileInfo());
    }

    /**
     * Return a ZFile wrapped in java.io.InputStream support.
     * <p>
     * The files must be open for reading, and
     * the main file methods are wrapped to produce an
     * InputStream.  Mark/reset are not implemented.
     */
    public InputStream getInputStream() {
        // Any mode starting with "r", including "r+", is accepted.
        if (getOptions() == null || !getOptions().startsWith("r")) { //$NON-NLS-1$
            throw new IllegalStateException("File was not opened in read mode"); //$NON-NLS-1$
        }
        return new InputStream() {
            public void close() throws IOException {
                ZFile.this.close();
            }
            public int read() throws IOException {
                byte[] buf = new byte[1];
                int nRead = ZFile.this.read(buf);
                // A negative count is passed through as end of stream; otherwise the byte is
                // returned as 0..255, as InputStream requires.
                if (nRead < 0) {
                    return nRead;
                }
                return buf[0] & 0xFF;
            }
            public int read(byte[] buf, int off, int len) throws IOException {
                return ZFile.this.read(buf, off, len);
            }
            public int read(byte[] buf) throws IOException {
                return  ZFile.this.read(buf);
            }
        };
    }

    /**
     * @throws ZFileException
     * @return the logical record length.
     */
    public int getLrecl() throws ZFileException {
        return getLrecl(getHFileInfo());
    }

    /**
     * Return a ZFile wrapped in java.io.OutputStream support.
     * <p>
     * The files must be open for writing, and
     * the main file methods are wrapped to produce an
     * OutputStream.
     */
    public OutputStream getOutputStream() {
        if (!isWriteMode(getOptions())) {
            throw new IllegalStateException("File was not opened in write mode"); //$NON-NLS-1$
        }
        return new OutputStream() {
            public void close() throws IOException {
                ZFile.this.close();
            }
            public void flush() throws IOException {
                ZFile.this.flush();
            }
            public void write(int b) throws IOException {
                byte[] buf = new byte[1];
                // Only the low 8 bits of b are written.
                buf[0] = (byte) b;
                ZFile.this.write(buf);
            }
            public void write(byte[] b, int off, int len) throws IOException {
                ZFile.this.write(b, off, len);
            }
            public void write(byte[] b) throws IOException {
                ZFile.this.write(b);
            }

        };
    } // getOutputStream

    /**
     * @return recfm such as 'FB', 'VB', 'VBS', 'FBA', or "" if unknown
     * @throws ZFileException if getRecfmBits threw error
     */
    public String getRecfm( ) throws ZFileException {
        int recfm = getRecfmBits();
        final StringBuffer sb = new StringBuffer(4);
        // Only one of F, V or U is reported, checked in that order, and without one of them the
        // result is "". The B, S, M and A modifiers follow. For example, bits 0x01|0x08 give "FB"
        // and 0x02|0x08|0x10 give "VBS".
        if ((recfm & RECFM_F) != 0) {
            sb.append("F"); //$NON-NLS-1$
         } else if ((recfm & RECFM_V) != 0) {
             sb.append("V"); //$NON-NLS-1$
         } else if ((recfm & RECFM_U) != 0) {
             sb.append("U"); //$NON-NLS-1$
         } else {
             return ""; //$NON-NLS-1$
         }
        if ((recfm & RECFM_B) != 0) {
            sb.append("B"); //$NON-NLS-1$
        }
        if ((recfm & RECFM_S) != 0) {
            sb.append("S"); //$NON-NLS-1$
        }
        if ((recfm & RECFM_M) != 0) {
            sb.append("M"); //$NON-NLS-1$
        }
        if ((recfm & RECFM_A) != 0) {
            sb.append("A"); //$NON-NLS-1$
        }

        return sb.toString();
    } // getRecfm

    /**
     * @throws ZFileException
     * @return  the mask of RECFM bits (F, V, U, B, S, M, A)
     */
    public int getRecfmBits() throws ZFileException {
        return getRecfm(getHFileInfo());
    }

    /**
     * @return the record count.
     * @throws ZFileException if getRecordCount threw error
     */
    public long getRecordCount() throws ZFileException {
        return getRecordCount(getHFileInfo());
    }

    /**
     * @return the VSAM key length
     * @throws ZFileException if getVsamKeyLength threw error
     */
    public int getVsamKeyLength() throws ZFileException {
        return getVsamKeyLength(getHFileInfo());
    }

    /**
     * @return the VSAM type.
     * @throws ZFileException if getVsamType threw error
     */
    public int getVsamType() throws ZFileException {
        return getVsamType(getHFileInfo());
    }

    /**
     * Returns the current VSAM RBA.
     * @throws ZFileException if getVsamRBA threw an error.
     */
    public long getVsamRBA() throws ZFileException {
        return getVsamRBA(getHFileInfo());
    }



    /* ************************** public instance method ************************ */

    /**
     * Close the z/OS dataset and release any enqueues and allocation.
     * @exception ZFileException  if threw by <b>fclose</b>
     *
     */
    public synchronized void close() throws ZFileException, RcException {
        // fclose runs only while a handle is held, so a second close() still releases anything
        // left and does not throw.
        try {
            if (hFileInfo != 0)
                fclose(getHFileInfo());
            doDeqAndUnalloc();
        } catch (ZFileException zfe) {
            try {
                doDeqAndUnalloc();
            } catch (RcException rce) {
                ZUtil.logDiagnostic(1, Messages.getString("ZFile.ErrorDeqAfterCloseFailure") + " - " + rce.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
            }
            throw zfe;
        } finally {
            // The handle is cleared even when fclose fails, so later calls fail in getHFileInfo()
            // rather than reuse a closed stream.
            hFileInfo = 0;
        }
    } /* close */

    /**
     * Cleans up enq/deq/unalloc.
     */
    public synchronized void doDeqAndUnalloc() throws RcException {
        // The dataset enqueue is released before the member enqueue, the reverse of the order they
        // were obtained. Both are always attempted, and the dataset error is reported ahead of the
        // member error. The allocation is freed in every case.
        try {
            RcException rc1 = null;
            RcException rc2 = null;

            try {
                doReleaseEnqDSN();
            } catch (RcException rce) {
                rc1 = rce;
            }

            try {
                doReleaseEnqMem();
            } catch (RcException rce) {
                rc2 = rce;
            }

            if (rc1 != null) {
                throw rc1;
            } else if (rc2 != null) {
                throw rc2;
            }
        } finally {
            doUnallocShr();
        }
    }

    /**
     * Cleans up enq mem.
     */
    private void doReleaseEnqMem() throws RcException {
        if (enqMember != null) {
            try {
                enqMember.release();
                ZUtil.logDiagnostic(5, "ZFile: Released ENQ (MEMBER) on \"" + enqMember.getRName() + "\""); //$NON-NLS-1$ //$NON-NLS-2$
            } finally {
                // The field is cleared even if release throws, so a failed release is never
                // retried.
                enqMember = null;
            }
        }
    } /* doReleaseEnqMem() */

    /**
     * Cleans up enq dsn.
     */
    private void doReleaseEnqDSN() throws RcException {
        if (enqDSN != null) {
            try {
                enqDSN.release();
                ZUtil.logDiagnostic(5, "ZFile: Released ENQ (PDS DSN) on \"" + enqDSN.getRName() + "\""); //$NON-NLS-1$ //$NON-NLS-2$
            } finally {
                // The field is cleared even if release throws, so a failed release is never
                // retried.
                enqDSN = null;
            }
        }
    } /* doReleaseEnqDSN() */

    /**
     * Flush the stream.
     * @exception ZFileException  if threw by <b>fflush</b>
     */
    public void flush() throws ZFileException  {
        fflush(getHFileInfo());
    }

    /**
     * Position the next read/write to the specified record number or RBA.
     * @param recordNumberOrRBA the record number or RBA, a 32 bit unsigned value.
     * @param mode  the locate options.
     * @return the result of <b>flocate</b>.
     * @exception ZFileException  if threw by <b>flocate</b>
     * @exception IllegalArgumentException if the value is not a 32 bit unsigned value
     */
    public boolean locate(long recordNumberOrRBA, int mode) throws ZFileException {
        // Only 0..0xFFFFFFFF is accepted. The value is written into 4 or 8 bytes depending on the
        // VM bitmode, so 5 on a 31-bit VM becomes a 4-byte key.
        if (recordNumberOrRBA < 0 || recordNumberOrRBA > MAX_UNSIGNED_INT) {
            throw new IllegalArgumentException(Messages.getString("ZFile.InvalidUnsignedInt")); //$NON-NLS-1$
        }
        final byte[] bytes = new byte[LOCATE_LONG_LEN];
        ByteUtil.putLong(recordNumberOrRBA, bytes, 0, LOCATE_LONG_LEN);
        return locate(bytes, 0, LOCATE_LONG_LEN, mode);
    }

    /**
     * Position the next read/write to the specified record key or RBA.
     * @param key  the buffer that holds the locate key.
     * @param mode  the locate options.
     * @return the result of <b>flocate</b>.
     * @exception ZFileException  if threw by <b>flocate</b>
     */
    public boolean locate(byte[] key, int mode) throws ZFileException {
        return flocate(getHFileInfo(), key, 0, key.length, mode);
    }

    /**
     * Position the next read/write to the specified record key or RBA.
     * @param key  the buffer that holds the locate key.
     * @param offset  offset into byte array where the key begins
     * @param length  length of the key in the specified byte array
     * @param mode  the locate options.
     * @return the result of <b>flocate</b>.
     * @exception ZFileException  if threw by <b>flocate</b>
     */
    public boolean locate(byte[] key, int offset, int length, int mode) throws ZFileException {
        return flocate(getHFileInfo(), key, offset, length, mode);
    }

    /**
     * Position the next read/write to the specified record number or RBA.
     * <p><b>Note:</b>
     * the file should be separately locked - this method
     * does not lock the file.
     * @param recordNumberOrRBA the record number or RBA, a 32 bit unsigned value.
     * @param mode  the locate options.
     * @return the result of <b>flocateUnlocked</b>.
     * @exception ZFileException  if threw by <b>flocateUnlocked</b>
     * @exception IllegalArgumentException if the value is not a 32 bit unsigned value
     */
    public boolean locate_unlocked(long recordNumberOrRBA, int mode) throws ZFileException {
        // Only 0..0xFFFFFFFF is accepted. The value is written into 4 or 8 bytes depending on the
        // VM bitmode, so 5 on a 31-bit VM becomes a 4-byte key.
        if (recordNumberOrRBA < 0 || recordNumberOrRBA > MAX_UNSIGNED_INT) {
            throw new IllegalArgumentException(Messages.getString("ZFile.InvalidUnsignedInt")); //$NON-NLS-1$
        }
        final byte[] bytes = new byte[LOCATE_LONG_LEN];
        ByteUtil.putLong(recordNumberOrRBA, bytes, 0, LOCATE_LONG_LEN);
        return locate_unlocked(bytes, 0, LOCATE_LONG_LEN, mode);
    }

    /**
     * Position the next read/write to the specified record key or RBA.
     * <p><b>Note:</b>
     * the file should be separately locked - this method
     * does not lock the file.
     * @param key  the buffer that holds the locate key.
     * @param mode  the locate options.
     * @return the result of <b>flocateUnlocked</b>.
     * @exception ZFileException  if threw by <b>flocateUnlocked</b>
     */
    public boolean locate_unlocked(byte[] key, int mode) throws ZFileException {
        return flocateUnlocked(getHFileInfo(), key, 0, key.length, mode);
    }

    /**
     * Position the next read/write to the specified record key or RBA.
     * <p><b>Note:</b>
     * the file should be separately locked - this method
     * does not lock the file.
     * @param key  the buffer that holds the locate key.
     * @param offset offset into the byte array of the start of the key.
     * @param length length of the key in the byte array after offset.
     * @param mode  the locate options.
     * @return the result of <b>flocateUnlocked</b>.
     * @exception ZFileException  if threw by <b>flocateUnlocked</b>
     */
    public boolean locate_unlocked(byte[] key, int offset, int length, int mode) throws ZFileException {
        return flocateUnlocked(getHFileInfo(), key, offset, length, mode);
    }

    /**
     * Return an array of the volume serials on which the
     * data set resides, as found by LOCATE.
     * @param dsn a datasetname or dataset name(membername)
     * @return the volume serials
     * @throws RcException
     */
    public static String[] locateDSN(String dsn) throws RcException {
        DatasetVolumeList dsvl = new DatasetVolumeList();
        locateDSN(dsn, dsvl);
        return dsvl.getVolumes();
    } /* locateDSN() */

    /**
     * LOCATE the specified dsn and populate the provided
     * dsvl with the results.
     * @param dsn   the dsn to LOCATE.
     * @param dsvl  the DatasetVolumeList to populate with the results.
     */
    public static void locateDSN(String dsn, DatasetVolumeList dsvl) throws RcException {
        // Relative names are prefixed with the default HLQ before LOCATE, and the results are
        // written into dsvl's buffer.
        final String fqdsn = getFullyQualifiedDSN(dsn);
        basicLocateDSN(fqdsn, dsvl.getBytes());
    } /* locateDSN() */

    private static native void basicLocateDSN(String fqdsn, byte[] volumeBytes);

    /**
     * Create a named pipe (FIFO special file).
     * An error will be thrown if the SecurityManager is used and does not have write access to the path being created.
     *
     * @param path the FIFO to create
     * @param mode the permissions for the file.
     * @throws ZFileException if unable to create the FIFO
     */
    public static void makeFifo(String path, int mode) throws ZFileException {
        SecurityManager security = System.getSecurityManager();
        if (security !=null) {
            // The write check is on the path as given, not on a /DATASET/ permission path.
            security.checkWrite(path);
        }
        basicMakeFifo(path, mode);
    } /* makeFifo() */

    /** basic native makeFifo() method */
    private static native void basicMakeFifo(String path, int mode) throws ZFileException;

    /**
     * Returns the first Format1DSCB for the DSN or null if not found.
     * @param dsn   the dataset name
     * @param volume   the volume serial
     * @return  a Format1DSCB if one exists, otherwise, null.
     * @throws RcException
     */
    public static Format1DSCB obtainDSN(String dsn, String volume)
            throws RcException {
        final DSCB[] dscbs = readDSCBChain(dsn, volume);
        // The result is null when no DSCBs come back or the first is not Format 1, for example
        // when it is a Format 8.
        if (dscbs.length == 0 || !(dscbs[0] instanceof Format1DSCB)) {
            return null;
        }
        return (Format1DSCB) dscbs[0];
    }

    /**
     * Returns the DSCBs for the dataset on the specified volume.
     * Each entry is a Format1DSCB, Format3DSCB, Format8DSCB or Format9DSCB.
     * @param dsn
     * @param volume
     * @return  the DSCB array; length<b>==0</b> if no DSCBs were returned
     * @throws RcException
     * @throws IllegalStateException if the DSCB buffer has a bad length
     *         or a DSCB is not recognized
     */
    public static DSCB[] readDSCBChain(String dsn, String volume)
            throws RcException {
         final int DSCB_LEN = 140;
         final String fqdsn = getFullyQualifiedDSN(dsn);
         final byte[] dscb_buffer = basicObtainDSN(fqdsn, volume.toUpperCase());

         // An empty buffer means no DSCBs, which is not an error.
         if (dscb_buffer.length == 0) {
             return new DSCB[0];
         }
         if (dscb_buffer == null || dscb_buffer.length < DSCB_LEN) {
             throw new IllegalStateException(Messages.getString("ZFile.BadDscbBufferLength")); //$NON-NLS-1$
         }

         // DSCBs are 140 bytes each, and any bytes past the last whole multiple are not examined.
         // For example, a 280-byte buffer gives 2 DSCBs.
         final int numDscbs = dscb_buffer.length/DSCB_LEN;
         final DSCB[] dscbs = new DSCB[numDscbs];

         for (int i = 0; i < numDscbs; ++i) {
                 byte[] bytes = new byte[DSCB_LEN];
                 System.arraycopy(dscb_buffer, DSCB_LEN*i, bytes, 0, DSCB_LEN);
                 // Each 140-byte block is tried as Format 1 (id "1"), then Format 3 (key id
                 // 0x03030303), then Format 8 (id "8"), then Format 9 (key id 9). The first match
                 // wins, and a block matching none aborts the whole chain.
                 Format1DSCB f1Dscb = new Format1DSCB(bytes);
                 if (f1Dscb.getDS1FMTID().equals("1")) { //$NON-NLS-1$
                 dscbs[i] = f1Dscb;
             } else {
                 Format3DSCB f3Dscb = new Format3DSCB(bytes);
                 if (f3Dscb.getDS3KEYID() == 0x03030303L) {
                         dscbs[i] = f3Dscb;
                 } else {
                     Format8DSCB f8Dscb = new Format8DSCB(bytes);
                     if (f8Dscb.getDS1FMTID().equals("8")) { //$NON-NLS-1$
                         dscbs[i] = f8Dscb;
                     } else {
                         // not Format8, try Format9
                         Format9DSCB f9Dscb = new Format9DSCB(bytes);
                         if (f9Dscb.getDS9KEYID() == 9) {
                             dscbs[i] = f9Dscb;
                         } else {
                             throw new IllegalStateException(Messages.getString("ZFile.UnrecognizedDscb")); //$NON-NLS-1$
                         }
                     }
                 }
             }
         }
         return dscbs;
    } /* readDSCBChain() */

    /**
     * Returns the JFCB for the specified ddname.
     * @param ddname the ddname to inquire
     * @return the JFCB structure
     */
    public static JFCB readJFCB(String ddname) throws ZFileException {
        return Bsam.readJFCB(ddname);
    }

    /**
     * Used to implement the readDSCBChain() method in ZFile
     * @return blocked DSCBs, or an empty array if none were returned
     */
    private static native byte[] basicObtainDSN(String fqdsn, String volume);

    /**
     * Read a buffer of data from the z/OS dataset.
     * @param  buf       input
     * @return bytesRead
     * @exception ZFileException  if threw by <b>fread</b>
     */
    public int read(byte[] buf) throws ZFileException  {
        return fread(getHFileInfo(), buf, 0, buf.length);
    }

    /**
     * Read a buffer of data from the z/OS dataset.
     * <p><b>Note:</b>
     * the file should be separately locked - this method
     * does not lock the file.
     * @param  buf       input
     * @return bytesRead
     * @exception ZFileException  if threw by <b>freadUnlocked</b>
     */
    public int read_unlocked(byte[] buf) throws ZFileException  {
        return freadUnlocked(getHFileInfo(), buf, 0, buf.length);
    }

    /**
     * Read a buffer of data from the z/OS dataset.
     * <p><b>Note:</b>
     * the file should be separately locked - this method
     * does not lock the file.
     * @param  buf       input
     * @param  offset offset into buffer to place data
     * @param  len   max number bytes to transfer.
     * @return bytesRead
     * @exception ZFileException  if threw by <b>freadUnlocked</b>
     */
    public int read_unlocked(byte[] buf, int offset, int len) throws ZFileException  {
        return freadUnlocked(getHFileInfo(), buf, offset, len);
    }

    /**
     * Read a buffer of data from the z/OS dataset.
     * @param  buf       input
     * @param  offset offset into buffer to place data
     * @param  len   max number bytes to transfer.
     * @return bytesRead
     * @exception ZFileException  if threw by <b>fread</b>
     */
    public int read(byte[] buf, int offset, int len) throws ZFileException  {
        return fread(getHFileInfo(), buf, offset, len);
    }

    /**
     * Hook for internal performance testing of jni/nop routine
     */
    protected int readNop(byte[] buf) throws ZFileException {
        return freadNop(getHFileInfo(), buf, 0, buf.length);
    }

    /**
     * Hook for internal performance testing of read without jni routine
     */
    protected int readNoJni(byte[] buf) throws ZFileException {
        return buf.length;
    }

    /**
     * freopen() the stream with new options.
     * @param options  the options passed onto freopen()
     * @exception ZFileException  if threw by <b>freopen</b>
     */
    public void reopen(String options) throws ZFileException {
        freopen(getHFileInfo(), options);
        // The options are recorded only after freopen succeeds, so a failed reopen leaves
        // getOptions() unchanged.
        this.options = options;
    }

    /**
     * Remove a dataset.
     *
     * @param  fileName  name of the file.
     * @throws ZFileException
     */
    public static void remove(String fileName) throws ZFileException {
        checkSecurityManager(fileName, "d"); //$NON-NLS-1$
        fremove(fileName);
    } /* remove() */

    /**
     * Rename a dataset.
     *
     * @param  oldName  Existing name.
     * @param  newName  New name.
     * @throws ZFileException
     */
    public static void rename(String oldName, String newName) throws ZFileException {
        // A rename needs delete permission on the old name and write permission on the new one.
        checkSecurityManager(oldName, "d"); //$NON-NLS-1$
        checkSecurityManager(newName, "w"); //$NON-NLS-1$
        frename(oldName, newName);
    }

    /**
     * Rewind to the beginning of the dataset.
     * @throws ZFileException
     */
    public void rewind() throws ZFileException {
        rewind(getHFileInfo());
    }

    /**
     * fseeko() to the specified position.
     * @param offset the offset
     * @param origin the seek origin
     * @throws ZFileException if anything threw by <b>fseeko</b>
     */
    public void seek(long offset, int origin) throws ZFileException {
        fseeko(getHFileInfo(), offset, origin);
    }

    /**
     * Set current file position to &quot;position&quot;.
     *
     * @param  position   a position returned by getPos()
     * @throws ZFileException
     */
    public void setPos(byte[] position) throws ZFileException {
        fsetpos(getHFileInfo(), position);
    }

    /**
     * Helper to call ftello()
     *
     * @return  the current file position.
     * @throws  ZFileException if anything threw by <b>ftello</b>
     */
    public long tell() throws ZFileException {
        return ftello(getHFileInfo());
    }

    /**
     * Update the buffer of data that was last read from the z/OS dataset
     * @param  buf       output mvsDataset buffer
     * @return the result of <b>fupdate</b>
     * @exception ZFileException       if any ZFileErrno threw by <b>fupdate</b>
     */
    public int update(byte[] buf) throws ZFileException {
        return fupdate(getHFileInfo(), buf, 0, buf.length);
    }

    /**
     * Update the buffer of data that was last read from the z/OS dataset.
     * @param  buf       output mvsDataset buffer
     * @param  offset    start of buffer
     * @param  len       output buffer length
     * @return the result of <b>fupdate</b>
     * @exception ZFileException if any ZFileErrno threw by <b>fupdate</b>
     */
    public int update(byte[] buf, int offset, int len) throws ZFileException {
        return fupdate(getHFileInfo(), buf, offset, len);
    }
    /**
     * Delete a dataset record.
     * @throws ZFileException
     */
    public void delrec() throws ZFileException {
        fdelrec(getHFileInfo());
    }
    /**
     * Write a buffer of data to the z/OS dataset.
     * @param  buf      output buffer
     * @exception ZFileException       if anything threw by <b>fwrite</b>
     */
    public void write(byte[] buf) throws ZFileException {
        fwrite(getHFileInfo(), buf, 0, buf.length);
    }

    /**
     * Write a buffer of data to the z/OS dataset.
     * @param  buf       output buffer
     * @param  offset start of buffer
     * @param  len       output buffer length
     * @exception ZFileException       if anything threw by <b>fwrite</b>
     */
    public void write(byte[] buf, int offset, int len) throws ZFileException {
        fwrite(getHFileInfo(), buf, offset, len);
    }

    /**
     * Hook for internal performance testing of jni/nop routine
     */
    protected void writeNop(byte[] buf, int offset, int len) throws ZFileException {
        fwriteNop(getHFileInfo(), buf, offset, len);
    }

    /**
     * Hook for internal performance testing of write without jni routine
     */
    protected void writeNoJni(byte[] buf, int offset, int len) throws ZFileException {
    }

    /* **************************** private methods *****************************  */

    private long getHFileInfo() throws IllegalStateException {
        // A zero handle means never opened or already closed, so every instance operation fails
        // with IllegalStateException after close().
        if (hFileInfo == 0) {
            throw new IllegalStateException(Messages.getString("ZFile.NoNativeFileInfo")); //$NON-NLS-1$
        }
        return hFileInfo;
     } /* getHFileInfo() */

    static void checkSecurityManager(String filename, String options) throws ZFileException {
        // The name must start with "//" but not "///", and this is checked before looking for a
        // security manager, so a malformed name is rejected even when no manager is installed.
        // With a manager, the fully qualified name becomes a permission path: '.' and '(' become
        // '/', and ')' is dropped. For example, //'A.B(MEM)' becomes /DATASET/A/B/MEM.
        if (!filename.startsWith("//") || filename.startsWith("///")) { //$NON-NLS-1$ //$NON-NLS-2$
            throw new ZFileException(filename, Messages.getString("ZFile.InvalidFilename"), 99); //$NON-NLS-1$
        }
        if (System.getSecurityManager() == null) {
            return;
        }
        final String dsn = getFullyQualifiedDSN(filename);
        StringBuffer securityName = new StringBuffer("/DATASET/"); //$NON-NLS-1$
        for (int i=0; i<dsn.length(); ++i) {
            char c = dsn.charAt(i);
            switch (c) {
            case '.':
            case '(':
                securityName.append('/');
                break;
            case ')':
                break;
            default:
                securityName.append(c);
                break;
            }
        }
        // Only the first option character picks the check. An option starting with "r" gets a read
        // check, "d" a delete check, and anything else ("w", "a", ...) a write check.
        if (options.startsWith("r")) { //$NON-NLS-1$
            System.getSecurityManager().checkRead(securityName.toString());
        } else if (options.startsWith("d")) { //$NON-NLS-1$
            System.getSecurityManager().checkDelete(securityName.toString());
        } else {
            System.getSecurityManager().checkWrite(securityName.toString());
        }
    }

    /**
     * The test is case-insensitive and accepts DD names with or without "//" and with or without a
     * leading '*'.
     */
    private static boolean isDDFilename(String filename) {
        String upperFilename = filename.toUpperCase();
        return upperFilename.startsWith("//DD:") //$NON-NLS-1$
            || upperFilename.startsWith("DD:")  //$NON-NLS-1$
            || upperFilename.startsWith("//*DD:")//$NON-NLS-1$
            || upperFilename.startsWith("*DD:") ;//$NON-NLS-1$
    } /* isDDFilename() */

    private boolean isWriteMode(String options) {
        // Only the mode before the first comma counts. "a" and "w" modes are write modes, and so
        // is an "r" mode with a '+' after the first character, such as "rb+,type=record".
        final int comma = options.indexOf(',');
        final String op;
        if (comma == -1) {
            op = options;
        } else {
            op = options.substring(0, comma);
        }

        return op.startsWith("a") || op.startsWith("w") ||  //$NON-NLS-1$ //$NON-NLS-2$
               (op.startsWith("r") && op.indexOf('+') > 0); //$NON-NLS-1$
    } /* isWriteMode() */

    /**
     * This obtains the member enqueue. The resource name is 52 characters: the PDS name padded
     * with blanks to 44, then the member padded to 8. For example, pdsName "A.B" and member "MEM"
     * give "A.B" + 41 blanks + "MEM" + 5 blanks.
     */
    private boolean doEnqMember() throws RcException {
        /* resource name laid out like the SPFEDIT enqueue: 44 char dsn + 8 char member */
        StringBuffer rnameMem = new StringBuffer();
        rnameMem.append(pdsName);
        while (rnameMem.length() < 44) {
            rnameMem.append(' ');
        }
        rnameMem.append(memberName);
        while (rnameMem.length() < 8+44) {
            rnameMem.append(' ');
        }
        enqMember = new Enqueue("SPFEDIT", rnameMem.toString()); //$NON-NLS-1$
        enqMember.setScope(Enqueue.ISGENQ_SCOPE_SYSTEMS);
        enqMember.setControl(Enqueue.ISGENQ_CONTROL_EXCLUSIVE);
        // On contention this enqueue fails at once, unlike the dataset enqueue, which waits.
        enqMember.setContentionActFail();
        try {
            enqMember.obtain();
            ZUtil.logDiagnostic(5, "ZFile: Obtained ENQ on SPFEDIT/\"" + rnameMem + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (RcException rce) {
            // Only ISGENQ_RSN_UNPROTECTEDQNAME is tolerated; in that case enqMember stays set so it is
            // released on close. Any other code clears the field before rethrowing, so cleanup
            // never releases an enqueue that was not obtained.
            if (rce.getRc() != Enqueue.ISGENQ_RSN_UNPROTECTEDQNAME) {
                if (rce.getRc() == Enqueue.ISGENQ_RSN_NOTIMMEDIATELYAVAILABLE) {
                    ZUtil.logDiagnostic(3, Messages.getString("ZFile.PDSMemberInUse") + " " + pdsName + "(" + memberName + ")");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }
                this.enqMember = null;
                throw rce;
            }
        }
        return true;
    }

    /**
     * This obtains the dataset enqueue. The resource name is the PDS name padded with blanks to 44
     * characters, matching the first 44 characters of the member enqueue name.
     */
    private void doEnqDSN() throws RcException {
        /* resource name laid out like the SPFEDIT enqueue: 44 char dsn */
        StringBuffer rnameDSN = new StringBuffer();
        rnameDSN.append(pdsName);
        while (rnameDSN.length() < 44) {
            rnameDSN.append(' ');
        }
        enqDSN = new Enqueue("SPFEDIT", rnameDSN.toString()); //$NON-NLS-1$
        enqDSN.setScope(Enqueue.ISGENQ_SCOPE_SYSTEMS);
        enqDSN.setControl(Enqueue.ISGENQ_CONTROL_EXCLUSIVE);
        // On contention this waits for the dataset enqueue, whereas the member enqueue fails
        // immediately.
        enqDSN.setContentionActWait();
        try {
            enqDSN.obtain();
            ZUtil.logDiagnostic(5, "ZFile: Obtained ENQ on SPFEDIT/\"" + rnameDSN + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (RcException rce) {
            if (rce.getRc() != Enqueue.ISGENQ_RSN_UNPROTECTEDQNAME) {
                if (rce.getRc() == Enqueue.ISGENQ_RSN_NOTIMMEDIATELYAVAILABLE) {
                    ZUtil.logDiagnostic(3, Messages.getString("ZFile.PDSInUse") + " " + pdsName);  //$NON-NLS-1$ //$NON-NLS-2$
                }
                // Clearing the field keeps doDeqAndUnalloc() from releasing an enqueue that was
                // never held.
                this.enqDSN = null;
                throw rce;
            }
            // an unprotected QNAME is tolerated
            ZUtil.logDiagnostic(5, "ZFile: Enqueue.ISGENQ_RSN_UNPROTECTEDQNAME"); //$NON-NLS-1$
        }
    }

    /**
     * A fresh ddname is taken first, and the dataset is then allocated to it DISP=SHR. The command
     * has the form "alloc fi(<ddname>) da(A.B) reuse shr msg(2)". If allocation fails, the ddname
     * is freed again before rethrowing.
     */
    private synchronized void doAllocShr(String fqdsn) throws RcException {
        this.ddname = allocDummyDDName();
        try {
            bpxwdyn("alloc fi("+ddname+") da("+fqdsn+") reuse shr msg(2)"); //$NON-NLS-1$ //$NON-NLS-2$
            ZUtil.logDiagnostic(5, "ZFile: Allocated " + fqdsn + " to DD:" + ddname + " DISP=SHR"); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (RcException rce) {
            doUnallocShr();
            throw rce;
        }
    }
    /**
     * This never throws: a free error is logged, and ddname is cleared regardless, so a failed
     * free is not retried.
     */
    private synchronized void doUnallocShr() {
        if (ddname != null) {
            try {
                bpxwdyn("free fi("+ddname+") msg(2)"); //$NON-NLS-1$ //$NON-NLS-2$
                ZUtil.logDiagnostic(5, "ZFile: Freed DD:" + ddname); //$NON-NLS-1$
            } catch (RcException rce) {
                ZUtil.logDiagnostic(1, "ZFile: Error freeing DD:" + ddname + " - " + rce.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
            } finally {
                ddname = null;
            }
        }
    } /* doUnallocShr() */

    /**
     * Split a fully qualified name into the dataset name and
     * the optional member name.
     * @param fqdsn the fully qualified dataset name
     * @return a two element array: dataset name, member name (or null)
     * @throws ZFileException if the member name is malformed
     */
    static String[] splitDsnAndMember(String fqdsn) throws ZFileException {
        // The member must be 1 to 8 characters between the first '(' and the first ')'. For
        // example, "A.B(MEM)" gives {"A.B", "MEM"}, while "A.B()", "A.B(ABCDEFGHI)" or a ')'
        // before the '(' throws. A '(' at index 0 is not treated as a member start.
        final String[] answer = new String[2];
        final int ilp = fqdsn.indexOf('(');
        final int irp = fqdsn.indexOf(')');
        if (ilp > 0) {
            if (irp > ilp+1 && irp <= ilp + 9) {
                answer[0] = fqdsn.substring(0, ilp);
                answer[1] = fqdsn.substring(ilp+1, irp);
            } else {
                throw new ZFileException(fqdsn, Messages.getString("ZFile.InvalidFilename"), 121); //$NON-NLS-1$
            }
        } else {
            answer[0] = fqdsn;
        }
        return answer;
    } /* splitDsnAndMember() */

    /**
     * This sets memberName, and pdsName as returned by LOCATE, only for a real member of an
     * existing dataset. A relative generation (first char '+', '-' or '0') or a failed LOCATE
     * leaves memberName null, which the constructor then treats as "no enqueue".
     */
    private void splitExistingPdsAndMember(String fqdsn) throws ZFileException {
        final String[] dsnAndMember = splitDsnAndMember(fqdsn);
        memberName = dsnAndMember[1];
        if (memberName != null) {
            char memFirst = memberName.charAt(0);
            if (memFirst == '+' || memFirst == '-' || memFirst == '0') {
                memberName = null;
                ZUtil.logDiagnostic(3, Messages.getString("ZFile.NotAPDSMember") + fqdsn); //$NON-NLS-1$
            } else {
                try {
                    final DatasetVolumeList dsvl = new DatasetVolumeList();
                    ZFile.locateDSN("//'" + dsnAndMember[0] + "'", dsvl);
                    pdsName = dsvl.getReturnedDSN();
                } catch (RcException rce) {
                    memberName = null;
                    ZUtil.logDiagnostic(3, Messages.getString("ZFile.PDSNotExist") + dsnAndMember[0]); //$NON-NLS-1$
                }
            }
        }
    } /* splitExistingPdsAndMember() */

    /* ************************** native methods *************************  */

    private static native boolean basicDDExists(String ddname) throws ZFileException;
    private static native void basicBpxwdyn(String command) throws RcException;
    private static native void fremove(String fileName) throws ZFileException;
    private static native void frename(String oldName, String newName) throws ZFileException;

    /* non-static methods use hFileInfo context/state */
    private native void fclose(long hFileInfo) throws ZFileException;
    private native void fflush(long hFileInfo) throws ZFileException;
    private native byte[] fgetpos(long hFileInfo) throws ZFileException;
    private native boolean flocate(long hFileInfo, byte[] key, int offset, int length, int mode) throws ZFileException;
    private native boolean flocateUnlocked(long hFileInfo, byte[] key, int offset, int length, int mode) throws ZFileException;
    private native long fopen(String name, String options) throws ZFileException;
    private native int fread(long hFileInfo, byte[] buf, int offset, int len) throws ZFileException;
    private native int freadUnlocked(long hFileInfo, byte[] buf, int offset, int len) throws ZFileException;
    private native int freadNop(long hFileInfo, byte[] buf, int offset, int len) throws ZFileException;
    private native void freopen(long hFileInfo, String options) throws ZFileException;
    private native void rewind(long hFileInfo) throws ZFileException;
    private native void fseeko(long hFileInfo, long offset, int origin) throws ZFileException;
    private native void fsetpos(long hFileInfo, byte[] position) throws ZFileException;
    private native long ftello(long hFileInfo) throws ZFileException;
    private native int fupdate(long hFileInfo, byte[] buf, int offset, int length) throws ZFileException;
    private native void fdelrec(long hFileInfo) throws ZFileException;
    private native void fwrite(long hFileInfo, byte[] buf, int offset, int len) throws ZFileException;
    private native void fwriteNop(long hFileInfo, byte[] buf, int offset, int len) throws ZFileException;

    private native String getActualFilename(long hFileInfo) throws ZFileException;
    private native int getBlksize(long hFileInfo) throws ZFileException;
    private native long getByteCount(long hFileInfo) throws ZFileException;
    private native int getDsorg(long hFileInfo) throws ZFileException;
    private native int getLrecl(long hFileInfo) throws ZFileException;
    private native int getDevice(long hFileInfo) throws ZFileException;
    private native int getOpenMode(long hFileInfo) throws ZFileException;
    private native int getModeFlags(long hFileInfo) throws ZFileException;
    private native int getRecfm(long hFileInfo) throws ZFileException;
    private native long getRecordCount(long hFileInfo) throws ZFileException;
    private native int getVsamType(long hFileInfo) throws ZFileException;
    private native int getVsamKeyLength(long hFileInfo) throws ZFileException;
    private native long getVsamRBA(long hFileInfo) throws ZFileException;

    /* opens the C stderr stream */
    private native long openStderr() throws ZFileException;

}
