package com.ibm.jzos.fields;

import java.math.BigInteger;

/**
 * Reads and writes a field of a record buffer as a BigInteger.
 */
public interface BigIntegerAccessor {

    /**
     * @return the length of the field in bytes.
     */
    int getByteLength();

    /**
     * @return the offset of the field in the record.
     */
    int getOffset();

    void setOffset(int offset);

    BigInteger getBigInteger(byte[] buffer);

    /**
     * @param bufOffset where the record starts in the buffer
     */
    BigInteger getBigInteger(byte[] buffer, int bufOffset);

    void putBigInteger(BigInteger value, byte[] buffer);

    /**
     * @param bufOffset where the record starts in the buffer
     */
    void putBigInteger(BigInteger value, byte[] buffer, int bufOffset);
}
