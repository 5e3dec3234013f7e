/*
 * Tests ZFile's catalog LOCATE, VTOC OBTAIN, PDS directory reading, existence checks and JFCB
 * reading against one cataloged PDS, CAT.PDS on volume CATV1. The class setup creates it once with
 * three members, and every test reads it by name. Each test frees any DD it allocates.
 */
package com.ibm.jzos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Catalog LOCATE, VTOC OBTAIN, PDS directories, existence checks and JFCBs.
 */
public class CatalogTest {

    @BeforeClass
    public static void allocate() throws Exception {
        ZFile.bpxwdyn("alloc fi(CATPDS) da(CAT.PDS) new catalog dsorg(po) dir(5) vol(CATV1)");
        // Members are written out of name order, so the directory test shows that sorting comes
        // from the directory and not from creation order; opening a member with "wb" and closing
        // it makes an empty member.
        for (String member : new String[] {"ZETA", "ALPHA", "MID"}) {
            new ZFile("//DD:CATPDS(" + member + ")", "wb").close();
        }
        // The DD is freed so that the tests reach the dataset through the catalog by name only.
        ZFile.bpxwdyn("free fi(CATPDS)");
    }

    @Test
    public void locatesTheVolumesOfACatalogedDataset() throws Exception {
        assertArrayEquals(new String[] {"CATV1"}, ZFile.locateDSN("//'CAT.PDS'"));
        DatasetVolumeList dsvl = new DatasetVolumeList();
        // The name here has no "//", is lowercase and carries a member, yet the returned name is
        // the plain dataset name.
        ZFile.locateDSN("'cat.pds(alpha)'", dsvl);
        assertEquals("CAT.PDS", dsvl.getReturnedDSN());
        try {
            ZFile.locateDSN("//'CAT.NOT.THERE'");
            fail();
        } catch (RcException expected) {
        }
    }

    @Test
    public void obtainsTheFormat1DscbOnItsVolumeOnly() throws Exception {
        // The volume serial is given in lowercase and still matches CATV1.
        DSCB[] chain = ZFile.readDSCBChain("//'CAT.PDS'", "catv1");
        assertEquals(1, chain.length);
        assertEquals("1", ((Format1DSCB) chain[0]).getDS1FMTID());
        assertEquals("1", ZFile.obtainDSN("//'CAT.PDS'", "CATV1").getDS1FMTID());
        // On a volume that does not hold the dataset, obtainDSN gives null and readDSCBChain gives
        // an empty array; neither throws.
        assertNull(ZFile.obtainDSN("//'CAT.PDS'", "OTHER"));
        assertEquals(0, ZFile.readDSCBChain("//'CAT.PDS'", "OTHER").length);
    }

    @Test
    public void readsThePdsDirectoryInNameOrder() throws Exception {
        PdsDirectory dir = new PdsDirectory("//'CAT.PDS'");
        List<String> names = new ArrayList<String>();
        for (String name : dir) {
            names.add(name);
        }
        dir.close();
        assertEquals(java.util.Arrays.asList("ALPHA", "MID", "ZETA"), names);

        dir = new PdsDirectory("//'CAT.PDS'");
        Iterator<String> it = dir.iterator();
        // The cast is needed because find exists only on PdsDirectory.Iterator. find consumes
        // entries up to and including MID, so next yields ZETA, and the end marker then makes
        // hasNext false.
        assertEquals("MID", ((PdsDirectory.Iterator) it).find("MID"));
        assertEquals("ZETA", it.next());
        assertFalse(it.hasNext());
        dir.close();
    }

    @Test
    public void tellsWhetherDatasetsAndMembersExist() throws Exception {
        assertTrue(ZFile.dsExists("//'CAT.PDS'"));
        assertFalse(ZFile.dsExists("'CAT.NOT.THERE'"));
        assertTrue(ZFile.dsExists("//'CAT.PDS(MID)'"));
        assertFalse(ZFile.dsExists("//'CAT.PDS(NOPE)'"));
        assertFalse(ZFile.dsExists("//'CAT.NOPDS(MID)'"));
        // The test expects a relative generation of +1 to be absent and 0 to resolve.
        assertFalse(ZFile.dsExists("//'CAT.PDS(+1)'"));
        assertTrue(ZFile.dsExists("//'CAT.PDS(0)'"));

        assertTrue(ZFile.exists("//'CAT.PDS(ALPHA)'"));
        String dd = ZFile.allocDummyDDName();
        // exists accepts a DD name with or without the leading "//".
        assertTrue(ZFile.exists("DD:" + dd));
        ZFile.bpxwdyn("free fi(" + dd + ")");
        assertFalse(ZFile.exists("//DD:" + dd));
        try {
            // An unquoted name without "//" throws instead of returning false.
            ZFile.exists("CAT.PDS");
            fail();
        } catch (ZFileException expected) {
        }
    }

    @Test
    public void readsTheJfcbOfAnAllocatedDD() throws Exception {
        ZFile.bpxwdyn("alloc fi(CATJFCB) da('CAT.PDS(MID)') shr");
        JFCB jfcb = ZFile.readJFCB("catjfcb");
        assertEquals("CAT.PDS", jfcb.getJfcbdsnm());
        assertEquals("MID", jfcb.getJfcbelnm());
        ZFile.bpxwdyn("free fi(CATJFCB)");
        try {
            ZFile.readJFCB("CATJFCB");
            fail();
        } catch (ZFileException zfe) {
            // Reading a freed DD is expected to fail with errno 129.
            assertEquals(129, zfe.getErrno());
        }
    }
}
