/*
 * Reads and writes a three-digit signed packed-decimal integer at a fixed offset in a byte array.
 * Reads validate with checkPackedDecimal, and any nonzero result throws. Valid bytes are then
 * converted with DecimalData. Writes call rangeCheck before converting the value into the buffer.
 * Precision 3 takes 3/2 + 1 = 2 bytes and allows magnitudes up to 999.
 */
package com.ibm.jzos.fields.daa;

import com.ibm.dataaccess.DecimalData;
import com.ibm.dataaccess.PackedDecimal;

public class PackedSignedIntP3Field extends PackedSignedIntField {
    /**
     * This must match the precision given to super, because the accessors use it directly.
     */
    private final static int PRECISION = 3;

    public PackedSignedIntP3Field(int offset) {
        super(offset, PRECISION);
    }

    /**
     * With offset 0 and bufOffset 8, the field occupies indexes 8 and 9. Validation comes first,
     * so no number is produced from bytes with a bad sign or digit.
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
     * The field offset is used as an absolute index, with no record base added.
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
     * rangeCheck precedes the conversion, so a rejected value leaves the buffer unchanged.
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
