/*
 * Reads and writes a six-digit signed packed-decimal integer at a fixed offset in a byte array.
 * Reads run checkPackedDecimal and throw on any nonzero result before converting the bytes to an
 * int. Writes call rangeCheck and then let DecimalData fill the field. Precision 6 takes 6/2 + 1 =
 * 4 bytes, with an unused leading nibble, and allows magnitudes up to 999999.
 */
package com.ibm.jzos.fields.daa;

import com.ibm.dataaccess.DecimalData;
import com.ibm.dataaccess.PackedDecimal;

public class PackedSignedIntP6Field extends PackedSignedIntField {
    /**
     * Every conversion uses this constant directly, so it must equal the precision given to super.
     */
    private final static int PRECISION = 6;

    public PackedSignedIntP6Field(int offset) {
        super(offset, PRECISION);
    }

    /**
     * The field starts at getOffset() + bufOffset, so offset 0 with bufOffset 4 reads indexes 4 to
     * 7. Validation precedes conversion.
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
     * This uses getOffset() as the absolute index, with no record base.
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
     * rangeCheck comes before the conversion, so a rejected value writes nothing.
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
