package com.ibm.jzos.fields.daa;

import com.ibm.dataaccess.DecimalData;
import com.ibm.dataaccess.PackedDecimal;
import com.ibm.jzos.fields.PackedDecimalAsBigDecimalField;

import java.math.BigDecimal;

/**
 * Define a simple packed decimal field having an arbitrary number of whole 
 * and fractional digits, with or without a decimal point.
 * <p>
 * The data is unmarshalled/marshalled using the DAA utility classes
 * <pre>com.ibm.dataaccess.DecimalData</pre> and 
 * <pre>com.ibm.dataaccess.PackedDecimal</pre>.
 * </p><p>
 * The field data is verified whenever the <em>get</em> method is invoked;
 * an invalid sign or digit causes 
 * a {@link java.lang.IllegalArgumentException} to be thrown.
 * </p>
 * @see {@link "com.ibm.dataaccess.DecimalData"}
 * @see {@link "com.ibm.dataaccess.PackedDecimal"}
 */
public class PackedBigDecimalField extends PackedDecimalAsBigDecimalField{
    //The values for packed decimal fields always throw exceptions for 
    //bad data
    protected static final boolean EXCEPTIONS = true;
    
    /**
     * Validation is always on. precision counts all decimal digits, and scale counts how many of
     * them are fractional.
     */
    public PackedBigDecimalField(int offset, int precision, int scale) {
        super(offset, precision, scale, EXCEPTIONS);
    }

    public BigDecimal getBigDecimal(byte[] buf, int offset) throws IllegalArgumentException {
        // The sign and every digit are checked before conversion, so bad data raises
        // IllegalArgumentException with one fixed message.
        int rc = PackedDecimal.checkPackedDecimal(buf, getOffset() + offset, getPrecision());
        if (rc != 0)
            throw new IllegalArgumentException("Packed field contains invalid " +
                            "sign or digit.");
        // offset is added to the field's own offset, locating a record placed anywhere in buf.
        return com.ibm.dataaccess.DecimalData.convertPackedDecimalToBigDecimal(
                        buf, getOffset() + offset, getPrecision(), getScale(), EXCEPTIONS);
    }

    public BigDecimal getBigDecimal(byte[] buf) throws IllegalArgumentException {
        int rc = PackedDecimal.checkPackedDecimal(buf, getOffset(), getPrecision());
        if (rc != 0)
            throw new IllegalArgumentException("Packed field contains invalid " +
                            "sign or digit.");
        return com.ibm.dataaccess.DecimalData.convertPackedDecimalToBigDecimal(
                        buf, getOffset(), getPrecision(), getScale(), true);
    }

    /*
     * Digits beyond the field's scale are truncated; if the resulting
     *  precision is greater than the specified precision of the field,
     *  an IllegalArgumentException is thrown
     */
    public void putBigDecimal(BigDecimal value, byte[] buf, int offset) throws IllegalArgumentException {       
        // ROUND_DOWN drops extra fractional digits toward zero. With scale 2, 12.349 becomes 12.34
        // and -12.349 becomes -12.34.
        BigDecimal bd = value.setScale(getScale(), BigDecimal.ROUND_DOWN);
        // This check runs after rescaling, so padded zeros count. With precision 5 and scale 2,
        // 123.4 becomes 123.40 (5 digits, accepted), while 1234.5 becomes 1234.50 (6 digits,
        // rejected).
        if (bd.precision() > getPrecision())
            throw new IllegalArgumentException("" + value);
        // buf is written only after both steps above succeed, so a rejected value leaves it
        // untouched.
        com.ibm.dataaccess.DecimalData.convertBigDecimalToPackedDecimal(
                        bd, buf, getOffset() + offset, getPrecision(), true);
    }

    /*
     * Digits beyond the field's scale are truncated; if the resulting
     *  precision is greater than the specified precision of the field,
     *  an IllegalArgumentException is thrown
     */
    public void putBigDecimal(BigDecimal value, byte[] buf) throws IllegalArgumentException {
        BigDecimal bd = value.setScale(getScale(), BigDecimal.ROUND_DOWN);
        if (bd.precision() > getPrecision())
            throw new IllegalArgumentException("" + value);
        com.ibm.dataaccess.DecimalData.convertBigDecimalToPackedDecimal(
                        bd, buf, getOffset(), getPrecision(), true);
    }

}
