/*
 * Reads and writes a signed packed-decimal value as a Java long at a fixed offset in a byte array,
 * with the digit count chosen by the constructor. Every accessor reads the precision through
 * getPrecision(). Reads validate the bytes with PackedDecimal.checkPackedDecimal and throw on any
 * nonzero result before DecimalData converts them. Writes call rangeCheck before encoding the
 * value into the buffer.
 */
package com.ibm.jzos.fields.daa;

import com.ibm.dataaccess.DecimalData;
import com.ibm.dataaccess.PackedDecimal;
import com.ibm.jzos.fields.PackedDecimalAsLongField;

public class PackedSignedLongField extends PackedDecimalAsLongField {
    /**
     * The <code>com.ibm.dataaccess.DecimalData.convert*</code> methods all
     * take an exception indicator that throws an ArithmeticException for
     * overflow.  Passing false will ignore this.
     */
    protected final static boolean EXCEPTIONS = false;
    
    /**
     * Constructs a packed-decimal field specifying only the offset and precision.
     */
    public PackedSignedLongField(int offset, int precision) {
        // The precision is kept by the superclass and read back through getPrecision(). The third
        // argument is true for every instance.
        super(offset, precision, true);
    }

    /**
     * The field offset is relative to bufOffset. For example, a precision-11 field at offset 10
     * with bufOffset 200 spans 11/2 + 1 = 6 bytes, at indexes 210 to 215. Validation runs first,
     * so no long is produced from bytes with a bad sign or digit.
     */
    public long getLong(byte[] buffer, int bufOffset) {
        if (PackedDecimal.checkPackedDecimal(buffer, getOffset() + bufOffset,
                getPrecision()) != 0) {
            throw new IllegalArgumentException(
                    "Packed field contains invalid sign or digit.");
        }
        return DecimalData.convertPackedDecimalToLong(buffer, getOffset()
                + bufOffset, getPrecision(), EXCEPTIONS);
    }

    /**
     * This is the same as the offset variant, but getOffset() is used as an absolute index.
     */
    public long getLong(byte[] buffer) {
        if (PackedDecimal.checkPackedDecimal(buffer, getOffset(), getPrecision()) != 0) {
            throw new IllegalArgumentException(
                    "Packed field contains invalid sign or digit.");
        }
        return DecimalData.convertPackedDecimalToLong(buffer, getOffset(),
                getPrecision(), EXCEPTIONS);
    }

    /**
     * rangeCheck runs before the conversion, so if it throws, no byte of the field is written.
     */
    public void putLong(long value, byte[] buffer, int bufOffset) throws IllegalArgumentException {
        rangeCheck(value);
        DecimalData.convertLongToPackedDecimal(value, buffer, getOffset()
                + bufOffset, getPrecision(), EXCEPTIONS);
    }

    public void putLong(long value, byte[] buffer) throws IllegalArgumentException {
        rangeCheck(value);
        DecimalData.convertLongToPackedDecimal(value, buffer, getOffset(),
                getPrecision(), EXCEPTIONS);
    }

}
