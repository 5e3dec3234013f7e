/*
 * Reads and writes a five-digit signed packed-decimal integer at a fixed offset in a byte array.
 * Each read validates the bytes with checkPackedDecimal and throws on failure before DecimalData
 * converts them. Each write calls rangeCheck and then encodes the value. Precision 5 takes 5/2 + 1
 * = 3 bytes and allows magnitudes up to 99999.
 */
package com.ibm.jzos.fields.daa;

import com.ibm.dataaccess.DecimalData;
import com.ibm.dataaccess.PackedDecimal;

public class PackedSignedIntP5Field extends PackedSignedIntField {
    /**
     * This is passed to super and reused directly in the accessors, so both must agree.
     */
    private final static int PRECISION = 5;

    public PackedSignedIntP5Field(int offset) {
        super(offset, PRECISION);
    }

    /**
     * For offset 1 and bufOffset 30, the field covers indexes 31 to 33. A nonzero check result
     * means bad sign or digit data and throws.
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
     * Here getOffset() is used as the absolute start index.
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
     * rangeCheck precedes any write, so if it throws the buffer keeps its old bytes.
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
