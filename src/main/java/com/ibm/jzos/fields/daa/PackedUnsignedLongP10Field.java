/*
 * Fixes the unsigned long field at ten packed digits. The bufOffset read converts and then passes
 * the result through rangeCheck, which refuses both negatives and values above maxValue. The
 * one-argument read refuses only negatives. Writes range-check, encode, and set the sign nibble to
 * F.
 */
package com.ibm.jzos.fields.daa;

import com.ibm.dataaccess.DecimalData;
import com.ibm.dataaccess.PackedDecimal;

public class PackedUnsignedLongP10Field extends PackedUnsignedLongField {
    /**
     * Ten digits plus a sign make eleven nibbles, so the packed form is six bytes with a leading
     * zero pad nibble.
     */
    private static final int PRECISION = 10;

    public PackedUnsignedLongP10Field(int offset) {
        super(offset, PRECISION);
    }

    @Override
    public long getLong(byte[] buffer, int bufOffset) {
        int rc = PackedDecimal.checkPackedDecimal(buffer, getOffset() + bufOffset, PRECISION);
        if (rc != 0) throw new IllegalArgumentException("Packed field contains invalid sign or digit.");
        long value = DecimalData.convertPackedDecimalToLong(buffer, getOffset() + bufOffset, PRECISION, EXCEPTIONS);
        // rangeCheck refuses both negative values and values above maxValue, and its message holds
        // only the number.
        rangeCheck(value);
        return value;
    }

    @Override
    public long getLong(byte[] buffer) {
        int rc = PackedDecimal.checkPackedDecimal(buffer, getOffset(), PRECISION);
        if (rc != 0) throw new IllegalArgumentException("Packed field contains invalid sign or digit.");
        long value = DecimalData.convertPackedDecimalToLong(buffer, getOffset(), PRECISION, EXCEPTIONS);
        // Only the sign is enforced here; the value is not compared with maxValue.
        if (value < 0) throw new IllegalArgumentException("Packed field contains invalid sign or digit.");
        return value;
    }

    @Override
    public void putLong(long value, byte[] buffer, int bufOffset) throws IllegalArgumentException {
        rangeCheck(value);
        DecimalData.convertLongToPackedDecimal(value, buffer, getOffset() + bufOffset, PRECISION, EXCEPTIONS);
        // The last byte's low nibble is the sign, and OR-ing 0xf makes it F, so 0x0C becomes 0x0F.
        buffer[getOffset() + bufOffset + getByteLength() - 1] |= 0xf; // unsigned
    }

    @Override
    public void putLong(long value, byte[] buffer) throws IllegalArgumentException {
        rangeCheck(value);
        DecimalData.convertLongToPackedDecimal(value, buffer, getOffset(), PRECISION, EXCEPTIONS);
        buffer[getOffset() + getByteLength() - 1] |= 0xf; // unsigned
    }
}
