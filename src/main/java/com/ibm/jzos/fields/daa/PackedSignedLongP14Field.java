/*
 * Reads and writes a signed 14-digit packed-decimal number as a Java long at a fixed offset in a
 * byte array. A read checks every nibble before it converts. A write calls rangeCheck before any
 * byte changes, so if that call throws, the buffer is left as it was.
 */
package com.ibm.jzos.fields.daa;

import com.ibm.dataaccess.DecimalData;
import com.ibm.dataaccess.PackedDecimal;

public class PackedSignedLongP14Field extends PackedSignedLongField {

	/**
	 * Packed decimal stores two digits per byte plus a sign nibble, so 14 digits take 14/2+1 = 8
	 * bytes.
	 */
	private final static int PRECISION = 14;

	public PackedSignedLongP14Field(int offset) {
		super(offset, PRECISION);
	}

	public long getLong(byte[] buffer, int bufOffset) {
		// getOffset() is the field's place in a record and bufOffset is where that record starts
		// in buffer: offset 4 with bufOffset 100 reads from index 104.
		int rc = PackedDecimal.checkPackedDecimal(buffer, getOffset()+bufOffset, PRECISION);
		if (rc != 0) {
			throw new IllegalArgumentException("Packed field contains invalid sign or digit.");
		}
		return DecimalData.convertPackedDecimalToLong(buffer, getOffset()+bufOffset, PRECISION, false);
	}

	public long getLong(byte[] buffer) {
		int rc = PackedDecimal.checkPackedDecimal(buffer, getOffset(), PRECISION);
		if (rc != 0) {
			throw new IllegalArgumentException("Packed field contains invalid sign or digit.");
		}
		return DecimalData.convertPackedDecimalToLong(buffer, getOffset(), PRECISION, false);
	}

	public void putLong(long value, byte[] buffer, int bufOffset) throws IllegalArgumentException {
		rangeCheck(value);
		// The trailing false asks the library not to check for overflow during conversion.
		DecimalData.convertLongToPackedDecimal(value, buffer, getOffset()+bufOffset, PRECISION, false);
	}

	public void putLong(long value, byte[] buffer) throws IllegalArgumentException {
		rangeCheck(value);
		DecimalData.convertLongToPackedDecimal(value, buffer, getOffset(), PRECISION, false);
	}

}
