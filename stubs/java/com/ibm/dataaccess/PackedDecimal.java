/*
 * Stand-in for the host class com.ibm.dataaccess.PackedDecimal, which no registry serves: only the
 * member this project calls, doing the real check.
 */
package com.ibm.dataaccess;

public final class PackedDecimal {

    private PackedDecimal() {
    }

    /**
     * Check a packed decimal of <code>precision</code> digits (precision/2 + 1 bytes) at offset:
     * every digit nibble must be 0-9 and the sign nibble A-F.
     *
     * @return 0 if it is valid, 1 if the sign is not, 2 if a digit is not, 3 if neither is
     */
    public static int checkPackedDecimal(byte[] bytes, int offset, int precision) {
        final int last = offset + precision / 2;
        int rc = (bytes[last] & 0x0F) < 0x0A ? 1 : 0;
        for (int i = offset; i <= last; i++) {
            if (((bytes[i] >> 4) & 0x0F) > 9 || (i < last && (bytes[i] & 0x0F) > 9)) {
                rc |= 2;
            }
        }
        return rc;
    }
}
