/*
 * Reads and writes an eleven-digit signed packed-decimal value as a long at a fixed offset in a
 * byte array. Each read runs checkPackedDecimal, throws on any nonzero result, and then converts
 * the bytes with DecimalData. Each write calls rangeCheck before encoding the value. Eleven digits
 * take 11/2 + 1 = 6 bytes and allow magnitudes up to 99999999999.
 */
package com.ibm.jzos.fields.daa;

import com.ibm.dataaccess.DecimalData;
import com.ibm.dataaccess.PackedDecimal;

public class PackedSignedLongP11Field extends PackedSignedLongField {
    /**
     * The accessors use this constant instead of getPrecision(), so it must equal the precision
     * given to super.
     */
    private final static int PRECISION = 11;

    public PackedSignedLongP11Field(int offset) {
        super(offset, PRECISION);
    }

    /**
     * With offset 4 and bufOffset 12, the six bytes at indexes 16 to 21 are validated and then
     * decoded.
     */
    public long getLong(byte[] buffer, int bufOffset) {
        if (PackedDecimal.checkPackedDecimal(buffer, getOffset() + bufOffset,
                PRECISION) != 0) {
            throw new IllegalArgumentException(
                    "Packed field contains invalid sign or digit.");
        }
        return DecimalData.convertPackedDecimalToLong(buffer, getOffset()
                + bufOffset, PRECISION, EXCEPTIONS);
    }

    /**
     * This is the same as the offset variant, but getOffset() is an absolute array index.
     */
    public long getLong(byte[] buffer) {
        if (PackedDecimal.checkPackedDecimal(buffer, getOffset(), PRECISION) != 0) {
            throw new IllegalArgumentException(
                    "Packed field contains invalid sign or digit.");
        }
        return DecimalData.convertPackedDecimalToLong(buffer, getOffset(),
                PRECISION, EXCEPTIONS);
    }

    /**
     * rangeCheck precedes the write, so if it throws the buffer keeps its old contents.
     */
    public void putLong(long value, byte[] buffer, int bufOffset) throws IllegalArgumentException {
        rangeCheck(value);
        DecimalData.convertLongToPackedDecimal(value, buffer, getOffset()
                + bufOffset, PRECISION, EXCEPTIONS);
    }

    public void putLong(long value, byte[] buffer) throws IllegalArgumentException {
        rangeCheck(value);
        DecimalData.convertLongToPackedDecimal(value, buffer, getOffset(),
                PRECISION, EXCEPTIONS);
    }

}
