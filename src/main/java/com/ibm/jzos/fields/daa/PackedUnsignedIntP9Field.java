/*
 * Converts between an int and a nine-digit unsigned packed-decimal field at a fixed offset in a
 * byte array. Each read checks nibbles before converting and refuses a negative result; each write
 * range-checks, encodes, and forces an F sign. The bufOffset forms add a base offset to the
 * field's own.
 */
package com.ibm.jzos.fields.daa;

import com.ibm.dataaccess.DecimalData;
import com.ibm.dataaccess.PackedDecimal;

public class PackedUnsignedIntP9Field extends PackedUnsignedIntField {
    /**
     * Nine digits plus the sign fill five bytes with no pad nibble, and the largest value,
     * 999,999,999, still fits in an int.
     */
    private static final int PRECISION = 9;

    public PackedUnsignedIntP9Field(int offset) {
        super(offset, PRECISION);
    }

    @Override
    public int getInt(byte[] buffer, int bufOffset) {
        // Validation comes first so that malformed bytes raise an exception instead of being
        // converted.
        int rc = PackedDecimal.checkPackedDecimal(buffer, getOffset() + bufOffset, PRECISION);
        if (rc != 0) throw new IllegalArgumentException("Packed field contains invalid sign or digit.");
        int value = DecimalData.convertPackedDecimalToInteger(buffer, getOffset() + bufOffset, PRECISION, false);
        // Packed data carrying a valid negative sign passes the check, so the sign is enforced on
        // the converted value.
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
        // OR-ing 0xf into the last byte's low nibble marks the field unsigned, e.g. 0x9C becomes
        // 0x9F.
        buffer[getOffset() + bufOffset + getByteLength() - 1] |= 0xf; // unsigned
    }

    @Override
    public void putInt(int value, byte[] buffer) throws IllegalArgumentException {
        rangeCheck(value);
        DecimalData.convertIntegerToPackedDecimal(value, buffer, getOffset(), PRECISION, false);
        buffer[getOffset() + getByteLength() - 1] |= 0xf; // unsigned
    }
}
