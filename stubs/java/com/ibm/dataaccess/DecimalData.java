/*
 * Stand-in for the host class com.ibm.dataaccess.DecimalData, which no registry serves: only the
 * conversions this project calls, done for real.
 */
package com.ibm.dataaccess;

import java.math.BigDecimal;
import java.math.BigInteger;

public final class DecimalData {

    private DecimalData() {
    }

    public static int convertPackedDecimalToInteger(byte[] packedDecimal, int offset, int precision,
            boolean checkOverflow) {
        final BigInteger value = unpack(packedDecimal, offset, precision);
        if (checkOverflow && value.bitLength() > 31) {
            throw new ArithmeticException("Value does not fit in an int: " + value);
        }
        return value.intValue();
    }

    public static long convertPackedDecimalToLong(byte[] packedDecimal, int offset, int precision,
            boolean checkOverflow) {
        final BigInteger value = unpack(packedDecimal, offset, precision);
        if (checkOverflow && value.bitLength() > 63) {
            throw new ArithmeticException("Value does not fit in a long: " + value);
        }
        return value.longValue();
    }

    public static BigDecimal convertPackedDecimalToBigDecimal(byte[] packedDecimal, int offset,
            int precision, int scale, boolean checkOverflow) {
        return new BigDecimal(unpack(packedDecimal, offset, precision), scale);
    }

    public static void convertIntegerToPackedDecimal(int value, byte[] packedDecimal, int offset,
            int precision, boolean checkOverflow) {
        pack(BigInteger.valueOf(value), packedDecimal, offset, precision, checkOverflow);
    }

    public static void convertLongToPackedDecimal(long value, byte[] packedDecimal, int offset,
            int precision, boolean checkOverflow) {
        pack(BigInteger.valueOf(value), packedDecimal, offset, precision, checkOverflow);
    }

    /**
     * Stores the unscaled value of the BigDecimal.
     */
    public static void convertBigDecimalToPackedDecimal(BigDecimal value, byte[] packedDecimal,
            int offset, int precision, boolean checkOverflow) {
        pack(value.unscaledValue(), packedDecimal, offset, precision, checkOverflow);
    }

    /**
     * Reads the <code>precision</code> digits before the sign nibble; a sign of B or D is negative.
     * A leading pad nibble (even precision) is not part of the value.
     */
    private static BigInteger unpack(byte[] bytes, int offset, int precision) {
        final int last = offset + precision / 2;
        final StringBuilder sb = new StringBuilder(precision + 1);
        final int sign = bytes[last] & 0x0F;
        if (sign == 0x0B || sign == 0x0D) {
            sb.append('-');
        }
        for (int nibble = (precision % 2 == 0) ? 1 : 0; nibble <= precision / 2 * 2; nibble++) {
            final int b = bytes[offset + nibble / 2];
            sb.append(Character.forDigit((nibble % 2 == 0) ? (b >> 4) & 0x0F : b & 0x0F, 16));
        }
        return new BigInteger(sb.toString());
    }

    /**
     * Writes the digits right to left with a sign of C (positive) or D (negative). A value with
     * more digits than the precision throws ArithmeticException when checkOverflow is set, and
     * otherwise loses its high digits.
     */
    private static void pack(BigInteger value, byte[] bytes, int offset, int precision,
            boolean checkOverflow) {
        final String digits = value.abs().toString();
        if (checkOverflow && digits.length() > precision) {
            throw new ArithmeticException("Value has more than " + precision + " digits: " + value);
        }
        final int last = offset + precision / 2;
        int d = digits.length() - 1;
        for (int i = last; i >= offset; i--) {
            final int low = (i == last) ? (value.signum() < 0 ? 0x0D : 0x0C) : nextDigit(digits, d--);
            final int high = (i == offset && precision % 2 == 0) ? 0 : nextDigit(digits, d--);
            bytes[i] = (byte) ((high << 4) | low);
        }
    }

    private static int nextDigit(String digits, int index) {
        return index >= 0 ? digits.charAt(index) - '0' : 0;
    }
}
