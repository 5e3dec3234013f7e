/*
 * Handles a fifteen-digit unsigned packed-decimal long at a fixed offset. Reading with bufOffset
 * means a nibble check, a conversion, then rangeCheck; reading without it means a nibble check, a
 * conversion, and a negativity test. Writing means rangeCheck, encoding, then forcing the sign
 * nibble to F.
 */
package com.ibm.jzos.fields.daa;

import com.ibm.dataaccess.DecimalData;
import com.ibm.dataaccess.PackedDecimal;

public class PackedUnsignedLongP15Field extends PackedUnsignedLongField {
    /**
     * Fifteen digits plus the sign make sixteen nibbles, which fill eight bytes exactly.
     */
    private static final int PRECISION = 15;

    public PackedUnsignedLongP15Field(int offset) {
        super(offset, PRECISION);
    }

    @Override
    public long getLong(byte[] buffer, int bufOffset) {
        int rc = PackedDecimal.checkPackedDecimal(buffer, getOffset() + bufOffset, PRECISION);
        if (rc != 0) throw new IllegalArgumentException("Packed field contains invalid sign or digit.");
        long value = DecimalData.convertPackedDecimalToLong(buffer, getOffset() + bufOffset, PRECISION, EXCEPTIONS);
        // rangeCheck throws for values below zero or above maxValue, using the bare number as the
        // message.
        rangeCheck(value);
        return value;
    }

    @Override
    public long getLong(byte[] buffer) {
        int rc = PackedDecimal.checkPackedDecimal(buffer, getOffset(), PRECISION);
        if (rc != 0) throw new IllegalArgumentException("Packed field contains invalid sign or digit.");
        long value = DecimalData.convertPackedDecimalToLong(buffer, getOffset(), PRECISION, EXCEPTIONS);
        // A negative sign nibble passes validation, so the converted value is tested for
        // negativity here.
        if (value < 0) throw new IllegalArgumentException("Packed field contains invalid sign or digit.");
        return value;
    }

    @Override
    public void putLong(long value, byte[] buffer, int bufOffset) throws IllegalArgumentException {
        rangeCheck(value);
        DecimalData.convertLongToPackedDecimal(value, buffer, getOffset() + bufOffset, PRECISION, EXCEPTIONS);
        // Marks the field unsigned by OR-ing 0xf into its last byte, e.g. 0x5D becomes 0x5F.
        buffer[getOffset() + bufOffset + getByteLength() - 1] |= 0xf; // unsigned
    }

    @Override
    public void putLong(long value, byte[] buffer) throws IllegalArgumentException {
        rangeCheck(value);
        DecimalData.convertLongToPackedDecimal(value, buffer, getOffset(), PRECISION, EXCEPTIONS);
        buffer[getOffset() + getByteLength() - 1] |= 0xf; // unsigned
    }
}
