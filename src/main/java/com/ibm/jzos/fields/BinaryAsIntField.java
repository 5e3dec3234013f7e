package com.ibm.jzos.fields;

/**
 * Base of binary (COMP) fields of 1 to 4 bytes read and written as int.
 */
public abstract class BinaryAsIntField implements IntAccessor {
    private int offset;
    protected final int length;
    protected final boolean signed;

    protected BinaryAsIntField(int offset, int length, boolean signed) {
        this.offset = offset;
        this.length = length;
        this.signed = signed;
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
    protected void rangeCheck(int value, int min, int max) {
        if (value < min || value > max) {
            throw new IllegalArgumentException("" + value);
        }
    }
}
