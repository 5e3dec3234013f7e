/*
 * Checks the packed-decimal and binary field classes that read and write numbers at a fixed offset
 * in a byte array, with an optional extra offset added to it. Each class is tested for a round
 * trip, for a put that does not fit its digits or width, and for a get over bytes it cannot
 * accept. refused runs such a call and expects IllegalArgumentException.
 */
package com.ibm.jzos.fields;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.junit.Test;

import com.ibm.jzos.fields.daa.BinaryUnsignedIntField;
import com.ibm.jzos.fields.daa.BinaryUnsignedLongField;
import com.ibm.jzos.fields.daa.PackedBigDecimalP5Field;
import com.ibm.jzos.fields.daa.PackedSignedIntP3Field;
import com.ibm.jzos.fields.daa.PackedSignedLongP12Field;
import com.ibm.jzos.fields.daa.PackedUnsignedIntP4Field;
import com.ibm.jzos.fields.daa.PackedUnsignedLongField;
import com.ibm.jzos.fields.daa.PackedUnsignedLongP11Field;
import com.ibm.jzos.fields.daa.PackedUnsignedLongP17Field;
import com.ibm.jzos.fields.daa.PackedUnsignedLongP18Field;

public class FieldsTest {

    private static void refused(Runnable r) {
        try {
            r.run();
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void packedDecimalAsInt() {
        // Five signed digits at offset 1 take three bytes, buf[1..3], holding nibbles 1 2 3 4 5
        // followed by D for a negative sign.
        final PackedDecimalAsIntField f = new PackedDecimalAsIntField(1, 5, true);
        final byte[] buf = new byte[4];
        f.putInt(-12345, buf);
        assertArrayEquals(new byte[] {0, 0x12, 0x34, 0x5D}, buf);
        assertEquals(-12345, f.getInt(buf));
        // 100000 has six digits, one more than the field holds.
        refused(() -> f.putInt(100000, buf));
        // 0x55 puts the digit 5 in the sign nibble, so the get is refused.
        buf[3] = 0x55;
        refused(() -> f.getInt(buf));
    }

    @Test
    public void packedDecimalAsLong() {
        // Eighteen digits plus a sign take 19 nibbles, so 10 bytes; with the extra offset 2, the
        // field spans buf[2..11].
        final PackedDecimalAsLongField f = new PackedDecimalAsLongField(0, 18, false);
        final byte[] buf = new byte[12];
        f.putLong(999999999999999999L, buf, 2);
        assertEquals(999999999999999999L, f.getLong(buf, 2));
        // The field is unsigned, so a negative value is refused.
        refused(() -> f.putLong(-1, buf));
        // Byte 3 lies inside the field at offset 2, and its high nibble A is not a decimal digit.
        buf[3] = (byte) 0xA9;
        refused(() -> f.getLong(buf, 2));
    }

    @Test
    public void packedDecimalAsBigIntegerAndBigDecimal() {
        // Twenty-five digits plus a sign fit in 13 bytes; the value times ten has 26 digits and is
        // refused.
        final PackedDecimalAsBigIntegerField big = new PackedDecimalAsBigIntegerField(0, 25, 0, true);
        final byte[] buf = new byte[13];
        final BigInteger value = new BigInteger("-1234567890123456789012345");
        big.putBigInteger(value, buf);
        assertEquals(value, big.getBigInteger(buf));
        refused(() -> big.putBigInteger(value.multiply(BigInteger.TEN), buf));

        // With scale -2, 1234599 is stored as the five digits 12345, and reading multiplies by 100
        // to give 1234500.
        final PackedDecimalAsBigIntegerField scaled = new PackedDecimalAsBigIntegerField(0, 5, -2, true);
        scaled.putBigInteger(BigInteger.valueOf(1234599), buf);
        assertEquals(BigInteger.valueOf(1234500), scaled.getBigInteger(buf));

        // Seven digits with scale 2: -12345.678 is stored as -12345.67, the third decimal being
        // dropped; 123456.7 would need eight digits.
        final PackedDecimalAsBigDecimalField dec = new PackedDecimalAsBigDecimalField(0, 7, 2, true);
        dec.putBigDecimal(new BigDecimal("-12345.678"), buf, 1);
        assertEquals(new BigDecimal("-12345.67"), dec.getBigDecimal(buf, 1));
        refused(() -> dec.putBigDecimal(new BigDecimal("123456.7"), buf));
    }

    @Test
    public void daaPackedFields() {
        final byte[] buf = new byte[10];
        final PackedBigDecimalP5Field dec = new PackedBigDecimalP5Field(0, 2);
        dec.putBigDecimal(new BigDecimal("123.459"), buf);
        // 123.459 at scale 2 becomes 12345 with sign C in three bytes, the third decimal being
        // dropped.
        assertArrayEquals(new byte[] {0x12, 0x34, 0x5C}, java.util.Arrays.copyOf(buf, 3));
        assertEquals(new BigDecimal("123.45"), dec.getBigDecimal(buf));
        refused(() -> dec.putBigDecimal(new BigDecimal("1234.5"), buf));
        // 0x3A puts A into a digit nibble.
        buf[1] = 0x3A;
        refused(() -> dec.getBigDecimal(buf));

        final PackedSignedIntP3Field sint = new PackedSignedIntP3Field(1);
        // With field offset 1 and extra offset 2, the three digits and sign occupy buf[3..4]; 1000
        // needs a fourth digit.
        sint.putInt(-999, buf, 2);
        assertEquals(-999, sint.getInt(buf, 2));
        refused(() -> sint.putInt(1000, buf));

        final PackedSignedLongP12Field slong = new PackedSignedLongP12Field(0);
        slong.putLong(-123456789012L, buf);
        assertEquals(-123456789012L, slong.getLong(buf));
        // Twelve digits plus a sign take 7 bytes, so buf[6] holds the last digit and the sign; 9
        // there is not a sign.
        buf[6] = 0x29;
        refused(() -> slong.getLong(buf));
    }

    @Test
    public void daaUnsignedPackedFieldsWriteFSignsAndRefuseNegatives() {
        final byte[] buf = new byte[10];
        final PackedUnsignedIntP4Field uint = new PackedUnsignedIntP4Field(0);
        uint.putInt(1234, buf);
        // Unsigned fields write F as the sign: 1234 as four digits plus F gives 01 23 4F.
        assertArrayEquals(new byte[] {0x01, 0x23, 0x4F}, java.util.Arrays.copyOf(buf, 3));
        assertEquals(1234, uint.getInt(buf));
        refused(() -> uint.putInt(-1, buf));
        // D marks a negative value, which the unsigned get refuses.
        buf[2] = 0x4D;
        refused(() -> uint.getInt(buf));

        final PackedUnsignedLongP11Field ulong = new PackedUnsignedLongP11Field(0);
        // Eleven digits allow up to 99999999999, and 100000000000 has twelve; the P17 and P18 puts
        // likewise refuse a value one digit too long.
        ulong.putLong(99999999999L, buf, 1);
        assertEquals(99999999999L, ulong.getLong(buf, 1));
        refused(() -> ulong.putLong(100000000000L, buf, 0));
        refused(() -> new PackedUnsignedLongP17Field(0).putLong(100000000000000000L, buf));
        refused(() -> new PackedUnsignedLongP18Field(0).putLong(1000000000000000000L, buf));

        final PackedUnsignedLongField base = new PackedUnsignedLongField(0, 5);
        base.putLong(12345, buf);
        // Five digits take three bytes, so buf[2] holds the last digit and the sign nibble, and 5
        // there is not a sign.
        buf[2] = 0x55;
        refused(() -> base.getLong(buf));
    }

    @Test
    public void daaBinaryFields() {
        final byte[] buf = new byte[8];
        // Offset 1 and width 2: 65535 is the largest value, stored big-endian as FF FF in
        // buf[1..2], so 65536 is refused.
        final BinaryUnsignedIntField bint = new BinaryUnsignedIntField(1, 2);
        bint.putInt(65535, buf);
        assertArrayEquals(new byte[] {0, (byte) 0xFF, (byte) 0xFF}, java.util.Arrays.copyOf(buf, 3));
        assertEquals(65535, bint.getInt(buf));
        refused(() -> bint.putInt(65536, buf));
        // The default width here is four bytes, and with the top bit set the unsigned value
        // exceeds the largest int, so the get is refused.
        final BinaryUnsignedIntField full = new BinaryUnsignedIntField(0);
        buf[0] = (byte) 0x80;
        refused(() -> full.getInt(buf));

        final BinaryUnsignedLongField blong = new BinaryUnsignedLongField(0, 5);
        // Five bytes hold up to 0xFFFFFFFFFF; 0x10000000000 needs a sixth byte, and -1 is refused
        // as negative.
        blong.putLong(0xFFFFFFFFFFL, buf, 3);
        assertEquals(0xFFFFFFFFFFL, blong.getLong(buf, 3));
        refused(() -> blong.putLong(0x10000000000L, buf));
        refused(() -> blong.putLong(-1, buf));
    }
}
