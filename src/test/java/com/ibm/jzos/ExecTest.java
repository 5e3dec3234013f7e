/*
 * Runs real child processes through Exec using sh, cat, sleep and true, and checks stdout lines,
 * collected stderr lines, writing to stdin, timeouts and the main entry point. Each test calls run
 * first, reads or consumes the output, and only then asks for the return code. runMain swaps
 * System.out and System.in around Exec.main and restores them in finally, so a failing main does
 * not leave this JVM's streams redirected.
 */
package com.ibm.jzos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ExecTest {

    @Test
    public void runsACommandAndReadsItsOutputAndReturnCode() throws Exception {
        Exec exec = new Exec(new String[] {"sh", "-c", "echo one; echo two; exit 3"});
        exec.run();
        assertEquals("one", exec.readLine());
        assertEquals("two", exec.readLine());
        // null marks the end of the child's stdout.
        assertNull(exec.readLine());
        assertEquals(3, exec.getReturnCode());
        assertFalse(exec.isTimedOut());
    }

    @Test
    public void collectsErrorLinesUpToTheLimit() throws Exception {
        Exec exec = new Exec(new String[] {"sh", "-c", "for i in 1 2 3 4 5; do echo e$i >&2; done"});
        // With a limit of 2, only the first two of the five stderr lines are kept.
        exec.setMaxErrorLines(2);
        exec.run();
        // The output is consumed before asking for the return code, so the child's stdout is fully
        // drained.
        exec.consumeOutput();
        assertEquals(0, exec.getReturnCode());
        assertEquals(Arrays.asList("e1", "e2"), exec.getErrorLines());
    }

    @Test
    public void writesToTheChildsStdin() throws Exception {
        Exec exec = new Exec("cat");
        exec.run();
        BufferedWriter stdin = exec.getStdinWriter();
        stdin.write("hello");
        stdin.newLine();
        // Closing the writer ends the child's input, which lets cat finish; without it, cat would
        // wait for more input.
        stdin.close();
        assertEquals("hello", exec.readLine());
        assertEquals(0, exec.getReturnCode());
    }

    @Test
    public void killsAChildThatStaysSilentPastTheTimeout() throws Exception {
        Exec exec = new Exec(new String[] {"sleep", "30"});
        // The 500 ms limit is far below the 30 second sleep, and the child writes nothing, so it
        // is destroyed and ends with a nonzero return code.
        exec.setTimeout(500);
        exec.run();
        StringBuffer out = new StringBuffer();
        exec.consumeOutput(out);
        assertTrue(exec.isTimedOut());
        assertTrue(exec.isDestroyed());
        assertTrue(exec.getReturnCode() != 0);
    }

    @Test
    public void outputReaderAndStdoutStreamRefuseEachOther() throws Exception {
        Exec exec = new Exec("true");
        exec.run();
        // Once the line reader is taken, the raw stream is refused, and in the second half the
        // other way round; getReturnCode is still called after each refusal.
        exec.getOutputReader();
        try {
            exec.getStdoutStream();
            fail();
        } catch (IllegalStateException expected) {
        }
        exec.getReturnCode();

        exec = new Exec("true");
        exec.run();
        exec.getStdoutStream();
        try {
            exec.getOutputReader();
            fail();
        } catch (IllegalStateException expected) {
        }
        exec.getReturnCode();
    }

    @Test
    public void mainRunsItsArgumentsOrPromptsForACommandLine() throws Exception {
        // With arguments, main runs them as the command; with none, it prompts and reads one
        // command line from stdin, and in both cases it ends by printing the return code line.
        assertEquals("hi\nReturn code: 0\n", runMain(new String[] {"echo", "hi"}, ""));
        assertEquals("Enter a command line to run:\ntyped words\nReturn code: 0\n",
                runMain(new String[0], "echo typed words\n"));
    }

    @Test
    public void mainEndsWhenItsCommandCannotBeStarted() throws Exception {
        // main runs in a separate JVM with this JVM's library path and class path, so a command
        // that cannot be started cannot end or stall the test JVM.
        Process java = new ProcessBuilder(
                System.getProperty("java.home") + "/bin/java",
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-cp", System.getProperty("java.class.path"),
                Exec.class.getName(), "nosuchcmd_xyz").redirectErrorStream(true).start();
        java.getInputStream().close();
        // Waits up to 60 seconds; destroyForcibly then ends the child if it is still running,
        // while ended records whether it had finished on its own.
        boolean ended = java.waitFor(60, TimeUnit.SECONDS);
        java.destroyForcibly();
        assertTrue(ended);
        assertTrue(java.exitValue() != 0);
    }

    private static String runMain(String[] args, String stdin) throws Exception {
        PrintStream out = System.out;
        InputStream in = System.in;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(captured, true));
            System.setIn(new ByteArrayInputStream(stdin.getBytes()));
            Exec.main(args);
        } finally {
            System.setOut(out);
            System.setIn(in);
        }
        // Line separators are normalised so the expected strings can use \n on any platform.
        return captured.toString().replace(System.lineSeparator(), "\n");
    }
}
