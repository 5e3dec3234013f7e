package com.ibm.jzos.fields;

import java.math.BigInteger;

/**
 * Implements reading/writing a packed decimal (COMP-3 for USAGE) as a BigInteger.
 */
public class PackedDecimalAsBigIntegerField implements BigIntegerAccessor {
  private int offset;
  private int length;
  private int precision;
  private boolean signed;
  private int scale;
  private BigInteger scaleFactor;
  private PackedDecimalAsLongField longConverter; // Used If precision-scale <= 18
  private long longScaleFactor=1; // Used if precision-scale <= 18

  /**
   * Packed decimal field constructor
   */
  public PackedDecimalAsBigIntegerField(int offset, int precision,
                                        int scale, boolean signed) {
    // Precision is capped at 31 digits; with the sign nibble that is at most 16 bytes.
    if (precision < 1 || precision > 31)
      throw new IllegalArgumentException("precision");
    this.offset = offset;
    this.precision = precision;
    // One nibble per digit plus a sign nibble, rounded up to whole bytes: precision 5 gives 3
    // bytes, and so does precision 4.
    this.length = (precision + 2) / 2;
    this.signed = signed;
    this.scale = scale;
    // Only zero or negative scales are accepted; a negative scale means implied trailing zeros, so
    // scale -2 stores 123 for 12300.
    if (scale > 0) {
      throw new IllegalArgumentException("scale must be <= 0");
    } else if (scale < 0) {
      scaleFactor = BigInteger.valueOf(10).pow(-scale);
    }
    // When the scaled value fits in a long, delegate to a
    // PackedDecimalAsLongField with the same precision.
    if ((precision - scale) <= 18) {
      longConverter = new PackedDecimalAsLongField(offset, precision, signed);
      // Runs -scale times: scale -3 gives longScaleFactor 1000.
      for (int i = scale; i < 0; i++)
        longScaleFactor *= 10;
    }
  }

  /**
   * @return byte length of this field.
   */
  @Override
  public int getByteLength() {
    return length;
  }

  @Override
  public int getOffset() {
    return offset;
  }

  @Override
  public void setOffset(int offset) {
    this.offset = offset;
  }
  
  /**
   * @return max number of digits allowed.
   */
  public int getPrecision() {
    return precision;
  }

  @Override
  public BigInteger getBigInteger(byte[] buffer) throws IllegalArgumentException {
    return getBigInteger(buffer, 0);
  }

  @Override
  public BigInteger getBigInteger(byte[] buffer, int bufOffset) throws IllegalArgumentException {

    if (longConverter != null) {
      long unscaledLong = longConverter.getLong(buffer, bufOffset);
      // Stored digits 12345 with scale -3 read as 12345000.
      return BigInteger.valueOf(unscaledLong * longScaleFactor);
    }
    
    int first = offset + bufOffset;
    int last = first + length - 1;

    StringBuffer sb = new StringBuffer();
    if (signed) {
      // The sign is in the low nibble of the last byte; x'B' and x'D' mean negative, and other
      // values 10 to 15 mean positive.
      int sn = buffer[last] & 0xF;
      if (sn < 10)
        throw new IllegalArgumentException("Packed field contains invalid sign.");
      if (sn == 13 || sn == 11)
        sb.append("-");
    }
    for (int i = first; i < last; i++) {
      sb.append((char) ('0' + ((buffer[i] >>> 4) & 0xF)));
      sb.append((char) ('0' + (buffer[i] & 0xF)));
    }
    sb.append((char) ('0' + ((buffer[last] >>> 4) & 0xF)));
    // Appending -scale zeros multiplies the stored digits by 10 to the power -scale.
    for (int i = scale; i < 0; i++) {
      sb.append('0');
    }
    return new BigInteger(sb.toString());
  }

  @Override
  public void putBigInteger(BigInteger value, byte[] buffer) throws IllegalArgumentException {
    putBigInteger(value, buffer, 0);
  }

  /**
   * Puts <code>value</code> into <code>buffer</code> at the offset of this
   * field as packed decimal. Signs are x'C' for positive numbers and
   * x'D' for negative numbers. If the signed field is false, the sign will
   * always be x'F'.
   * <p>The effect of scale is simulated by dividing. Truncation of any
   * remainder is silent. 
   * @throws IllegalArgumentException if value cannot be stored in field.
   *
   */
  @Override
  public void putBigInteger(BigInteger value, byte[] buffer, int bufOffset) throws IllegalArgumentException {

    if (longConverter != null) {
      // A value past the long range cannot fit a field of at most 18 digits.
      if (value.bitLength() > 63)
        throw new IllegalArgumentException("" + value);
      // Division truncates toward zero, so with scale -2 the value 12399 is stored as 123.
      long unscaledLong = value.longValue() / longScaleFactor;
      longConverter.putLong(unscaledLong, buffer, bufOffset);
      return;
    }
    
    if (scale < 0)
      value = value.divide(scaleFactor);
    
    char[] ca = value.toString().toCharArray();
    int cafirst = 0;
    int calast = ca.length-1;
    
    int first = offset + bufOffset;
    int last = first + length - 1;
    
    // The units digit goes into the high nibble of the last byte, beside the sign.
    byte b = (byte) (ca[calast--] - '0');
    if (signed) {
      if (ca[cafirst] == '-') {
        b = (byte) ((b << 4) | 0xD);
        // Skip the '-' so it is not packed as a digit.
        cafirst = 1;
      } else {
        b = (byte) ((b << 4) | 0xC);
      }
    } else {
      if (ca[cafirst] == '-')
        throw new IllegalArgumentException("unsigned value may not be < 0");
      b = (byte) ((b << 4) | 0xF);
    }
    buffer[last] = b;

    // Fill from right to left, two digits per byte; bytes left once the digits run out become
    // zero.
    for (int i=last-1; i >= first; i--) {
      if (calast >= cafirst) {
        int lsn = ca[calast--] - '0';
        int msn = 0;
        if ( calast >= cafirst) {
          msn =  ca[calast--] - '0';
        }
        buffer[i] = (byte) ((msn << 4) | lsn);
      } else {
        buffer[i] = 0;
      }
    }
    // Leftover digits mean the value does not fit; the buffer has already been written when this
    // is thrown.
    if (calast >= cafirst)
      throw new IllegalArgumentException("" + value);
  }
  
  /**
   * Equals operator.
   * @return true if both are null or left equals right.
   */
  public boolean equals(BigInteger left, BigInteger right) {
    // This also covers both arguments being null.
    if (left == right)
      return true;
    if (left == null)
      return false;
    return left.equals(right);
  }
  /**
   * @return the scale of this field. A negative scale means the stored
   * digits are multiplied by that power of 10.
   */
  public int getScale() {
    return scale;
  }

  /**
   * @return true if sign is possible.
   */
  public boolean isSigned() {
    return signed;
  }

}
