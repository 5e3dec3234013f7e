/*
 * Reads and writes a nine-digit signed packed-decimal integer at a fixed offset in a byte array.
 * Reads validate with checkPackedDecimal and then convert to an int. Writes call rangeCheck and
 * then encode the value. Precision 9 takes 9/2 + 1 = 5 bytes and allows magnitudes up to
 * 999999999, which still fits in an int. Ten digits would exceed the int range.
 */
package com.ibm.jzos.fields.daa;

import com.ibm.dataaccess.DecimalData;
import com.ibm.dataaccess.PackedDecimal;

public class PackedSignedIntP9Field extends PackedSignedIntField {
    /**
     * This must equal the precision given to super, because the accessors use it directly.
     */
    private final static int PRECISION = 9;

    public PackedSignedIntP9Field(int offset) {
        super(offset, PRECISION);
    }

    /**
     * With offset 0 and bufOffset 5, the field covers indexes 5 to 9. A nonzero check result
     * throws before conversion.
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
     * This uses getOffset() alone as the absolute index.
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
     * rangeCheck runs before any byte is written, so if it throws the buffer is left as it was.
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
