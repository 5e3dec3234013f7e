/*
 * Reads and writes a thirteen-digit signed packed-decimal value as a long at a fixed offset in a
 * byte array. Reads throw IllegalArgumentException when checkPackedDecimal reports a nonzero
 * result, and otherwise convert the bytes. Writes call rangeCheck before encoding the value.
 * Thirteen digits take 13/2 + 1 = 7 bytes and allow magnitudes up to 9999999999999.
 */
package com.ibm.jzos.fields.daa;

import com.ibm.dataaccess.DecimalData;
import com.ibm.dataaccess.PackedDecimal;

public class PackedSignedLongP13Field extends PackedSignedLongField {
    /**
     * This must equal the precision given to super, because the overrides bypass getPrecision().
     */
    private final static int PRECISION = 13;

    public PackedSignedLongP13Field(int offset) {
        super(offset, PRECISION);
    }

    /**
     * With offset 0 and bufOffset 14, the seven bytes at indexes 14 to 20 are checked and then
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
     * This uses getOffset() as the absolute start index in the array.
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
     * rangeCheck comes first, so if it throws, no byte of the field is written.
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
