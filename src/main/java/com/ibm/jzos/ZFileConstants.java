/*
 * Holds the integer codes that ZFile's methods take and return: seek origins, record format bits,
 * dataset organisation, device, open mode, mode flags, locate modes and VSAM type. The RECFM and
 * mode-flag groups are single-bit masks that combine with OR and are tested with AND. The other
 * groups are plain codes that are compared for equality.
 */
package com.ibm.jzos;

/**
 * The values that {@link ZFile}'s methods take and return.
 */
public interface ZFileConstants {

    /* seek() origins */
    public static final int SEEK_SET = 0;
    public static final int SEEK_CUR = 1;
    public static final int SEEK_END = 2;

    /* getRecfmBits() bits, as getRecfm() decodes them */
    public static final int RECFM_F = 0x01;
    /**
     * Each RECFM bit is a distinct power of two, so fixed blocked comes back as RECFM_F | RECFM_B
     * = 0x09 and is tested as (bits & RECFM_B) != 0.
     */
    public static final int RECFM_V = 0x02;
    public static final int RECFM_U = 0x04;
    public static final int RECFM_B = 0x08;
    public static final int RECFM_S = 0x10;
    public static final int RECFM_M = 0x20;
    public static final int RECFM_A = 0x40;

    /* getDsorg() values */
    public static final int DSORG_PS = 1;
    public static final int DSORG_PDS_MEM = 3;
    public static final int DSORG_PDS_DIR = 4;
    public static final int DSORG_VSAM = 5;

    /* getDevice() values */
    public static final int DEVICE_DISK = 0;
    public static final int DEVICE_TERMINAL = 1;
    public static final int DEVICE_DUMMY = 5;

    /* getOpenMode() values */
    public static final int OPEN_MODE_TEXT = 0;
    public static final int OPEN_MODE_BINARY = 1;
    public static final int OPEN_MODE_RECORD = 2;

    /* getModeFlags() bits */
    public static final int FLAG_READ = 0x01;
    /**
     * A file opened for read and update reports FLAG_READ | FLAG_UPDATE = 0x09.
     */
    public static final int FLAG_WRITE = 0x02;
    public static final int FLAG_APPEND = 0x04;
    public static final int FLAG_UPDATE = 0x08;

    /* locate() modes */
    public static final int LOCATE_KEY_FIRST = 1;
    public static final int LOCATE_KEY_LAST = 2;
    /**
     * These are distinct codes, not bits: the 3 here is its own mode, not KEY_FIRST combined with
     * KEY_LAST.
     */
    public static final int LOCATE_KEY_EQ = 3;
    public static final int LOCATE_KEY_GE = 4;
    public static final int LOCATE_RBA_EQ = 5;

    /* getVsamType() values */
    public static final int VSAM_TYPE_NOTVSAM = 0;
    public static final int VSAM_TYPE_KSDS = 2;
}
