/*
 * Reads and writes an 18-digit unsigned packed-decimal number, following the same
 * validate-convert-check and convert-then-set-sign steps as the 17-digit field, with only
 * PRECISION differing.
 */
package com.ibm.jzos.fields.daa;

import com.ibm.dataaccess.DecimalData;
import com.ibm.dataaccess.PackedDecimal;

public class PackedUnsignedLongP18Field extends PackedUnsignedLongField {

	/**
	 * Eighteen digits always fit in a long, whose maximum value has 19 digits.
	 */
	private static final int PRECISION = 18;

	public PackedUnsignedLongP18Field(int offset) {
		super(offset,PRECISION);
	}
	
	@Override
	public long getLong(byte[] buffer, int bufOffset) {
		if (PackedDecimal.checkPackedDecimal(buffer, getOffset()+bufOffset, PRECISION) != 0) {
			throw new IllegalArgumentException("Packed field contains invalid sign or digit.");
		}
		long value = DecimalData.convertPackedDecimalToLong(buffer,getOffset()+bufOffset, PRECISION, false);
		// The inherited rangeCheck limits results to what this field allows, and it throws before
		// an out-of-range value is returned.
		rangeCheck(value);		
		return value;
	}
	
	@Override
	public long getLong(byte[] buffer) {
		if (PackedDecimal.checkPackedDecimal(buffer, getOffset(), PRECISION) != 0) {
			throw new IllegalArgumentException("Packed field contains invalid sign or digit.");
		}
		long value = DecimalData.convertPackedDecimalToLong(buffer,getOffset(), PRECISION, false);
		// A negative value is reported with the same message as an invalid nibble.
		if (value < 0) {
			throw new IllegalArgumentException("Packed field contains invalid sign or digit.");
		}
		return value;
	}
	@Override
	public void putLong(long value, byte[] buffer, int bufOffset) throws IllegalArgumentException {
		rangeCheck(value);
		DecimalData.convertLongToPackedDecimal(value, buffer, getOffset()+bufOffset, PRECISION, false);
		// This forces the sign nibble in the field's final byte to F, so the stored number is
		// marked unsigned.
		buffer[getOffset()+bufOffset+getByteLength()-1] |= 0x0F; 
	}
	
	@Override
	public void putLong(long value, byte[] buffer) throws IllegalArgumentException {
		rangeCheck(value);
		DecimalData.convertLongToPackedDecimal(value, buffer, getOffset(), PRECISION, false);
		buffer[getOffset()+getByteLength()-1] |= 0x0F; 		
	}
	
}
