/*
 * Maps a fourteen-digit unsigned packed-decimal field to a long. The getter taking bufOffset
 * validates, converts, and range-checks against zero and maxValue. The single-buffer getter
 * validates and rejects only negatives. Setters range-check, encode, and overwrite the sign nibble
 * with F.
 */
package com.ibm.jzos.fields.daa;

import com.ibm.dataaccess.DecimalData;
import com.ibm.dataaccess.PackedDecimal;

public class PackedUnsignedLongP14Field extends PackedUnsignedLongField {
    /**
     * Fourteen digits plus a sign make fifteen nibbles, so the packed form takes eight bytes with
     * a leading pad nibble.
     */
    private static final int PRECISION = 14;

    public PackedUnsignedLongP14Field(int offset) {
        super(offset, PRECISION);
    }

    @Override
    public long getLong(byte[] buffer, int bufOffset) {
        int rc = PackedDecimal.checkPackedDecimal(buffer, getOffset() + bufOffset, PRECISION);
        if (rc != 0) throw new IllegalArgumentException("Packed field contains invalid sign or digit.");
        long value = DecimalData.convertPackedDecimalToLong(buffer, getOffset() + bufOffset, PRECISION, EXCEPTIONS);
        // Applies the full inherited range test here, not just a sign test, so oversized values
        // are refused as well.
        rangeCheck(value);
        return value;
    }

    @Override
    public long getLong(byte[] buffer) {
        int rc = PackedDecimal.checkPackedDecimal(buffer, getOffset(), PRECISION);
        if (rc != 0) throw new IllegalArgumentException("Packed field contains invalid sign or digit.");
        long value = DecimalData.convertPackedDecimalToLong(buffer, getOffset(), PRECISION, EXCEPTIONS);
        // Only the sign of the converted value is checked on this path.
        if (value < 0) throw new IllegalArgumentException("Packed field contains invalid sign or digit.");
        return value;
    }

    @Override
    public void putLong(long value, byte[] buffer, int bufOffset) throws IllegalArgumentException {
        rangeCheck(value);
        DecimalData.convertLongToPackedDecimal(value, buffer, getOffset() + bufOffset, PRECISION, EXCEPTIONS);
        // The low nibble of the last byte becomes F after encoding, so 0x4C becomes 0x4F.
        buffer[getOffset() + bufOffset + getByteLength() - 1] |= 0xf; // unsigned
    }

    @Override
    public void putLong(long value, byte[] buffer) throws IllegalArgumentException {
        rangeCheck(value);
        DecimalData.convertLongToPackedDecimal(value, buffer, getOffset(), PRECISION, EXCEPTIONS);
        buffer[getOffset() + getByteLength() - 1] |= 0xf; // unsigned
    }
}
