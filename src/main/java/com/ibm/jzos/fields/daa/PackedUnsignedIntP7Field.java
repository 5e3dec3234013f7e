/*
 * Reads and writes a seven-digit unsigned packed-decimal int at the field's offset in a byte
 * array. Getters check every nibble and reject negative results; setters range-check, encode, then
 * force the sign nibble to F. Overloads taking bufOffset add it to the field offset, so one field
 * can address a record placed anywhere in a larger buffer.
 */
package com.ibm.jzos.fields.daa;

import com.ibm.dataaccess.DecimalData;
import com.ibm.dataaccess.PackedDecimal;

public class PackedUnsignedIntP7Field extends PackedUnsignedIntField {
    /**
     * Seven digits plus the sign nibble make eight nibbles, so the standard packed layout fills
     * exactly four bytes.
     */
    private static final int PRECISION = 7;

    public PackedUnsignedIntP7Field(int offset) {
        super(offset, PRECISION);
    }

    @Override
    public int getInt(byte[] buffer, int bufOffset) {
        // A nonzero return means some nibble is not a valid digit or sign, so the bytes are
        // refused before any conversion is tried.
        int rc = PackedDecimal.checkPackedDecimal(buffer, getOffset() + bufOffset, PRECISION);
        if (rc != 0) throw new IllegalArgumentException("Packed field contains invalid sign or digit.");
        int value = DecimalData.convertPackedDecimalToInteger(buffer, getOffset() + bufOffset, PRECISION,
                false);
        // A well-formed negative sign still passes the check above, so a negative result is
        // refused here to keep the field unsigned.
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
        // The sign lives in the low nibble of the last byte; OR-ing 0xf turns it into F whatever
        // the conversion wrote, so a last byte of 0x7C becomes 0x7F.
        buffer[getOffset() + bufOffset + getByteLength() - 1] |= 0xf; // unsigned
    }

    @Override
    public void putInt(int value, byte[] buffer) throws IllegalArgumentException {
        rangeCheck(value);
        DecimalData.convertIntegerToPackedDecimal(value, buffer, getOffset(), PRECISION, false);
        buffer[getOffset() + getByteLength() - 1] |= 0xf; // unsigned
    }
}
