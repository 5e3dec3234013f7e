/*
 * Tests keyed and relative-byte-address access through ZFile on a key-sequenced VSAM dataset.
 * define creates an empty data file and a sibling .attr file in the directory named by
 * ZOS_STANDIN_DIR, and the attributes it writes, 4-byte keys and 20-byte records, are what
 * getVsamKeyLength and the RBAs below reflect. read reads one record into a 20-byte buffer and
 * trims it, returning null at end of data.
 */
package com.ibm.jzos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;

/**
 * Keyed access to a VSAM KSDS on the stand-in system.
 */
public class KsdsTest {

    /** define a KSDS as IDCAMS would: its empty data and its attributes */
    private static void define(String dsn) throws IOException {
        File root = new File(System.getenv("ZOS_STANDIN_DIR"));
        // Creates the directory when it is missing; createNewFile leaves an existing file as it
        // is.
        root.mkdirs();
        new File(root, dsn).createNewFile();
        try (FileWriter attr = new FileWriter(new File(root, dsn + ".attr"))) {
            attr.write("DSORG=VS VSAM=KSDS KEYLEN=4 LRECL=20 VOL=ZVOL01\n");
        }
    }

    private static String read(ZFile zf) throws ZFileException {
        byte[] buf = new byte[20];
        int n = zf.read(buf);
        return n < 0 ? null : new String(buf, 0, n).trim();
    }

    @Test
    public void insertsLocatesUpdatesAndDeletesByKey() throws Exception {
        define("KS.DATA");
        ZFile zf = new ZFile("//'KS.DATA'", "ab+,type=record");
        assertEquals(ZFileConstants.VSAM_TYPE_KSDS, zf.getVsamType());
        assertEquals(4, zf.getVsamKeyLength());
        // The records are written out of key order, yet reads after a locate come back in key
        // order.
        for (String rec : new String[] {"0030C", "0010A", "0020B"}) {
            zf.write(rec.getBytes());
        }
        // A record whose first four bytes repeat an existing key is refused.
        try {
            zf.write("0020X".getBytes());
            fail();
        } catch (ZFileException expected) {
        }

        assertTrue(zf.locate("0000".getBytes(), ZFileConstants.LOCATE_KEY_FIRST));
        assertEquals("0010A", read(zf));
        assertEquals("0020B", read(zf));
        assertEquals("0030C", read(zf));
        assertEquals(null, read(zf));

        assertTrue(zf.locate("0020".getBytes(), ZFileConstants.LOCATE_KEY_EQ));
        // The RBA is the record's position in key order times the 20-byte record length: 0020B is
        // second, so its RBA is 1 × 20 = 20.
        assertEquals(20, zf.getVsamRBA());
        assertEquals("0020B", read(zf));
        assertFalse(zf.locate("0015".getBytes(), ZFileConstants.LOCATE_KEY_EQ));
        // The key is taken from offset 2 for 4 bytes, so the "xx" is skipped, and GE lands on
        // 0020, the first key above 0015.
        assertTrue(zf.locate_unlocked("xx0015".getBytes(), 2, 4, ZFileConstants.LOCATE_KEY_GE));
        assertEquals("0020B", read(zf));
        // LAST positions at the highest key, 0030, even though the key given is 0000.
        assertTrue(zf.locate("0000".getBytes(), 0, 4, ZFileConstants.LOCATE_KEY_LAST));
        assertEquals("0030C", read(zf));

        // update rewrites the record just read, and delrec deletes the record just read, so the
        // following read returns the next key.
        zf.locate("0020".getBytes(), ZFileConstants.LOCATE_KEY_EQ);
        read(zf);
        zf.update("0020UPDATED".getBytes());
        assertTrue(zf.locate_unlocked("0010".getBytes(), ZFileConstants.LOCATE_KEY_EQ));
        assertEquals("0010A", read(zf));
        zf.delrec();
        assertEquals("0020UPDATED", read(zf));

        // After 0010 is deleted, the remaining records sit at RBAs 0 and 20, so 20 now holds 0030C
        // and 40 is past the end.
        assertTrue(zf.locate(20L, ZFileConstants.LOCATE_RBA_EQ));
        assertEquals("0030C", read(zf));
        assertFalse(zf.locate_unlocked(40L, ZFileConstants.LOCATE_RBA_EQ));
        zf.close();
    }

    @Test
    public void keyedCallsRefuseADatasetThatIsNotVsam() throws Exception {
        // Opening with w makes an ordinary dataset, so the keyed calls throw ZFileException, while
        // a negative RBA is rejected as an illegal argument.
        ZFile zf = new ZFile("//'KS.NOTVSAM'", "wb+,type=record");
        zf.write("0010".getBytes());
        assertEquals(ZFileConstants.VSAM_TYPE_NOTVSAM, zf.getVsamType());
        try {
            zf.locate("0010".getBytes(), ZFileConstants.LOCATE_KEY_EQ);
            fail();
        } catch (ZFileException expected) {
        }
        zf.rewind();
        zf.read(new byte[80]);
        try {
            zf.delrec();
            fail();
        } catch (ZFileException expected) {
        }
        try {
            zf.locate(-1L, ZFileConstants.LOCATE_RBA_EQ);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        zf.close();
    }
}
