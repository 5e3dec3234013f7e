package com.ibm.jzos.fields.daa;

import com.ibm.dataaccess.DecimalData;
import com.ibm.dataaccess.PackedDecimal;
import com.ibm.jzos.fields.PackedDecimalAsIntField;

/**
 * <p>
 * Accessor for packed signed decimal fields, read and written as
 * {@code int} values.
 * 
 * @see         com.ibm.jzos.fields.PackedDecimalAsIntField
 */
public class PackedSignedIntField extends PackedDecimalAsIntField
{
  /** 
   * Passed as the overflow-check flag to the packed decimal conversions.
   */
  protected static final boolean EXCEPTIONS = false;


  /**
   * Constructs a new <code>PackedSignedIntField</code>.
   * @param  offset     The offset of the field from the start of the record
   *                    buffer.
   * @param  precision  The precision (total number of decimal digits) of the
   *                    packed field.
   */
  public PackedSignedIntField(int offset, int precision)
  {
    // Unlike the BigDecimal accessors, precision is chosen per instance. A precision of p occupies
    // p/2 + 1 bytes with integer division, so 5 digits take 3 bytes and hold magnitudes up to
    // 99999.
    super(offset, precision, true);
  }


  /**
   * Gets the {@code int} represented by this packed decimal field from a
   * section of the given byte array.
   * Throws an exception if the packed field contains invalid digits
   * or sign.
   * 
   * @param     buffer     The byte array.
   * @param     bufOffset  The offset from the start of the field
   *                       to the start of the section.
   * 
   * @return  The {@code int} value of the packed field.
   * 
   * @throws IllegalArgumentException    If the packed field contains
   *                                     invalid digits or sign.
   */
  @Override
  public int getInt(byte[] buffer,
                    int    bufOffset)
  {
    // The length checked comes from getPrecision(), the same as the conversion below, so both
    // cover the same bytes. Malformed digits or sign become IllegalArgumentException here, before
    // the converter sees them.
    int rc = 
      PackedDecimal.checkPackedDecimal(buffer,
                                       getOffset() + bufOffset,
                                       getPrecision());
    // Any non-zero result counts as invalid; only 0 lets the read go ahead.
    if (rc != 0)
    {
      throw new IllegalArgumentException("Packed field contains " +
                                         "invalid sign or digit.");
    }
    // The field is read at getOffset() + bufOffset. EXCEPTIONS is false, so the conversion is not
    // asked to run its own overflow check.
    return DecimalData.convertPackedDecimalToInteger(buffer,
                                                     getOffset()+bufOffset,
                                                     getPrecision(),
                                                     EXCEPTIONS);
  }


  /**
   * Gets the {@code int} represented by this packed decimal field from an
   * entire byte array or buffer.
   * Throws an exception if the packed field contains invalid digits
   * or sign.
   * 
   * @param  buffer     The byte array.
   * 
   * @return The {@code int} value of the packed field.
   * @throws IllegalArgumentException    If the packed field contains
   *                                     invalid digits or sign.
   */
  @Override
  public int getInt(byte[] buffer)
  {
    // With no bufOffset, the record is taken to start at index 0 of the buffer.
    int rc = 
      PackedDecimal.checkPackedDecimal(buffer,
                                       getOffset(),
                                       getPrecision());
    if (rc != 0)
    {
      throw new IllegalArgumentException("Packed field contains " +
                                         "invalid sign or digit.");
    }
    return DecimalData.convertPackedDecimalToInteger(buffer,
                                                     getOffset(),
                                                     getPrecision(),
                                                     EXCEPTIONS);
  }


  /**
   * Puts the supplied {@code int} value into a section of the given byte
   * array or buffer, as a packed decimal field.
   * 
   * @param      value     The {@code int} value to put into the field.
   * @param      buffer    The byte array.
   * @param      bufOffset The offset from the start of the field
   *                       to the start of the section.
   * 
   * @throws IllegalArgumentException    If the supplied value will not fit.
   */
  @Override
  public void putInt(int    value,
                     byte[] buffer,
                     int    bufOffset)
    throws IllegalArgumentException
  {
    // rangeCheck runs before any byte is written, so a value it rejects leaves the buffer
    // unchanged. The conversion that follows runs with its overflow check off.
    rangeCheck(value);
    DecimalData.convertIntegerToPackedDecimal(value, 
                                              buffer, 
                                              getOffset()+bufOffset, 
                                              getPrecision(), 
                                              EXCEPTIONS);
  }


  /**
   * Puts the supplied {@code int} value into the entire byte array or buffer,
   * as a packed decimal field.
   * 
   * @param      value     The {@code int} value to put into the field.
   * @param      buffer    The byte array.
   * 
   * @throws IllegalArgumentException    If the supplied value will not fit.
   */
  @Override
  public void putInt(int    value,
                     byte[] buffer)
    throws IllegalArgumentException
  {
    // Same order as the offset overload: rangeCheck first, then the write at getOffset().
    rangeCheck(value);
    DecimalData.convertIntegerToPackedDecimal(value, 
                                              buffer, 
                                              getOffset(), 
                                              getPrecision(), 
                                              EXCEPTIONS);
  }
}
