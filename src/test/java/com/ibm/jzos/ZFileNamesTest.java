/*
 * Checks how ZFile turns user dataset names into fully qualified names and //'...' forms. Quoted
 * names are taken as given and uppercased, while unquoted names gain the default high-level
 * qualifier unless the boolean argument is true. DD: and & names are uppercased without a
 * qualifier.
 */
package com.ibm.jzos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import org.junit.Test;

public class ZFileNamesTest {

    @Test
    public void fullyQualifiesNames() {
        String hlq = ZFile.getDefaultHLQ();
        assertEquals("A.B", ZFile.getFullyQualifiedDSN("'a.b'"));
        assertEquals("A.B(MEM)", ZFile.getFullyQualifiedDSN("//'A.B(MEM)'"));
        // A leading quote without a closing one is still accepted.
        assertEquals("A.B", ZFile.getFullyQualifiedDSN("'A.B"));
        // Surrounding spaces and the // prefix are dropped before the qualifier is added.
        assertEquals(hlq + ".A.B", ZFile.getFullyQualifiedDSN(" //a.b "));
        assertEquals("A.B", ZFile.getFullyQualifiedDSN("a.b", true));
        assertEquals("DD:IN", ZFile.getFullyQualifiedDSN("//dd:in"));
        // A leading * is accepted in place of // before DD:.
        assertEquals("DD:IN", ZFile.getFullyQualifiedDSN("*dd:in"));
        assertEquals("&TEMP", ZFile.getFullyQualifiedDSN("&temp"));
    }

    @Test
    public void slashSlashQuotesNames() {
        assertEquals("//'A.B'", ZFile.getSlashSlashQuotedDSN("a.b", true));
        assertEquals("//'" + ZFile.getDefaultHLQ() + ".A.B'", ZFile.getSlashSlashQuotedDSN("a.b"));
        assertEquals("//DD:X", ZFile.getSlashSlashQuotedDSN("dd:x"));
        assertEquals("//&T", ZFile.getSlashSlashQuotedDSN("&t"));
    }

    @Test
    public void defaultHlqIsTheUserWithoutATsoPrefix() {
        // Skipped when TSOPREFIX is set, since the test expects the qualifier to be just the
        // uppercased user name.
        assumeTrue(System.getenv("TSOPREFIX") == null);
        assertEquals(System.getProperty("user.name").toUpperCase(), ZFile.getDefaultHLQ());
    }

    @Test(expected = NullPointerException.class)
    public void refusesANullName() {
        ZFile.getFullyQualifiedDSN(null);
    }
}
