/*
 * Reads and writes packed decimal (COMP-3) digits as a long at a movable offset inside a byte
 * buffer. Each byte holds two decimal nibbles except the last, which holds one digit and the sign
 * nibble. The constructor fixes the precision and the range ±(10^precision − 1). getLong decodes
 * with digit and sign checks; putLong range-checks, then encodes from the right using a digit-pair
 * table built once in the static block.
 */
package com.ibm.jzos.fields;

/**
 * Implements reading/writing a packed decimal (COMP-3 for USAGE) as long.
 */
public class PackedDecimalAsLongField implements LongAccessor {
  private int offset;
  private int length;
  private int precision;
  private boolean signed;
  protected final long minValue;
  protected final long maxValue;

  // Highest precision where all values can be expressed as longs
  private static final int MAX_PRECISION = 18;
  /**
   * Index i holds 10^i − 1, so precision 3 allows at most 999; index 18 still fits in a long.
   */
  private static final long[] MAX_VALUES = new long[MAX_PRECISION + 1];
  private static final byte PACKED_BYTES[];
  static {
    long itoten = 1;
    for (int i = 0; i < MAX_VALUES.length; i++) {
      MAX_VALUES[i] = itoten - 1;
      itoten *= 10;
    }
    // set up a table of bytes where each element represents a
    // packed digit pair (e.g 87)
    PACKED_BYTES = new byte[100];
    // Puts the tens digit in the high nibble and the units digit in the low nibble, so entry 87
    // becomes byte 0x87.
    for (int i = 0; i < 100; i++) {
      int low = i % 10;
      int high = (i / 10) % 10;
      PACKED_BYTES[i] = (byte) ((high << 4) + low);
    }
  }

  /**
   * Packed decimal field constructor
   */
  public PackedDecimalAsLongField(int offset, int precision, boolean signed) {
    if (precision < 1 || precision > MAX_PRECISION)
      throw new IllegalArgumentException("length");
    this.offset = offset;
    this.precision = precision;
    // Digits plus one sign nibble, rounded up to whole bytes: precision 5 gives 3 bytes, and
    // precision 4 also gives 3 bytes with a leading zero nibble.
    this.length = (precision + 2) / 2;
    this.signed = signed;
    maxValue = MAX_VALUES[precision];
    minValue = -maxValue;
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
  public long getLong(byte[] buffer) throws IllegalArgumentException {
    return getLong(buffer, 0);
  }

  @Override
  public long getLong(byte[] buffer, int bufOffset) {
    long value = 0;
    int b, i = offset + bufOffset;
    int ilast = i + length - 1;
    // Every byte before the last adds two digits, high nibble first, and any nibble above 9 is
    // rejected.
    for (; i < ilast; i++) {
      b = buffer[i] & 0xFF;
      int high_digit = (b >>> 4) & 0xf;
      int low_digit = b & 0x0f;

      if (high_digit > 9 || low_digit > 9) {
          throw new IllegalArgumentException("Packed field contains invalid digit.");
      }
      value = value * 10 + (b >>> 4);
      value = value * 10 + (b & 0xF);
    }
    b = buffer[ilast] & 0xFF;
    int high_digit = (b >>> 4) & 0xf;
    if(high_digit > 9)
       throw new IllegalArgumentException("Packed field contains invalid digit.");
    value = value * 10 + (b >>> 4);
    // The sign nibble must be A to F, and B or D means negative. An unsigned field rejects a
    // negative sign but accepts any positive one.
    int sn = b & 0xF;
    if (sn < 10)
        throw new IllegalArgumentException("Packed field contains invalid sign.");
    if (sn == 11 || sn == 13) { // negative
      if(!signed)
         throw new IllegalArgumentException("Packed field contains invalid sign.");
      value = 0 - value;
    }
    return value;
  }

  @Override
  public void putLong(long value, byte[] buffer)
      throws IllegalArgumentException {
    putLong(value, buffer, 0);
  }

  @Override
  public void putLong(long value, byte[] buffer, int bufOffset)
      throws IllegalArgumentException {
    if (value > maxValue)
      throw new IllegalArgumentException("" + value);
    int signNibble;
    if (signed) {
      if (value < 0) {
        if (value < minValue)
          throw new IllegalArgumentException("" + value);
        signNibble = 0xD;
        value = -value;
      } else {
        signNibble = 0xC;
      }
    } else {
      if (value < 0)
        throw new IllegalArgumentException("" + value);
      signNibble = 0xF;
    }
    int ifirst = offset + bufOffset;
    int ilast = ifirst + length - 1;
    // For -123 at precision 3, the last byte becomes 0x3D. The remaining 12 then maps through the
    // table to 0x12.
    buffer[ilast] = (byte) (((value % 10) << 4) | signNibble);
    value /= 10;
    // Remaining digits are written two per byte from right to left, and leading bytes become 0x00
    // once the value reaches zero.
    for (int i = ilast - 1; i >= ifirst; i--) {
      buffer[i] = PACKED_BYTES[(int)(value % 100)];
      value /= 100;
    }
  }

  /**
   * @return true if sign is possible.
   */
  @Override
  public boolean isSigned() {
    return signed;
  }

  /**
   * Equals operator.
   *
   * @return true if aLong is not null and has the value along.
   */
  public boolean equals(Long aLong, long along) {
    if (aLong == null)
      return false;
    return aLong.longValue() == along;
  }

  /**
   * Throws IllegalArgumentException if specified value is out of range
   */
  protected void rangeCheck(long value) {
    // Both bounds are inclusive and come from the precision given to the constructor.
    if (value >= minValue && value <= maxValue)
      return;
    throw new IllegalArgumentException("" + value);
  }
}
