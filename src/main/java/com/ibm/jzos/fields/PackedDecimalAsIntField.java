package com.ibm.jzos.fields;

/**
 * Implements reading/writing a packed decimal (COMP-3 for USAGE) as int.
 */
public class PackedDecimalAsIntField implements IntAccessor {
  private int offset;
  private int length;
  private int precision;
  private boolean signed;
  protected final int maxValue;
  protected final int minValue;
  
  // Highest precision where all values can be expressed as ints
  private static final int MAX_PRECISION = 9;
  /**
   * Element i is 10^i - 1, the largest value with i digits; precision 9 gives 999,999,999, which
   * fits in an int.
   */
  private static final int[]MAX_VALUES = new int[MAX_PRECISION+1];
  private static byte PACKED_BYTES[];
  static {
    int itoten = 1;
    for (int i = 0; i < MAX_VALUES.length; i++) {
      MAX_VALUES[i] = itoten - 1;
      itoten *= 10;
    }
    // set up a table of bytes where each element represents a
    // packed digit pair (e.g 87)
    PACKED_BYTES = new byte[100];
    // The index is a two-digit number and the element is its packed byte, so 87 becomes x'87'.
    for (int i = 0; i < 100; i++) {
      int low = i % 10;
      int high = (i / 10) % 10;
      PACKED_BYTES[i] = (byte) ((high << 4) + low);
    }
  }

  /**
   * Packed decimal field constructor
   */
  public PackedDecimalAsIntField(int offset, int precision, boolean signed) {
    if (precision < 1 || precision > MAX_PRECISION)
      throw new IllegalArgumentException("length");
    this.offset = offset;
    this.precision = precision;
    this.length = (precision + 2) / 2;
    this.signed = signed;
    maxValue = MAX_VALUES[precision];
    // The range is symmetric, so negating any accepted negative value in putInt cannot overflow.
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
  public int getInt(byte[] buffer) throws IllegalArgumentException {
    return getInt(buffer, 0);
  }

  @Override
  public int getInt(byte[] buffer, int bufOffset)
      throws IllegalArgumentException {
    int value = 0;
    int b, i = offset  + bufOffset;
    int ilast = i + length - 1;
    // Every byte but the last holds two digits, high nibble first.
    for (; i < ilast; i++) {
      b = buffer[i] & 0xFF;
      value = value * 10 + (b >>> 4);
      value = value * 10 + (b & 0xF);
    }
    b = buffer[ilast] & 0xFF;
    value = value * 10 + (b >>> 4);   
    // For unsigned fields the sign nibble is ignored.
    if (signed) {
      int sn = b & 0xF;
      if (sn < 10)
        throw new IllegalArgumentException("Packed field contains invalid sign.");
      if (sn == 11 || sn == 13) // negative
        value = 0 - value;
    }
    return value;
  }

  @Override
  public void putInt(int value, byte[] buffer) throws IllegalArgumentException {
    putInt(value, buffer, 0);
  }

  @Override
  public void putInt(int value, byte[] buffer, int bufOffset)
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
    // The units digit and the sign share the last byte: 12345 signed at precision 5 becomes x'12'
    // x'34' x'5C'.
    buffer[ilast] = (byte) (((value % 10) << 4) | signNibble);
    value /= 10;
    // Once the digits are used up, value is 0, so the remaining leading bytes get x'00'.
    for (int i = ilast - 1; i >= ifirst; i--) {
      buffer[i] = PACKED_BYTES[value % 100];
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
   * @return true if anInteger is not null and has the value anInt.
   */
  public boolean equals(Integer anInteger, int anInt) {
    if (anInteger == null)
      return false;
    return anInteger.intValue() == anInt;
  }  
  
  /**
   * Throws IllegalArgumentException if specified value is out of range
   */
  protected void rangeCheck(int value) {
    if (value >= minValue && value <= maxValue)
      return;
    throw new IllegalArgumentException(""+value);
  }
}
