/*
 * Base for unsigned packed-decimal fields read as long, with the precision given at construction.
 * Reads validate nibbles, convert, and refuse negatives; writes call rangeCheck, encode, then
 * force the sign nibble to F. The fixed-precision subclasses reuse EXCEPTIONS and the rangeCheck
 * override defined here.
 */
package com.ibm.jzos.fields.daa;

import com.ibm.dataaccess.DecimalData;
import com.ibm.dataaccess.PackedDecimal;
import com.ibm.jzos.fields.PackedDecimalAsLongField;

public class PackedUnsignedLongField extends PackedDecimalAsLongField {
    /**
     * Passed as the library's final conversion argument; false means the conversion calls are not
     * asked to throw, so the checks around each call decide what is rejected.
     */
    protected final static boolean EXCEPTIONS = false; // exceptions ignored
    public PackedUnsignedLongField(int offset, int precision) {
        super(offset, precision, false);
    }

    @Override
    public long getLong(byte[] buffer, int bufOffset) {
        // Uses getPrecision() rather than a constant, so the same code serves whatever precision
        // the constructor received.
        int rc = PackedDecimal.checkPackedDecimal(buffer, getOffset() + bufOffset, getPrecision());
        if (rc != 0) throw new IllegalArgumentException("Packed field contains invalid sign or digit.");
        long value = DecimalData.convertPackedDecimalToLong(buffer, getOffset() + bufOffset, getPrecision(),
                EXCEPTIONS);
        // A valid negative sign nibble passes checkPackedDecimal, so negativity is tested on the
        // converted long.
        if (value < 0) throw new IllegalArgumentException("Packed field contains invalid sign or digit. value=" + value);
        return value;
    }
    
    @Override
    public long getLong(byte[] buffer) {
        int rc = PackedDecimal.checkPackedDecimal(buffer, getOffset(), getPrecision());
        if (rc != 0) throw new IllegalArgumentException("Packed field contains invalid sign or digit.");
        long value = DecimalData.convertPackedDecimalToLong(buffer, getOffset(), getPrecision(),
                EXCEPTIONS);
        if (value < 0) throw new IllegalArgumentException("Packed field contains invalid sign or digit.");
        return value;
    }

    @Override
    public void putLong(long value, byte[] buffer, int bufOffset) throws IllegalArgumentException {
        rangeCheck(value);
        DecimalData.convertLongToPackedDecimal(value, buffer, getOffset() + bufOffset, getPrecision(), EXCEPTIONS);
        // Forces the low nibble of the field's last byte to F after encoding, so a trailing 0x5C
        // becomes 0x5F.
        buffer[getOffset() + bufOffset + getByteLength() - 1] |= 0xf; // unsigned
    }

    @Override
    public void putLong(long value, byte[] buffer) throws IllegalArgumentException {
        rangeCheck(value);
        DecimalData.convertLongToPackedDecimal(value, buffer, getOffset(), getPrecision(), EXCEPTIONS);
        buffer[getOffset() + getByteLength() - 1] |= 0xf; // unsigned
    }

    @Override
    protected void rangeCheck(long value) {
        // Accepts 0 through the superclass's maxValue inclusive; the exception message is only the
        // rejected number, so -5 yields "-5".
        if (value < 0 || value > maxValue) throw new IllegalArgumentException("" + value);
    }
}
