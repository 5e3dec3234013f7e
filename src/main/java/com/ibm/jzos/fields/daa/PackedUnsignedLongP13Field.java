/*
 * Reads and writes an unsigned thirteen-digit packed-decimal long at a fixed offset. The bufOffset
 * getter ends with rangeCheck, which bounds the value on both sides. The other getter refuses only
 * negatives. Setters range-check, encode, and then force the sign nibble to F.
 */
package com.ibm.jzos.fields.daa;

import com.ibm.dataaccess.DecimalData;
import com.ibm.dataaccess.PackedDecimal;

public class PackedUnsignedLongP13Field extends PackedUnsignedLongField {
    /**
     * Thirteen digits plus the sign make fourteen nibbles, which fill seven bytes exactly.
     */
    private static final int PRECISION = 13;

    public PackedUnsignedLongP13Field(int offset) {
        super(offset, PRECISION);
    }

    @Override
    public long getLong(byte[] buffer, int bufOffset) {
        int rc = PackedDecimal.checkPackedDecimal(buffer, getOffset() + bufOffset, PRECISION);
        if (rc != 0) throw new IllegalArgumentException("Packed field contains invalid sign or digit.");
        long value = DecimalData.convertPackedDecimalToLong(buffer, getOffset() + bufOffset, PRECISION, EXCEPTIONS);
        rangeCheck(value);
        // Any negative value, or one above maxValue, causes an IllegalArgumentException whose
        // message is the value itself.
        return value;
    }

    @Override
    public long getLong(byte[] buffer) {
        int rc = PackedDecimal.checkPackedDecimal(buffer, getOffset(), PRECISION);
        if (rc != 0) throw new IllegalArgumentException("Packed field contains invalid sign or digit.");
        long value = DecimalData.convertPackedDecimalToLong(buffer, getOffset(), PRECISION, EXCEPTIONS);
        // Catches a well-formed negative sign that the nibble check allowed.
        if (value < 0) throw new IllegalArgumentException("Packed field contains invalid sign or digit.");
        return value;
    }

    @Override
    public void putLong(long value, byte[] buffer, int bufOffset) throws IllegalArgumentException {
        rangeCheck(value);
        DecimalData.convertLongToPackedDecimal(value, buffer, getOffset() + bufOffset, PRECISION, EXCEPTIONS);
        // OR-ing 0xf into the last byte forces an F sign, so 0x3C becomes 0x3F.
        buffer[getOffset() + bufOffset + getByteLength() - 1] |= 0xf; // unsigned
    }

    @Override
    public void putLong(long value, byte[] buffer) throws IllegalArgumentException {
        rangeCheck(value);
        DecimalData.convertLongToPackedDecimal(value, buffer, getOffset(), PRECISION, EXCEPTIONS);
        buffer[getOffset() + getByteLength() - 1] |= 0xf; // unsigned
    }
}
