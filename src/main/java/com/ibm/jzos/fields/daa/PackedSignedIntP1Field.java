/*
 * Reads and writes a one-digit signed packed-decimal integer at a fixed offset in a byte array.
 * Each read validates the bytes with PackedDecimal.checkPackedDecimal and then converts them with
 * DecimalData. Each write calls rangeCheck and then converts the value into the buffer. Precision
 * 1 takes 1/2 + 1 = 1 byte and allows magnitudes up to 9.
 */
package com.ibm.jzos.fields.daa;

import com.ibm.dataaccess.DecimalData;
import com.ibm.dataaccess.PackedDecimal;

public class PackedSignedIntP1Field extends PackedSignedIntField {
    /**
     * This value is passed to the superclass and used directly in every DecimalData call, so the
     * two must stay equal.
     */
    private final static int PRECISION = 1;

    /**
     * Constructs a packed-decimal field specifying only the offset.
     */
    public PackedSignedIntP1Field(int offset) {
        super(offset, PRECISION);
    }

    /**
     * The field starts at getOffset() + bufOffset, so with offset 4 and bufOffset 100 the byte at
     * index 104 is read. Any nonzero check result throws before conversion.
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
     * This works like the offset variant with bufOffset 0, so the field offset is an absolute
     * array index.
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
     * rangeCheck runs before any byte is written, so if it throws the buffer is left unchanged.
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
