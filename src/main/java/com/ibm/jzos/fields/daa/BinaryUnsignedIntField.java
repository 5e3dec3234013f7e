/*
 * Reads and writes an unsigned big-endian binary integer of 1 to 4 bytes in a byte array through
 * the DAA marshalling classes. The constructors derive maxValue from the length, the get methods
 * read without sign extension and reject a negative result, and the put methods check the value
 * against 0..maxValue before writing.
 */
package com.ibm.jzos.fields.daa;

import com.ibm.dataaccess.ByteArrayMarshaller;
import com.ibm.dataaccess.ByteArrayUnmarshaller;
import com.ibm.jzos.fields.BinaryAsIntField;

/**
 * Define a simple unsigned binary integer field, with no scale factor.
 * <p>
 * The data is unmarshalled/marshalled using the DAA utility classes
 * <pre>com.ibm.dataaccess.ByteArrayMarshaller</pre> and 
 * <pre>com.ibm.dataaccess.ByteArrayUnmarshaller</pre>
 * Binary fields occupy from 1 to 4 bytes.
 * </p><p>
 * The field data is assumed to be in <em>big endian</em> byte order.
 * </p>
 * @see {@link BinaryUnsignedLongField}
 */
public class BinaryUnsignedIntField extends BinaryAsIntField {
    protected static final boolean BIG_ENDIAN  = true;
    protected static final boolean SIGN_EXTEND = false;
 
    protected final int maxValue;
    
    public BinaryUnsignedIntField(int offset) {
        super(offset, 4, SIGN_EXTEND);
        this.maxValue = initMaxValue(length);
    }
    
    public BinaryUnsignedIntField(int offset, int length) {
        super(offset, length, SIGN_EXTEND);
        this.maxValue = initMaxValue(length);
    }
    
    /**
     * Any length outside 1..4, such as 0 or 5, throws here, so construction fails.
     */
    private int initMaxValue(int length){
        switch(length){
            case 1:
                return 0xFF;
            case 2:
                return 0xFFFF;
            case 3:
                return 0xFFFFFF;
            // Four bytes could hold 0xFFFFFFFF, but an int stops at 0x7FFFFFFF, so putInt refuses
            // values with the top bit set.
            case 4:
                //NB: *signed* max int
                return Integer.MAX_VALUE;
                
            default:
                throw new IllegalArgumentException("Invalid field length: "
                            + length);
        }
    }
    
    /**
     * Signedness stays fixed at SIGN_EXTEND false, so any change is refused.
     */
    public void setSigned(boolean signed){
        throw new UnsupportedOperationException();
    }
 
    public int getInt(byte[] buf) {
        int value = ByteArrayUnmarshaller.readInt(
                        buf, getOffset(), BIG_ENDIAN, length, SIGN_EXTEND);
        // Only a 4-byte field can come back negative, when its top bit is set, as with bytes FF FF
        // FF FF.
        if (value < 0)
            throw new IllegalArgumentException("Packed field contains invalid " +
                            "sign or digit.");
        return value;
    }

    /**
     * The caller's offset is added to the field's own offset.
     */
    public int getInt(byte[] buf, int offset) {
        int value = ByteArrayUnmarshaller.readInt(
                        buf, getOffset() + offset, BIG_ENDIAN, length, SIGN_EXTEND);
        if (value < 0)
            throw new IllegalArgumentException("Packed field contains invalid " +
                            "sign or digit.");
        return value;
    }
 
    public void putInt(int value, byte[] buf) {
        // For length 2, values 0..65535 pass, while -1 or 65536 fail the check.
        rangeCheck(value, 0, maxValue);
        ByteArrayMarshaller.writeInt(
                  value, buf, getOffset(), BIG_ENDIAN, length);
    }

    public void putInt(int value, byte[] buf, int offset) {
        rangeCheck(value, 0, maxValue);
        ByteArrayMarshaller.writeInt(
                  value, buf, getOffset() + offset, BIG_ENDIAN, length);
    }

}
