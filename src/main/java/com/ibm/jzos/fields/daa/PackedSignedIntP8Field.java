/*
 * Reads and writes an eight-digit signed packed-decimal integer at a fixed offset in a byte array.
 * Reads throw IllegalArgumentException when checkPackedDecimal reports a nonzero result, and
 * otherwise convert the bytes. Writes call rangeCheck before DecimalData encodes the value.
 * Precision 8 takes 8/2 + 1 = 5 bytes, with an unused leading nibble, and allows magnitudes up to
 * 99999999.
 */
package com.ibm.jzos.fields.daa;

import com.ibm.dataaccess.DecimalData;
import com.ibm.dataaccess.PackedDecimal;

public class PackedSignedIntP8Field extends PackedSignedIntField {
    /**
     * This is used both in the constructor and directly in each conversion, so the two cannot
     * drift apart.
     */
    private final static int PRECISION = 8;

    public PackedSignedIntP8Field(int offset) {
        super(offset, PRECISION);
    }

    /**
     * For offset 2 and bufOffset 40, the field spans indexes 42 to 46. Bad sign or digit data
     * throws before any conversion.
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
     * Here getOffset() is the absolute start index in the array.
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
     * rangeCheck precedes the conversion, so if it throws the buffer is untouched.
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
