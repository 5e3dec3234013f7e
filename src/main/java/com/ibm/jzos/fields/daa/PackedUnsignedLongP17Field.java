/*
 * Reads and writes a 17-digit unsigned packed-decimal number in a byte array, at this field's
 * offset plus an optional base offset. Reads validate and then convert; writes range-check,
 * convert, and then force the sign nibble.
 */
package com.ibm.jzos.fields.daa;

import com.ibm.dataaccess.DecimalData;
import com.ibm.dataaccess.PackedDecimal;

public class PackedUnsignedLongP17Field extends PackedUnsignedLongField {

	private static final int PRECISION = 17;

	public PackedUnsignedLongP17Field(int offset) {
		super(offset,PRECISION);
	}
	
	@Override
	public long getLong(byte[] buffer, int bufOffset) {
		// Validation comes before conversion, so bad digit or sign nibbles raise
		// IllegalArgumentException instead of being converted.
		if (PackedDecimal.checkPackedDecimal(buffer, getOffset()+bufOffset, PRECISION) != 0) {
			throw new IllegalArgumentException("Packed field contains invalid sign or digit.");
		}
		long value = DecimalData.convertPackedDecimalToLong(buffer,getOffset()+bufOffset, PRECISION, false);
		rangeCheck(value);		
		return value;
	}
	
	@Override
	public long getLong(byte[] buffer) {
		if (PackedDecimal.checkPackedDecimal(buffer, getOffset(), PRECISION) != 0) {
			throw new IllegalArgumentException("Packed field contains invalid sign or digit.");
		}
		long value = DecimalData.convertPackedDecimalToLong(buffer,getOffset(), PRECISION, false);
		// Unlike the base-offset variant, this one rejects only negative results and does not call
		// rangeCheck.
		if (value < 0) {
			throw new IllegalArgumentException("Packed field contains invalid sign or digit.");
		}
		return value;
	}
	
	@Override
	public void putLong(long value, byte[] buffer, int bufOffset) throws IllegalArgumentException {
		rangeCheck(value);
		DecimalData.convertLongToPackedDecimal(value, buffer, getOffset()+bufOffset, PRECISION, false);
		// The last byte's low nibble holds the sign, and ORing with 0x0F sets it to F, the
		// unsigned sign, whatever the conversion wrote there.
		buffer[getOffset()+bufOffset+getByteLength()-1] |= 0x0F; 
	}
	
	@Override
	public void putLong(long value, byte[] buffer) throws IllegalArgumentException {
		rangeCheck(value);
		DecimalData.convertLongToPackedDecimal(value, buffer, getOffset(), PRECISION, false);
		buffer[getOffset()+getByteLength()-1] |= 0x0F; 
	}
	

}
