package com.ibm.jzos.fields.daa;

import com.ibm.dataaccess.DecimalData;
import com.ibm.dataaccess.PackedDecimal;

import java.math.BigDecimal;

/**
 * Define a packed decimal field having precision 11, and an arbitrary number of fractional 
 * digits, with or without a decimal point.
 * @see {@link PackedBigDecimalField}
 */
public class PackedBigDecimalP11Field extends PackedBigDecimalField {
    /**
     * Eleven digits plus the sign nibble make 12 nibbles, exactly 6 bytes with no padding.
     */
    private static final int PRECISION = 11;

    /**
     * Only offset and scale vary; every check and conversion below uses this fixed precision
     * instead of getPrecision().
     */
    public PackedBigDecimalP11Field(int offset, int scale) {
        super(offset, PRECISION, scale);
    }

    public BigDecimal getBigDecimal(byte[] buf, int offset) throws IllegalArgumentException {
        // The sign and all eleven digits are checked before converting, so bad data raises
        // IllegalArgumentException with one fixed message.
        int rc = PackedDecimal.checkPackedDecimal(buf, getOffset() + offset, 
                        PRECISION);
        if (rc != 0)
            throw new IllegalArgumentException("Packed field contains invalid " +
                            "sign or digit.");
        return DecimalData.convertPackedDecimalToBigDecimal(
                        buf, getOffset() + offset, PRECISION, getScale(), true);
    }

    public BigDecimal getBigDecimal(byte[] buf) throws IllegalArgumentException {
        int rc = PackedDecimal.checkPackedDecimal(buf, getOffset(), 
                        PRECISION);
        if (rc != 0)
            throw new IllegalArgumentException("Packed field contains invalid " +
                            "sign or digit.");
        return DecimalData.convertPackedDecimalToBigDecimal(
                        buf, getOffset(), PRECISION, getScale(), true);
    }

    /*
     * Digits beyond the field's scale are truncated; if the resulting
     *  precision is greater than the specified precision of the field,
     *  an IllegalArgumentException is thrown
     */
    public void putBigDecimal(BigDecimal value, byte[] buf, int offset) throws IllegalArgumentException {       
        BigDecimal bd = value.setScale(getScale(), BigDecimal.ROUND_DOWN);
        // This check runs after rescaling, so padded zeros count. With scale 2, 123456789.999
        // becomes 123456789.99 (11 digits, accepted), while 1234567890.1 becomes 1234567890.10 (12
        // digits, rejected).
        if (bd.precision() > PRECISION)
            throw new IllegalArgumentException("" + value);
        // Nothing is written to buf unless both steps above succeed.
        DecimalData.convertBigDecimalToPackedDecimal(
                        bd, buf, getOffset() + offset, PRECISION, true);
    }

    /*
     * Digits beyond the field's scale are truncated; if the resulting
     *  precision is greater than the specified precision of the field,
     *  an IllegalArgumentException is thrown
     */
    public void putBigDecimal(BigDecimal value, byte[] buf) throws IllegalArgumentException {
        BigDecimal bd = value.setScale(getScale(), BigDecimal.ROUND_DOWN);
        if (bd.precision() > PRECISION)
            throw new IllegalArgumentException("" + value);
        DecimalData.convertBigDecimalToPackedDecimal(
                        bd, buf, getOffset(), PRECISION, true);
    }

}
