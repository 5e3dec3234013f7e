/*
 * Reads and writes a four-digit signed packed-decimal integer at a fixed offset in a byte array.
 * Reads check the bytes with checkPackedDecimal and throw on any nonzero result. Otherwise they
 * convert the bytes to an int. Writes call rangeCheck before DecimalData stores the value.
 * Precision 4 takes 4/2 + 1 = 3 bytes, with an unused leading nibble, and allows magnitudes up to
 * 9999.
 */
package com.ibm.jzos.fields.daa;

import com.ibm.dataaccess.DecimalData;
import com.ibm.dataaccess.PackedDecimal;

public class PackedSignedIntP4Field extends PackedSignedIntField {
    /**
     * This is used directly in every conversion instead of getPrecision(), so it must equal the
     * value passed to super.
     */
    private final static int PRECISION = 4;

    public PackedSignedIntP4Field(int offset) {
        super(offset, PRECISION);
    }

    /**
     * With offset 3 and bufOffset 20, the three bytes at indexes 23 to 25 are checked and then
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
     * rangeCheck runs first, so if it throws, no byte of the field is written.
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
