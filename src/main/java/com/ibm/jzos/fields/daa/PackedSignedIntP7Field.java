/*
 * Reads and writes a seven-digit signed packed-decimal integer at a fixed offset in a byte array.
 * Reads validate the bytes with checkPackedDecimal, throw on any nonzero result, and then convert
 * them with DecimalData. Writes call rangeCheck and then encode the value. Precision 7 takes 7/2 +
 * 1 = 4 bytes and allows magnitudes up to 9999999.
 */
package com.ibm.jzos.fields.daa;

import com.ibm.dataaccess.DecimalData;
import com.ibm.dataaccess.PackedDecimal;

public class PackedSignedIntP7Field extends PackedSignedIntField {
    /**
     * This must match the value passed to super, since the accessors bypass getPrecision().
     */
    private final static int PRECISION = 7;

    public PackedSignedIntP7Field(int offset) {
        super(offset, PRECISION);
    }

    /**
     * With offset 6 and bufOffset 50, the four bytes at indexes 56 to 59 are checked and then
     * decoded.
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
     * This is the same as the offset variant, but getOffset() is an absolute index.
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
     * rangeCheck runs first, so if it throws, none of the field's bytes change.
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
