package com.ibm.jzos.fields;

/**
 * Base of binary (COMP) fields of 1 to 8 bytes read and written as long.
 */
public abstract class BinaryAsLongField implements LongAccessor {
    private int offset;
    protected final int length;
    protected final boolean signed;
    /**
     * The largest value the field holds: for example 0xFFFF for 2 unsigned bytes, 0x7FFF for 2
     * signed bytes, and Long.MAX_VALUE for 8 bytes.
     */
    protected final long maxValue;

    protected BinaryAsLongField(int offset, int length, boolean signed) {
        if (length < 1 || length > 8) {
            throw new IllegalArgumentException("Invalid field length: " + length);
        }
        this.offset = offset;
        this.length = length;
        this.signed = signed;
        final int bits = length * 8 - (signed ? 1 : 0);
        this.maxValue = bits >= 63 ? Long.MAX_VALUE : (1L << bits) - 1;
    }

    @Override
    public int getByteLength() {
        return length;
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public boolean isSigned() {
        return signed;
    }

    /**
     * Throws IllegalArgumentException if the value is not within min..max.
     */
    protected void rangeCheck(long value, long min, long max) {
        if (value < min || value > max) {
            throw new IllegalArgumentException("" + value);
        }
    }
}
