/*
 * Base for unsigned packed-decimal int fields whose precision is set at construction. A read
 * validates the nibbles, converts, and then rejects a negative result, so a value stored with a
 * negative sign cannot be read through this field. A write accepts only 0 through maxValue,
 * converts, and then forces the sign nibble to F. Subclasses with a fixed precision repeat this
 * logic with a constant in place of getPrecision().
 */
package com.ibm.jzos.fields.daa;

import com.ibm.dataaccess.DecimalData;
import com.ibm.dataaccess.PackedDecimal;
import com.ibm.jzos.fields.PackedDecimalAsIntField;

public class PackedUnsignedIntField extends PackedDecimalAsIntField {
	/**
	 * Passed as the conversions' overflow-check flag. Because it is false, the bounds are enforced
	 * here instead: rangeCheck on write and the negative test on read.
	 */
	protected final static boolean EXCEPTIONS = false;

	public PackedUnsignedIntField(int offset, int precision) {
		super(offset, precision, false);
	}

	public int getInt(byte[] buffer, int bufOffset) {
		int rc = PackedDecimal.checkPackedDecimal(buffer, getOffset()+bufOffset, getPrecision());
		if (rc != 0) {
			throw new IllegalArgumentException("Packed field contains invalid sign or digit.");
		}
		int value = DecimalData.convertPackedDecimalToInteger(buffer, getOffset()+bufOffset, getPrecision(), EXCEPTIONS);
		// Nibbles can pass the check and still carry a negative sign, which decodes to a value
		// below zero. Zero itself is accepted.
		if (value < 0) {
			throw new IllegalArgumentException(""+value);
		}
		return value;
	}

	public int getInt(byte[] buffer) {
		int rc = PackedDecimal.checkPackedDecimal(buffer, getOffset(), getPrecision());
		if (rc != 0) {
			throw new IllegalArgumentException("Packed field contains invalid sign or digit.");
		}
		int value = DecimalData.convertPackedDecimalToInteger(buffer, getOffset(), getPrecision(), EXCEPTIONS);
		if (value < 0) {
			throw new IllegalArgumentException("Packed field contains invalid sign or digit. value="+value);
		}
		return value;
	}

	/**
	 * The sign byte is the field's last byte: offset 4, bufOffset 10 and a 2-byte field give index
	 * 15. ORing it with 0x0f sets its low nibble to F whatever sign was written, so 0x3C becomes
	 * 0x3F.
	 */
	public void putInt(int value, byte[] buffer, int bufOffset) throws IllegalArgumentException {
		rangeCheck(value);
		DecimalData.convertIntegerToPackedDecimal(value, buffer, getOffset()+bufOffset, getPrecision(), EXCEPTIONS);
		// Turn the sign nibble to f - always unsigned.
		buffer[getOffset()+bufOffset+getByteLength()-1] |= 0x0f;
	}

	public void putInt(int value, byte[] buffer) throws IllegalArgumentException {
		rangeCheck(value);
		DecimalData.convertIntegerToPackedDecimal(value, buffer, getOffset(), getPrecision(), EXCEPTIONS);
		// Turn the sign nibble to f - always unsigned.
		buffer[getOffset()+getByteLength()-1] |= 0x0f;
	}

	/**
	 * Both bounds are inclusive: 0 and maxValue pass, while -1 or maxValue+1 throws with the value
	 * as the message. This method runs before conversion, so a rejected value leaves buffer
	 * unchanged.
	 */
	protected void rangeCheck(int value) {
		if (value < 0 ||
			value > maxValue) {
			throw new IllegalArgumentException(""+value);
		}
	}
}
