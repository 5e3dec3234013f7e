/*
 * Reads and writes a twelve-digit signed packed-decimal value as a long at a fixed offset in a
 * byte array. Reads validate with checkPackedDecimal and convert only bytes that pass. Writes call
 * rangeCheck and then let DecimalData encode the value. Twelve digits take 12/2 + 1 = 7 bytes,
 * with an unused leading nibble, and allow magnitudes up to 999999999999.
 */
package com.ibm.jzos.fields.daa;

import com.ibm.dataaccess.DecimalData;
import com.ibm.dataaccess.PackedDecimal;

public class PackedSignedLongP12Field extends PackedSignedLongField {
    /**
     * This is passed to super and used directly by every accessor, so the two must agree.
     */
    private final static int PRECISION = 12;

    public PackedSignedLongP12Field(int offset) {
        super(offset, PRECISION);
    }

    /**
     * For offset 1 and bufOffset 70, the field spans indexes 71 to 77. Invalid sign or digit data
     * throws before conversion.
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
     * Here getOffset() is the absolute index, with no record base added.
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
     * rangeCheck runs before the conversion, so a rejected value leaves every byte unchanged.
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
