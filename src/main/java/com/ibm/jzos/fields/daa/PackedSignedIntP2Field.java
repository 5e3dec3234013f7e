/*
 * Reads and writes a two-digit signed packed-decimal integer at a fixed offset in a byte array.
 * Reads reject bytes that fail checkPackedDecimal and then convert them with DecimalData. Writes
 * call rangeCheck and then convert the value. Precision 2 takes 2/2 + 1 = 2 bytes, because the
 * leading nibble is unused, and allows magnitudes up to 99.
 */
package com.ibm.jzos.fields.daa;

import com.ibm.dataaccess.DecimalData;
import com.ibm.dataaccess.PackedDecimal;

public class PackedSignedIntP2Field extends PackedSignedIntField {
    /**
     * This constant feeds both the superclass and each DecimalData call, which bypass
     * getPrecision().
     */
    private final static int PRECISION = 2;

    public PackedSignedIntP2Field(int offset) {
        super(offset, PRECISION);
    }

    /**
     * bufOffset shifts the field, so offset 2 with bufOffset 10 reads the bytes at indexes 12 and
     * 13. A nonzero validation result throws IllegalArgumentException.
     */
    public int getInt(byte[] buffer, int bufOffset) {
        if (PackedDecimal.checkPackedDecimal(buffer, getOffset() + bufOffset,
                PRECISION) != 0) {
            throw new IllegalArgumentException(
                    "Packed field contains invalid sign or digit.");
        }
        return DecimalData.convertPackedDecimalToInteger(buffer, getOffset()
                + bufOffset, PRECISION, false);
    }

    /**
     * Here getOffset() alone is the array index.
     */
    public int getInt(byte[] buffer) {
        if (PackedDecimal.checkPackedDecimal(buffer, getOffset(), PRECISION) != 0) {
            throw new IllegalArgumentException(
                    "Packed field contains invalid sign or digit.");
        }
        return DecimalData.convertPackedDecimalToInteger(buffer, getOffset(),
                PRECISION, false);
    }

    /**
     * rangeCheck runs first, so if it throws, no byte is written.
     */
    public void putInt(int value, byte[] buffer, int bufOffset) throws IllegalArgumentException {
        rangeCheck(value);
        DecimalData.convertIntegerToPackedDecimal(value, buffer, getOffset()
                + bufOffset, PRECISION, false);
    }

    public void putInt(int value, byte[] buffer) throws IllegalArgumentException {
        rangeCheck(value);
        DecimalData.convertIntegerToPackedDecimal(value, buffer, getOffset(),
                PRECISION, false);
    }

}
