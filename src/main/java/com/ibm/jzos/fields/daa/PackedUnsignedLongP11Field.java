/*
 * Binds the unsigned long field to eleven packed digits at a fixed offset. The bufOffset getter
 * validates nibbles, converts, and applies rangeCheck; the plain getter validates, converts, and
 * refuses only negative values. Both setters range-check before encoding and then force an F sign.
 */
package com.ibm.jzos.fields.daa;

import com.ibm.dataaccess.DecimalData;
import com.ibm.dataaccess.PackedDecimal;

public class PackedUnsignedLongP11Field extends PackedUnsignedLongField {
    /**
     * Eleven digits plus the sign make twelve nibbles, which fill six bytes with no pad.
     */
    private static final int PRECISION = 11;

    public PackedUnsignedLongP11Field(int offset) {
        super(offset, PRECISION);
    }

    @Override
    public long getLong(byte[] buffer, int bufOffset) {
        int rc = PackedDecimal.checkPackedDecimal(buffer, getOffset() + bufOffset, PRECISION);
        if (rc != 0) throw new IllegalArgumentException("Packed field contains invalid sign or digit.");
        long value = DecimalData.convertPackedDecimalToLong(buffer, getOffset() + bufOffset, PRECISION, EXCEPTIONS);
        // Reuses the inherited bounds test, so a negative value or one above maxValue throws with
        // the bare number as its message.
        rangeCheck(value);
        return value;
    }

    @Override
    public long getLong(byte[] buffer) {
        int rc = PackedDecimal.checkPackedDecimal(buffer, getOffset(), PRECISION);
        if (rc != 0) throw new IllegalArgumentException("Packed field contains invalid sign or digit.");
        long value = DecimalData.convertPackedDecimalToLong(buffer, getOffset(), PRECISION, EXCEPTIONS);
        // A valid negative sign slips past checkPackedDecimal, so the converted value's sign is
        // tested here.
        if (value < 0) throw new IllegalArgumentException("Packed field contains invalid sign or digit.");
        return value;
    }

    @Override
    public void putLong(long value, byte[] buffer, int bufOffset) throws IllegalArgumentException {
        rangeCheck(value);
        DecimalData.convertLongToPackedDecimal(value, buffer, getOffset() + bufOffset, PRECISION, EXCEPTIONS);
        // Sets the sign nibble to F after conversion, for example turning a trailing 0x1C into
        // 0x1F.
        buffer[getOffset() + bufOffset + getByteLength() - 1] |= 0xf; // unsigned
    }

    @Override
    public void putLong(long value, byte[] buffer) throws IllegalArgumentException {
        rangeCheck(value);
        DecimalData.convertLongToPackedDecimal(value, buffer, getOffset(), PRECISION, EXCEPTIONS);
        buffer[getOffset() + getByteLength() - 1] |= 0xf; // unsigned
    }
}
