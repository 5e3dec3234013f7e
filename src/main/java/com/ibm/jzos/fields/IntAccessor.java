package com.ibm.jzos.fields;

/**
 * Reads and writes a field of a record buffer as an int.
 */
public interface IntAccessor {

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

    int getInt(byte[] buffer);

    /**
     * @param bufOffset where the record starts in the buffer
     */
    int getInt(byte[] buffer, int bufOffset);

    void putInt(int value, byte[] buffer);

    /**
     * @param bufOffset where the record starts in the buffer
     */
    void putInt(int value, byte[] buffer, int bufOffset);
}
