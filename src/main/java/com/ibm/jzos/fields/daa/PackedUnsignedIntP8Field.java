/*
 * Handles an eight-digit unsigned packed-decimal int at a fixed offset. Reads validate nibbles,
 * convert, and refuse negatives; writes range-check, encode, and then overwrite the sign nibble
 * with F. The bufOffset overloads shift the field's own offset by a caller-supplied base.
 */
package com.ibm.jzos.fields.daa;

import com.ibm.dataaccess.DecimalData;
import com.ibm.dataaccess.PackedDecimal;

public class PackedUnsignedIntP8Field extends PackedUnsignedIntField {
    /**
     * Eight digits plus a sign make nine nibbles, so the packed form takes five bytes with a zero
     * pad nibble in front.
     */
    private static final int PRECISION = 8;

    public PackedUnsignedIntP8Field(int offset) {
        super(offset, PRECISION);
    }

    @Override
    public int getInt(byte[] buffer, int bufOffset) {
        // checkPackedDecimal must return 0 for the bytes to be converted; any other code means a
        // bad digit or sign nibble.
        int rc = PackedDecimal.checkPackedDecimal(buffer, getOffset() + bufOffset, PRECISION);
        if (rc != 0) throw new IllegalArgumentException("Packed field contains invalid sign or digit.");
        int value = DecimalData.convertPackedDecimalToInteger(buffer, getOffset() + bufOffset, PRECISION, false);
        // A negative sign nibble is valid packed data, so it gets through the check above and is
        // caught only here.
        if (value < 0) throw new IllegalArgumentException("Packed field contains invalid sign or digit. value=" + value);
        return value;
    }

    @Override
    public int getInt(byte[] buffer) {
        int rc = PackedDecimal.checkPackedDecimal(buffer, getOffset(), PRECISION);
        if (rc != 0) throw new IllegalArgumentException("Packed field contains invalid sign or digit.");
        int value = DecimalData.convertPackedDecimalToInteger(buffer, getOffset(), PRECISION, false);
        if (value < 0) throw new IllegalArgumentException("Packed field contains invalid sign or digit. value=" + value);
        return value;
    }

    @Override
    public void putInt(int value, byte[] buffer, int bufOffset) throws IllegalArgumentException {
        rangeCheck(value);
        DecimalData.convertIntegerToPackedDecimal(value, buffer, getOffset() + bufOffset, PRECISION, false);
        // After encoding, the last byte's low nibble is set to F; for example, a trailing 0x8C
        // becomes 0x8F.
        buffer[getOffset() + bufOffset + getByteLength() - 1] |= 0xf; // unsigned
    }

    @Override
    public void putInt(int value, byte[] buffer) throws IllegalArgumentException {
        rangeCheck(value);
        DecimalData.convertIntegerToPackedDecimal(value, buffer, getOffset(), PRECISION, false);
        buffer[getOffset() + getByteLength() - 1] |= 0xf; // unsigned
    }
}
