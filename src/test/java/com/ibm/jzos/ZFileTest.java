/*
 * Exercises ZFile on fixed, variable, byte-stream and partitioned datasets, along with dynamic
 * allocation through bpxwdyn, rename, remove, FIFOs, dummy DDs and diagnostics. Each bpxwdyn alloc
 * is paired with a free once the ZFile using that DD is closed. read reads one record into a
 * buffer of the given length and returns it trimmed, or null at end of data. assertMissing expects
 * opening for read to fail with errno 129.
 */
package com.ibm.jzos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;

/**
 * Dataset I/O and dynamic allocation on the stand-in system.
 */
public class ZFileTest {

    private static String read(ZFile zf, int length) throws ZFileException {
        byte[] buf = new byte[length];
        int n = zf.read(buf);
        return n < 0 ? null : new String(buf, 0, n).trim();
    }

    @Test
    public void writesReadsAndUpdatesFixedRecords() throws Exception {
        // Allocates a new cataloged fixed-blocked dataset, with 80-byte records and 3200-byte
        // blocks, under DD IONEW, which the open then refers to as DD:IONEW.
        ZFile.bpxwdyn("alloc fi(IONEW) da(IO.FB) new catalog dsorg(ps) recfm(f,b) lrecl(80) blksize(3200) vol(V1) msg(2)");
        ZFile out = new ZFile("//DD:IONEW", "wb,type=record");
        for (String rec : new String[] {"ONE", "TWO", "THREE"}) {
            out.write(rec.getBytes());
        }
        assertEquals("FB", out.getRecfm());
        assertEquals(80, out.getLrecl());
        assertEquals(3200, out.getBlksize());
        assertEquals("IO.FB", out.getActualFilename());
        out.close();
        ZFile.bpxwdyn("free fi(IONEW)");

        // After the free, the dataset is still cataloged, so it can be allocated again as shared,
        // with reuse.
        ZFile.bpxwdyn("alloc fi(IOSHR) da(IO.FB) shr reuse");
        ZFile upd = new ZFile("//DD:IOSHR", "rb+,type=record");
        assertEquals(3, upd.getRecordCount());
        // Three fixed 80-byte records give 3 × 80 = 240 bytes, although the data written is
        // shorter, because each record is padded to the record length.
        assertEquals(240, upd.getByteCount());
        assertEquals(ZFileConstants.OPEN_MODE_RECORD, upd.getOpenMode());
        // rb+ opens for both reading and updating, so both flags are set.
        assertEquals(ZFileConstants.FLAG_READ | ZFileConstants.FLAG_UPDATE, upd.getModeFlags());
        assertEquals(ZFileConstants.DSORG_PS, upd.getDsorg());
        assertEquals(ZFileConstants.DEVICE_DISK, upd.getDevice());
        assertEquals("ONE", read(upd, 100));
        // Taken after the first read, this position marks the start of the second record and is
        // restored by setPos later.
        byte[] second = upd.getPos();
        assertEquals("TWO", read(upd, 100));
        // update rewrites the record just read and returns the 5 bytes written for TWO-U.
        assertEquals(5, upd.update("TWO-U".getBytes()));
        assertEquals("THREE", read(upd, 100));
        assertEquals(null, read(upd, 100));
        upd.setPos(second);
        assertEquals("TWO-U", read(upd, 100));
        upd.seek(0, ZFileConstants.SEEK_SET);
        // In record mode, a 160-byte buffer still receives only one record, and tell then reports
        // 80, the start of the second record.
        assertEquals("ONE", read(upd, 2 * 80));
        assertEquals(80, upd.tell());
        upd.rewind();
        // A buffer shorter than the record still returns the record's first bytes, here all of
        // ONE.
        assertEquals("ONE", read(upd, 3));
        upd.close();
        // A second close is accepted, but reading after close throws IllegalStateException.
        upd.close();
        ZFile.bpxwdyn("free fi(IOSHR)");
        try {
            upd.read(new byte[1]);
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void writesAndReadsVariableRecords() throws Exception {
        // The attributes of the new dataset are given in the mode string.
        ZFile zf = new ZFile("//'IO.VB'", "wb,type=record,recfm=VB,lrecl=100,blksize=1000");
        zf.write("A".getBytes());
        zf.write("BBBBBBBBB".getBytes());
        zf.write("CC".getBytes());
        zf.flush();
        // reopen changes the mode on the same object, first to read and later to update.
        zf.reopen("rb,type=record");
        assertEquals("VB", zf.getRecfm());
        assertEquals(3, zf.getRecordCount());
        byte[] buf = new byte[100];
        // Variable records keep their own lengths, 1, 9 and 2, and -1 then marks the end.
        assertEquals(1, zf.read(buf));
        assertEquals(9, zf.read(buf));
        assertEquals(2, zf.read(buf));
        assertEquals(-1, zf.read(buf));
        zf.reopen("rb+,type=record");
        zf.read(buf);
        // tell after the first read gives the start of the second record, used to seek back after
        // it is updated.
        long second = zf.tell();
        zf.read(buf);
        // The new data has the same nine-byte length as the record it replaces.
        zf.update("XXXXXXXXX".getBytes());
        zf.seek(second, ZFileConstants.SEEK_SET);
        assertEquals("XXXXXXXXX", read(zf, 100));
        assertEquals("CC", read(zf, 100));
        zf.close();
    }

    @Test
    public void newDatasetsGetDefaultAttributes() throws Exception {
        // The name is unquoted, so the default qualifier is prefixed and the name uppercased; with
        // no attributes given, the new dataset gets FB, 80 and 3200.
        ZFile zf = new ZFile("//io.default", "wb");
        assertEquals(ZFile.getDefaultHLQ() + ".IO.DEFAULT", zf.getActualFilename());
        assertEquals("FB", zf.getRecfm());
        assertEquals(80, zf.getLrecl());
        assertEquals(3200, zf.getBlksize());
        zf.close();
    }

    @Test
    public void readsAndWritesByteStreams() throws Exception {
        OutputStream out = new ZFile("//'IO.BYTES'", "wb").getOutputStream();
        // write(int) writes one byte, 0xC1, before the three bytes of BCD.
        out.write(0xC1);
        out.write("BCD".getBytes());
        out.close();
        ZFile zf = new ZFile("//'IO.BYTES'", "rb");
        InputStream in = zf.getInputStream();
        assertEquals(0xC1, in.read());
        byte[] rest = new byte[10];
        // The three remaining bytes are read, and -1 follows.
        assertEquals(3, in.read(rest));
        assertEquals(-1, in.read());
        in.close();
        // Once an input stream was taken from this object, an output stream is refused.
        try {
            zf.getOutputStream();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void writesAndReadsPdsMembersThroughADD() throws Exception {
        ZFile.bpxwdyn("alloc fi(IOPDS) da(IO.PDS) new dsorg(po) dir(5) recfm(f,b) lrecl(80)");
        // A member is written through the DD by putting its name in parentheses after the DD name.
        ZFile zf = new ZFile("//DD:IOPDS(MEM1)", "wb,type=record");
        zf.write("MEMBER LINE".getBytes());
        zf.close();
        zf = new ZFile("//'IO.PDS(MEM1)'", "rb,type=record");
        assertEquals("MEMBER LINE", read(zf, 80));
        // The actual name includes the member, and the organisation is reported as a PDS member.
        assertEquals("IO.PDS(MEM1)", zf.getActualFilename());
        assertEquals(ZFileConstants.DSORG_PDS_MEM, zf.getDsorg());
        zf.close();
        ZFile.bpxwdyn("free fi(IOPDS)");
        // Allocating the member itself lets DD:IOMEM read it without naming the member.
        ZFile.bpxwdyn("alloc fi(IOMEM) da('IO.PDS(MEM1)') shr");
        zf = new ZFile("//DD:IOMEM", "rb,type=record");
        assertEquals("MEMBER LINE", read(zf, 80));
        zf.close();
        ZFile.bpxwdyn("free fi(IOMEM)");
    }

    @Test
    public void removesAndRenamesDatasetsAndMembers() throws Exception {
        // With the delete disposition, freeing the DD deletes the dataset, as the assertMissing
        // after the free shows.
        ZFile.bpxwdyn("alloc fi(IORN) da(IO.RN) new dsorg(po) delete");
        new ZFile("//'IO.RN(OLD)'", "wb").close();
        ZFile.rename("//'IO.RN(OLD)'", "//'IO.RN(NEW)'");
        new ZFile("//'IO.RN(NEW)'", "rb").close();
        ZFile.remove("//'IO.RN(NEW)'");
        assertMissing("//'IO.RN(NEW)'");
        ZFile.bpxwdyn("free fi(IORN)");
        assertMissing("//'IO.RN'");

        new ZFile("//'IO.OLDNAME'", "wb").close();
        ZFile.rename("//'IO.OLDNAME'", "//'IO.NEWNAME'");
        assertMissing("//'IO.OLDNAME'");
        ZFile.remove("//'IO.NEWNAME'");
        assertMissing("//'IO.NEWNAME'");
        try {
            ZFile.remove("//'IO.NEWNAME'");
            fail();
        } catch (ZFileException zfe) {
            // Removing the same dataset twice fails the second time with errno 129.
            assertEquals(129, zfe.getErrno());
        }
    }

    private static void assertMissing(String name) {
        try {
            new ZFile(name, "rb");
            fail(name);
        } catch (ZFileException zfe) {
            assertEquals(129, zfe.getErrno());
        }
    }

    @Test
    public void makesAFifo() throws Exception {
        File fifo = new File("target/io-fifo");
        fifo.delete();
        // Mode 0600 is an octal literal, giving owner read and write; the FIFO then exists but is
        // neither a regular file nor a directory.
        ZFile.makeFifo(fifo.getPath(), 0600);
        assertTrue(fifo.exists() && !fifo.isFile() && !fifo.isDirectory());
    }

    @Test
    public void bpxwdynErrorsAreDecoded() throws Exception {
        // The messages are expected to name the failing keyword, bogus being the fourth here, or
        // to show a hex code as its two halves, such as 0x04380002 as 0x438/0x2.
        assertBpxwdynError("alloc fi(IOERR) dummy bogus", -24, "keyword number 4");
        assertBpxwdynError("free fi(IONONE)", 0x04380002, "0x438/0x2");
        assertBpxwdynError("alloc fi(IOERR) da(IO.NOT.THERE) shr", 0x17080002, "0x1708/0x2");
        // Allocating an existing DD again fails without reuse and succeeds with it.
        ZFile.bpxwdyn("alloc fi(IOERR) dummy");
        assertBpxwdynError("alloc fi(IOERR) dummy", 0x04100002, "0x410/0x2");
        ZFile.bpxwdyn("alloc fi(IOERR) dummy reuse");
        ZFile.bpxwdyn("free fi(IOERR)");
    }

    private static void assertBpxwdynError(String command, int rc, String message) {
        try {
            ZFile.bpxwdyn(command);
            fail(command);
        } catch (RcException rce) {
            assertEquals(rc, rce.getRc());
            assertTrue(rce.getMessage(), rce.getMessage().contains(message));
        }
    }

    @Test
    public void allocatesDummyDDs() throws Exception {
        String dd = ZFile.allocDummyDDName();
        // ddExists accepts the //dd: form in lower case, while after the free it reports false for
        // the bare name.
        assertTrue(ZFile.ddExists("//dd:" + dd.toLowerCase()));
        ZFile zf = new ZFile("//DD:" + dd, "rb");
        assertEquals(ZFileConstants.DEVICE_DUMMY, zf.getDevice());
        // Reading a dummy DD gives end of data at once.
        assertEquals(-1, zf.read(new byte[10]));
        zf.close();
        ZFile.bpxwdyn("free fi(" + dd + ")");
        assertFalse(ZFile.ddExists(dd));
    }

    @Test
    public void refusesMissingDatasetsAndBadNames() throws Exception {
        assertMissing("//'IO.NOT.THERE'");
        assertMissing("//DD:IONODD");
        try {
            // A name with neither // nor quotes fails with errno 99 rather than the 129 of a
            // missing dataset.
            new ZFile("IO.NO.SLASHES", "rb");
            fail();
        } catch (ZFileException zfe) {
            assertEquals(99, zfe.getErrno());
        }
    }

    @Test
    public void diagnosticsReachTheNativeStderr() throws Exception {
        File source = new File("target/LogDiagnostic.java");
        // The program is run from its source file by a separate JVM, so Exec can capture that
        // JVM's native stderr; only the level 1 message is expected there, and the level 5 call
        // adds nothing.
        java.nio.file.Files.write(source.toPath(), Arrays.asList(
                "public class LogDiagnostic { public static void main(String[] a) {",
                "  com.ibm.jzos.ZUtil.logDiagnostic(1, \"an error\");",
                "  com.ibm.jzos.ZUtil.logDiagnostic(5, \"a trace\"); } }"));
        Exec exec = new Exec(new String[] {System.getProperty("java.home") + "/bin/java",
            "-Djava.library.path=target/native", "-cp", "target/classes", source.getPath()});
        exec.run();
        exec.consumeOutput();
        assertEquals(0, exec.getReturnCode());
        assertEquals(Arrays.asList("an error"), exec.getErrorLines());
    }
}
