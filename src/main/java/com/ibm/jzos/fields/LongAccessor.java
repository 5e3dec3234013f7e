package com.ibm.jzos.fields;

/**
 * Reads and writes a field of a record buffer as a long.
 */
public interface LongAccessor {

    /**
     * @return the length of the field in bytes.
     */
    int getByteLength();

    /**
     * @return the offset of the field in the record.
     */
    int getOffset();

    void setOffset(int offset);

    /**
     * @return true if the field can hold negative values.
     */
    boolean isSigned();

    long getLong(byte[] buffer);

    /**
     * @param bufOffset where the record starts in the buffer
     */
    long getLong(byte[] buffer, int bufOffset);

    void putLong(long value, byte[] buffer);

    /**
     * @param bufOffset where the record starts in the buffer
     */
    void putLong(long value, byte[] buffer, int bufOffset);
}
