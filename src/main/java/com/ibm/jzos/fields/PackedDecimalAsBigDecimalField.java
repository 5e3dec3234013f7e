package com.ibm.jzos.fields;

import java.math.BigDecimal;

/**
 * Implements reading/writing a packed decimal (COMP-3 for USAGE) as a BigDecimal with a fixed
 * number of fractional digits (the scale).
 */
public class PackedDecimalAsBigDecimalField {
  private int scale;
  // Reads and writes the unscaled digits.
  private PackedDecimalAsBigIntegerField unscaled;

  /**
   * Packed decimal field constructor
   */
  public PackedDecimalAsBigDecimalField(int offset, int precision, int scale, boolean signed) {
    this.scale = scale;
    this.unscaled = new PackedDecimalAsBigIntegerField(offset, precision, 0, signed);
  }

  public int getOffset() {
    return unscaled.getOffset();
  }

  /**
   * @return max number of digits allowed.
   */
  public int getPrecision() {
    return unscaled.getPrecision();
  }

  /**
   * @return the number of fractional digits.
   */
  public int getScale() {
    return scale;
  }

  public BigDecimal getBigDecimal(byte[] buffer) throws IllegalArgumentException {
    return getBigDecimal(buffer, 0);
  }

  public BigDecimal getBigDecimal(byte[] buffer, int bufOffset) throws IllegalArgumentException {
    // Stored digits 12345 with scale 2 read as 123.45.
    return new BigDecimal(unscaled.getBigInteger(buffer, bufOffset), scale);
  }

  public void putBigDecimal(BigDecimal value, byte[] buffer) throws IllegalArgumentException {
    putBigDecimal(value, buffer, 0);
  }

  /**
   * Digits beyond the field's scale are truncated.
   * @throws IllegalArgumentException if the value does not fit in the field.
   */
  public void putBigDecimal(BigDecimal value, byte[] buffer, int bufOffset) throws IllegalArgumentException {
    unscaled.putBigInteger(value.setScale(scale, BigDecimal.ROUND_DOWN).unscaledValue(), buffer, bufOffset);
  }
}
