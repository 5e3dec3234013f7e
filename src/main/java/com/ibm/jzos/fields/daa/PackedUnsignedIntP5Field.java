/*
 * Reads and writes a five-digit unsigned packed-decimal field as an int. Reads check the nibbles,
 * convert, and throw on negative results. Writes check the range, convert, and then force the sign
 * nibble to F.
 */
package com.ibm.jzos.fields.daa;

import com.ibm.dataaccess.DecimalData;
import com.ibm.dataaccess.PackedDecimal;

public class PackedUnsignedIntP5Field extends PackedUnsignedIntField {

	/**
	 * Five digits plus the sign fill 5/2+1 = 3 bytes with no padding. The constructor passes this
	 * value up, so getByteLength() and the conversions refer to the same width.
	 */
	private final static int PRECISION = 5;

	public PackedUnsignedIntP5Field(int offset) {
		super(offset, PRECISION);
	}

	public int getInt(byte[] buffer, int bufOffset) {
		int rc = PackedDecimal.checkPackedDecimal(buffer, getOffset()+bufOffset, PRECISION);
		if (rc != 0) {
			throw new IllegalArgumentException("Packed field contains invalid sign or digit.");
		}
		int value = DecimalData.convertPackedDecimalToInteger(buffer, getOffset()+bufOffset, PRECISION, EXCEPTIONS);
		// A negative sign nibble can pass the check but produce a value below zero, which is
		// rejected.
		if (value < 0) {
			throw new IllegalArgumentException("Packed field contains invalid sign or digit. value="+value);
		}
		return value;
	}

	public int getInt(byte[] buffer) {
		int rc = PackedDecimal.checkPackedDecimal(buffer, getOffset(), PRECISION);
		if (rc != 0) {
			throw new IllegalArgumentException("Packed field contains invalid sign or digit.");
		}
		int value = DecimalData.convertPackedDecimalToInteger(buffer, getOffset(), PRECISION, EXCEPTIONS);
		if (value < 0) {
			throw new IllegalArgumentException("Packed field contains invalid sign or digit. value="+value);
		}
		return value;
	}

	/**
	 * Writing 12345 gives 0x12 0x34 and then 5 plus a sign nibble. ORing that last byte with 0x0f
	 * makes it 0x5F.
	 */
	public void putInt(int value, byte[] buffer, int bufOffset) throws IllegalArgumentException {
		rangeCheck(value);
		DecimalData.convertIntegerToPackedDecimal(value, buffer, getOffset()+bufOffset, PRECISION, EXCEPTIONS);
		// Turn the sign nibble to f - always unsigned.
		buffer[getOffset()+bufOffset+getByteLength()-1] |= 0x0f;
	}

	public void putInt(int value, byte[] buffer) throws IllegalArgumentException {
		rangeCheck(value);
		DecimalData.convertIntegerToPackedDecimal(value, buffer, getOffset(), PRECISION, EXCEPTIONS);
		// Turn the sign nibble to f - always unsigned.
		buffer[getOffset()+getByteLength()-1] |= 0x0f;
	}

}
