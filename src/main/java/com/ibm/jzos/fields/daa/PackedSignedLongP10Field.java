/*
 * Reads and writes a ten-digit signed packed-decimal value as a long at a fixed offset in a byte
 * array. Every accessor uses the fixed PRECISION constant instead of the inherited getPrecision().
 * Reads validate the bytes and then convert them. Writes call rangeCheck and then encode the
 * value. Ten digits take 10/2 + 1 = 6 bytes and allow magnitudes up to 9999999999, beyond the int
 * range.
 */
package com.ibm.jzos.fields.daa;

import com.ibm.dataaccess.DecimalData;
import com.ibm.dataaccess.PackedDecimal;

public class PackedSignedLongP10Field extends PackedSignedLongField {
    /**
     * This must match the value passed to super, since the overrides use it directly.
     */
    private final static int PRECISION = 10;

    public PackedSignedLongP10Field(int offset) {
        super(offset, PRECISION);
    }

    /**
     * bufOffset shifts the field, so offset 0 with bufOffset 6 reads indexes 6 to 11. A nonzero
     * check result throws before conversion.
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
     * Here getOffset() alone is the absolute start index.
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
     * rangeCheck comes first, so a rejected value writes nothing to the buffer.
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
