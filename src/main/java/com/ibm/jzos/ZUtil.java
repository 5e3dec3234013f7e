package com.ibm.jzos;

/**
 * Static utilities shared by the other classes, and the loader of the native library
 * <code>jzoscore</code>.
 */
public class ZUtil {

    /** The stderr stream that diagnostics are written through, made on first use. */
    private static ZFile stderr;

    static {
        System.loadLibrary("jzoscore"); //$NON-NLS-1$
    }

    /**
     * Does nothing but make sure that this class, and so the native library, is loaded.
     */
    public static void touch() {
    }

    /**
     * @return the name of the code page of the current locale
     */
    public static native String getCodePageCurrentLocale();

    /**
     * @return the platform's default encoding, used for text in names, control blocks and data
     */
    public static native String getDefaultPlatformEncoding();

    /**
     * @return the current TSO prefix, or null if there is none
     */
    public static native String getCurrentTsoPrefix();

    /**
     * Write a diagnostic message to the native stderr, in the platform encoding.
     * Levels 1 to 3 (errors and warnings) are written; levels 4 and 5 are traces and are not.
     *
     * @param level the message level, 1 (error) to 5 (fine trace)
     * @param msg the message
     */
    public static synchronized void logDiagnostic(int level, String msg) {
        if (level > 3) {
            return;
        }
        try {
            if (stderr == null) {
                stderr = ZFile.usingStderr();
            }
            stderr.write((msg + "\n").getBytes(getDefaultPlatformEncoding())); //$NON-NLS-1$
            stderr.flush();
        } catch (java.io.IOException ioe) {
            System.err.println(msg);
        }
    }
}
