package com.ibm.jzos.fields.daa;

import com.ibm.dataaccess.ByteArrayMarshaller;
import com.ibm.dataaccess.ByteArrayUnmarshaller;
import com.ibm.jzos.fields.BinaryAsLongField;

/**
 * Define a simple unsigned binary long integer field, with no scale factor.
 * <p>
 * The data is unmarshalled/marshalled using the DAA utility classes
 * <pre>com.ibm.dataaccess.ByteArrayMarshaller</pre> and 
 * <pre>com.ibm.dataaccess.ByteArrayUnmarshaller</pre>
 * </p><p>
 * The field data is assumed to be in <em>big endian</em> byte order.
 * </p>
 * @see {@link BinaryUnsignedIntField}
 */
public class BinaryUnsignedLongField extends BinaryAsLongField{
    /**
     * Same byte order and no-sign-extension flags as the int variant.
     */
    protected static final boolean BIG_ENDIAN  = true;
    protected static final boolean SIGN_EXTEND = false;
    
    
    /**
     * The length is passed straight to the superclass with no check here.
     */
    public BinaryUnsignedLongField(int offset, int length) {
        super(offset, length, SIGN_EXTEND);
    }
    
    /**
     * The field is always unsigned, so any change of signedness is refused.
     */
    public void setSigned(boolean signed){
        throw new UnsupportedOperationException();
    }

    public long getLong(byte[] buf, int offset) {
        long value = ByteArrayUnmarshaller.readLong(
                        buf, getOffset() + offset, BIG_ENDIAN, length, SIGN_EXTEND);
        // A negative long can only come from an 8-byte field whose top bit is set, that is a value
        // above Long.MAX_VALUE.
        if (value < 0)
            throw new IllegalArgumentException("Packed field contains invalid " +
                            "sign or digit.");
        return value;
    }
    
    public long getLong(byte[] buf) {
        long value = ByteArrayUnmarshaller.readLong(buf, getOffset(), BIG_ENDIAN, length, SIGN_EXTEND);
        if (value < 0)
            throw new IllegalArgumentException("Packed field contains invalid " +
                            "sign or digit.");
        return value;
    }

    /**
     * offset is relative to the field's own offset. The value is checked from 0 up to the
     * inherited maxValue before writing.
     */
    public void putLong(long value, byte[] buf, int offset) throws IllegalArgumentException {
        rangeCheck(value, 0L, maxValue);
        ByteArrayMarshaller.writeLong(value, buf, getOffset() + offset, BIG_ENDIAN, length); 
    }
    
    public void putLong(long value, byte[] buf) throws IllegalArgumentException {
        rangeCheck(value, 0L, maxValue);
        ByteArrayMarshaller.writeLong(value, buf, getOffset(), BIG_ENDIAN, length);        
    }

}
