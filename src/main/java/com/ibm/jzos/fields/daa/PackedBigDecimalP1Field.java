package com.ibm.jzos.fields.daa;

import com.ibm.dataaccess.DecimalData;
import com.ibm.dataaccess.PackedDecimal;

import java.math.BigDecimal;

/**
 * <p>
 * Accessor for packed decimal fields with a precision of 1 digit,
 * read and written as {@code BigDecimal} values.
 */
public class PackedBigDecimalP1Field extends PackedBigDecimalField
{
  /**
   * The precision (total number of decimal digits) of this packed field type.
   */
  private static final int PRECISION = 1;


  /**
   * Constructs a new <code>PackedBigDecimalP1Field</code>.
   * @param  offset   The offset of the field from the start of the record
   *                  buffer.
   * @param  scale    The scale factor of the field.
   */
  public PackedBigDecimalP1Field(int offset, int scale)
  {
    // The fixed PRECISION is handed to the superclass so the field matches the single digit used
    // by every method here. One digit plus the sign half-byte fill exactly 1 byte.
    super(offset, PRECISION, scale);
  }


  /**
   * Gets the {@code BigDecimal} represented by this packed decimal 
   * field from a section of the given byte array.
   * Throws an exception if the packed field contains invalid
   * digits or sign.
   * 
   * @param     buffer     The byte array.
   * @param     bufOffset  The offset from the start of the field
   *                       to the start of the section.
   *
   * @return  The {@code BigDecimal} value of the packed field.
   * 
   * @throws IllegalArgumentException    If the packed field contains
   *                                     invalid digits or sign.
   */
  @Override
  public BigDecimal getBigDecimal(byte[] buffer, int bufOffset)
    throws IllegalArgumentException
  {
    // The byte is validated before conversion, so a malformed digit or sign surfaces as
    // IllegalArgumentException from this method rather than reaching the converter.
    int rc = 
      PackedDecimal.checkPackedDecimal(buffer,
                                       getOffset() + bufOffset,
                                       PRECISION);
    // Any non-zero result counts as invalid; only 0 lets the read go ahead.
    if (rc != 0)
    {
      throw new IllegalArgumentException("Packed field contains " +
                                         "invalid sign or digit.");
    }
    // The field starts at getOffset() + bufOffset. For example, field offset 4 in a record placed
    // at index 100 is read from index 104. The trailing true is the same overflow-check flag that
    // PackedSignedIntField passes as false.
    return DecimalData.convertPackedDecimalToBigDecimal(buffer,
                                                        getOffset()+bufOffset,
                                                        PRECISION,
                                                        getScale(),
                                                        true);
  }


  /**
   * Gets the {@code BigDecimal} represented by this packed decimal 
   * field from an entire byte array or buffer.
   * Throws an exception if the packed field contains invalid
   * digits or sign.
   * 
   * @param  buffer     The byte array.
   * 
   * @return The {@code BigDecimal} value of the packed field.
   * @throws IllegalArgumentException    If the packed field contains
   *                                     invalid digits or sign.
   */
  @Override
  public BigDecimal getBigDecimal(byte[] buffer)
    throws IllegalArgumentException
  {
    // With no bufOffset, the record is taken to start at index 0 of the buffer.
    int rc = 
      PackedDecimal.checkPackedDecimal(buffer,
                                       getOffset(),
                                       PRECISION);
    if (rc != 0)
    {
      throw new IllegalArgumentException("Packed field contains " +
                                         "invalid sign or digit.");
    }
    return DecimalData.convertPackedDecimalToBigDecimal(buffer,
                                                        getOffset(),
                                                        PRECISION,
                                                        getScale(),
                                                        true);
  }


  /**
   * Puts the supplied {@code BigDecimal} value 
   * into a section of the given byte array or buffer,
   * as a packed decimal field.
   * 
   * @param      value     The {@code BigDecimal} value to put into the field.
   * @param      buffer    The byte array.
   * @param      bufOffset The offset from the start of the field
   *                       to the start of the section.
   * 
   * @throws IllegalArgumentException    If the supplied value will not fit.
   */
  @Override
  public void putBigDecimal(BigDecimal value,
                            byte[] buffer,
                            int    bufOffset)
    throws IllegalArgumentException
  {
    // Excess fraction digits are truncated toward zero, not rounded: with scale 1, 0.79 becomes
    // 0.7 and 9.9 with scale 0 becomes 9. Missing fraction digits are padded with zeros, which
    // count toward precision. A null value throws NullPointerException here.
    BigDecimal bd = value.setScale(getScale(), BigDecimal.ROUND_DOWN);
    // Precision is measured after rescaling and ignores the sign. With scale 0, 7 fits and 10 is
    // rejected. With scale 1, 1 becomes 1.0, which is 2 digits, and is rejected.
    if (bd.precision() > PRECISION)
    {
      // The message shows the caller's value before truncation. The buffer has not been touched
      // yet.
      throw new IllegalArgumentException("" + value);
    }
    DecimalData.convertBigDecimalToPackedDecimal(bd, 
                                                 buffer, 
                                                 getOffset()+bufOffset, 
                                                 PRECISION, 
                                                 true);
  }

  
  /**
   * Puts the supplied {@code BigDecimal} value into the entire byte array
   * or buffer, as a packed decimal field.
   * 
   * @param      value     The {@code BigDecimal} value to put into the field.
   * @param      buffer    The byte array.
   * 
   * @throws IllegalArgumentException    If the supplied value will not fit.
   */
  @Override
  public void putBigDecimal(BigDecimal value,
                            byte[] buffer)
    throws IllegalArgumentException
  {
    // Same truncation and precision check as the offset overload, with the record at index 0.
    BigDecimal bd = value.setScale(getScale(), BigDecimal.ROUND_DOWN);
    if (bd.precision() > PRECISION)
    {
      throw new IllegalArgumentException("" + value);
    }
    DecimalData.convertBigDecimalToPackedDecimal(bd, 
                                                 buffer, 
                                                 getOffset(), 
                                                 PRECISION, 
                                                 true);
  }
}
