/*
 * Submits JCL through MvsJobSubmitter and checks the job ids, the spool file each job leaves under
 * ZOS_STANDIN_DIR/JES, the correlators, and refused input. A submitter takes records through write
 * and ends either with close or with a call to getJobid, after which further writes and closes are
 * refused. spool reads a job's records back, and pad builds the 80-column form in which the
 * default submitter stores each record.
 */
package com.ibm.jzos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Job submission to the stand-in JES.
 */
public class MvsJobSubmitterTest {

    private static List<String> spool(String jobid) throws IOException {
        return Files.readAllLines(new File(System.getenv("ZOS_STANDIN_DIR"), "JES/" + jobid).toPath());
    }

    private static String pad(String record) {
        // %-80s left-justifies the record and pads it with spaces to 80 characters.
        return String.format("%-80s", record);
    }

    @Test
    public void submitsJobsAndReturnsTheirIds() throws Exception {
        MvsJobSubmitter first = new MvsJobSubmitter();
        first.write("//FIRST    JOB ,,MSGLEVEL=(1,1)");
        first.write("//STEP1    EXEC PGM=IEFBR14");
        first.close();
        String jobid = first.getJobid();
        assertTrue(jobid, jobid.matches("JOB\\d{5}"));
        // A second call returns the same id.
        assertEquals(jobid, first.getJobid());
        // A submitter created without symbol names returns no correlator.
        assertNull(first.getJobCorrelator());
        assertEquals(Arrays.asList(pad("//FIRST    JOB ,,MSGLEVEL=(1,1)"), pad("//STEP1    EXEC PGM=IEFBR14")),
                spool(jobid));

        // Records from this submitter appear in the spool unpadded, unlike those of the default
        // one.
        MvsJobSubmitter second = new MvsJobSubmitter(60, false, 'A');
        second.write("//SECOND JOB");
        // A record can also be written as bytes in the platform default encoding.
        second.write("//S EXEC PGM=IEFBR14".getBytes(ZUtil.getDefaultPlatformEncoding()));
        String next = second.getJobid();
        // Job numbers follow on: if the first job was JOB00041, this one must be JOB00042,
        // reformatted to five digits.
        assertEquals(String.format("JOB%05d", Integer.parseInt(jobid.substring(3)) + 1), next);
        assertEquals(Arrays.asList("//SECOND JOB", "//S EXEC PGM=IEFBR14"), spool(next));
        try {
            // getJobid already ended this submission, so further writes and close are refused.
            second.write("//MORE");
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            second.close();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void returnsTheCorrelatorOfAJobWithSymbols() throws Exception {
        // Asking for the symbols JESBOX and HOSTID gives the job a 32-character correlator that
        // begins with its job id.
        MvsJobSubmitter job = new MvsJobSubmitter(80, true, 'A', JesSymbols.PRIMARY_SUBSYS,
                Arrays.asList("JESBOX", "HOSTID"));
        job.write("//JOBNAME  JOB ,,MSGLEVEL=(1,1)");
        job.write("//* SUBMITTED ON &JESBOX IN &HOSTID");
        String correlator = job.getJobCorrelator();
        assertEquals(32, correlator.length());
        assertTrue(correlator.startsWith(job.getJobid()));
    }

    @Test
    public void refusesJclWithoutAJobStatementAndTooLongRecords() throws Exception {
        MvsJobSubmitter job = new MvsJobSubmitter();
        job.write("//STEP1    EXEC PGM=IEFBR14");
        try {
            // JCL without a JOB statement creates no job, so getJobid fails with an IOException.
            job.getJobid();
            fail();
        } catch (IOException ioe) {
            assertTrue(ioe.getMessage().startsWith("No job was created"));
        }
        // With a record length of 20, the 35-character JOB record is too long and is refused, but
        // close is still allowed afterwards.
        job = new MvsJobSubmitter(20, true, '*');
        try {
            job.write("//TOOLONG JOB ACCOUNTING,PROGRAMMER");
            fail();
        } catch (JesVsamException expected) {
        }
        job.close();
    }

    @Test
    public void refusesBadSymbolNamesAndUnknownSubsystems() throws Exception {
        // A null list and a list holding a null are both refused with NullPointerException.
        for (List<String> names : Arrays.asList(null, Collections.<String>singletonList(null))) {
            try {
                new MvsJobSubmitter(80, true, 'A', null, names);
                fail();
            } catch (NullPointerException expected) {
            }
        }
        // The empty name and a nine-character name are refused as illegal arguments.
        for (String name : new String[] {"", "NINECHARS"}) {
            try {
                new MvsJobSubmitter(80, true, 'A', "", Arrays.asList(name));
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            // An unknown subsystem name makes the constructor throw RcException.
            new MvsJobSubmitter(80, true, 'A', "JESX", Arrays.asList("SYM"));
            fail();
        } catch (RcException expected) {
        }
    }
}
