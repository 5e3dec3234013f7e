package com.ibm.jzos;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs an executable program.  Under z/OS - TSO/E, you can execute MVS command, Unix commands and
 * invoke jobs (REXX and CLIST).  Under z/OS - UNIX, you can call also invoke shell scripts.  Whether
 * you can run REXX or CLIST depends on how your platform is configured.
 * <p>
 * <u>Example</u>:
 * <pre><code>
 *   Exec exec = new Exec("D IPLINFO");
 *   exec.run();
 *   String line;
 *   while( (line=exec.readLine()) != null) {
 *      System.out.println(line);
 *   }
 *   System.out.println("Return code: " + exec.getReturnCode());
 * 	Iterator iter = exec.getErrorLines().iterator();
 *   while( iter.hasNext()) {
 *     System.err.println(iter.next());
 *   }
 * </code></pre>
 */
public class Exec {

    /**
     * Name of the system property read by {@link #getChildProcessInputEncoding()}
     */
    public static final String CHILD_PROCESS_INPUT_ENCODING_PROPERTY = "com.ibm.jzos.Exec.input.encoding";

    /**
     * Each constructor sets either command or cmdargs. run() uses command whenever it is non-null.
     */
    private String command;
    private String[] cmdargs;
    private String[] envp;
    private File dir;

    private Process process;

    /**
     * completed is set by getReturnCode, timedOut by the timer thread, and destroyed by destroy().
     */
    private boolean completed;
    private boolean timedOut;
    private boolean destroyed;

    private BufferedReader stdoutReader;
    private InputStream stdoutStream;
    private BufferedWriter stdinWriter;

    /**
     * Consumes standard error
     */
    private class StdErrConsumer implements Runnable {

        /**
         * Volatile because destroy() sets it from another thread while run() reads it.
         */
        private volatile boolean stopRequested = false;
        private int maxLines = 50;
        /**
         * This is the live list the consumer thread appends to. Its contents are final only after
         * getReturnCode has joined the thread.
         */
        private List errorLines = new ArrayList();

        public void run() {
            try (BufferedReader reader =
                    new BufferedReader(getEncodedInputStreamReader(process.getErrorStream()))) {
                String line;
                int lineCount = 0;
                // The flag is seen only between lines. A blocked readLine is ended by the
                // interrupt or stream close in destroy().
                while (!stopRequested && ((line = reader.readLine()) != null)) {
                    // Reading continues past the cap so the child never stalls on a full stderr
                    // pipe; only the first maxLines lines are kept. A value of 0 or less keeps
                    // none but still drains.
                    if (maxLines > 0 && lineCount < maxLines) {
                        errorLines.add(line);
                        lineCount++;
                    }
                    // stderr output counts as activity too, so a child that writes only to stderr
                    // is not timed out.
                    updateHealthTimer();
                }
            } catch (InterruptedIOException interIO) {
                System.err.println(Messages.getString("Exec.StdErrorThreadInterrupted"));
            } catch (IOException ioe) {
                System.err.println(Messages.getString("Exec.ExternalProcessException") + ioe.toString());
            }
        }

        public int getMaxLines() {
            return maxLines;
        }

        public void setMaxLines(int maxLines) {
            this.maxLines = maxLines;
        }

        public boolean isStopRequested() {
            return stopRequested;
        }

        public void setStopRequested(boolean stopRequested) {
            this.stopRequested = stopRequested;
        }

        public List getErrorLines() {
            return errorLines;
        }

    }

    private class ProcessHealthTimerTask extends TimerTask {

        /**
         * Volatile because reader threads update it and the Timer thread reads it.
         */
        private volatile long lastResponseTime = System.currentTimeMillis();
        /**
         * This is in milliseconds, and 0 turns the timeout off.
         */
        private int timeout = 10000; // default of 10 secs

        ProcessHealthTimerTask() {
        }

        void setTimeout(int timeout) {
            this.timeout = timeout;
        }

        synchronized void update() {
            this.lastResponseTime = System.currentTimeMillis();
        }

        /**
         * Runs once a second. With the last activity at t=5000 and a timeout of 10000, the first
         * tick after t=15000 kills the process.
         */
        public void run() {
            boolean timer_expired = false;
            long currentTime;
            synchronized (this) {
                // destroy() is called outside the lock
                currentTime = System.currentTimeMillis();
                if (timeout == 0)
                    return; // no timeout
                if (lastResponseTime + timeout < currentTime)
                    timer_expired = true;
            }
            // destroy() joins the stderr thread, which calls the synchronized update(). Holding
            // this lock across destroy() would therefore deadlock.
            if (timer_expired) {
                System.err.println(Exec.class.getName()
                                   +  Messages.getString("Exec.TimerTaskTimeout")
                                   + " lastResponseTime=" + lastResponseTime
                                   + ", timeout=" + timeout
                                   + ", currentTime=" + currentTime + ".");
                // Lets callers tell a timeout kill apart from other ends of the process.
                timedOut = true;
                destroy();
            }
        }

    }

    private StdErrConsumer stdErrConsumer = new StdErrConsumer();
    private Thread stdErrConsumerThread;
    private ProcessHealthTimerTask healthTimerTask = new ProcessHealthTimerTask();
    /**
     * Runs on a daemon thread, so it does not keep the JVM alive. It is cancelled in
     * getReturnCode or destroy().
     */
    private Timer healthTimer = new Timer(true);


    /**
     * @param command
     */
    public Exec(String command) {
        this(command, null, null);
    }

    /**
     * @param command
     * @param envp
     */
    public Exec(String command, String[] envp) {
        this(command, envp, null);
    }

    /**
     * @param command
     * @param envp
     * @param dir
     */
    public Exec(String command, String[] envp, File dir) {
        this.command = command;
        this.envp = envp;
        this.dir = dir;
    }

    /**
     * @param cmdargs
     */
    public Exec(String[] cmdargs) {
        this(cmdargs, null, null);
    }

    /**
     * @param cmdargs
     * @param envp
     */
    public Exec(String[] cmdargs, String[] envp) {
        this(cmdargs, envp, null);
    }

    /**
     * @param cmdargs
     * @param envp
     * @param dir
     */
    public Exec(String[] cmdargs, String[] envp, File dir) {
        this.cmdargs = cmdargs;
        this.envp = envp;
        this.dir = dir;
    }

    /**
     * Main for simple testing and demo
     * @param args
     * @throws IOException
     */
    public static void main(String[] args) throws IOException {
        Exec exec;
        // With no arguments, a single command line is read from stdin.
        if (args.length == 0) {
            final BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
            System.out.println(Messages.getString("Exec.EnterCommandPrompt"));
            exec = new Exec(stdin.readLine());
        } else {
            exec = new Exec(args);
        }
        exec.run();
        String line;
        while ((line = exec.readLine()) != null) {
            System.out.println(line);
        }
        System.out.println(Messages.getString("Exec.ReturnCode") + exec.getReturnCode());
        Iterator iter =  exec.getErrorLines().iterator();
        while (iter.hasNext()) {
            System.err.println(iter.next());
        }
    }

    /**
     * Returns the encoding to be used to write characters to the stdin of the child process.
     * Default is to return the "com.ibm.jzos.Exec.input.encoding" property value, if set,
     * otherwise return the current "file.encoding" property value.  If the "file.encoding"
     * property is not set, which it always will be, then this method will attempt to return
     * the code page for the current locale.
     * @return
     * @see ZUtil#getCodePageCurrentLocale()
     */
    public static String getChildProcessInputEncoding() {
        String encoding = System.getProperty(CHILD_PROCESS_INPUT_ENCODING_PROPERTY);
        if( encoding != null) {
            return encoding;
        }
        // On a 1.4 runtime, file.encoding is not used and the locale code page is returned
        // instead.
        if ((System.getProperty("java.version").startsWith("1.4"))) {
                return ZUtil.getCodePageCurrentLocale();
        }
        // The locale code page is the fallback only when file.encoding is unset.
        return System.getProperty("file.encoding", ZUtil.getCodePageCurrentLocale());
    }

    public List getErrorLines() {
        return stdErrConsumer.getErrorLines();
    }

    /**
     * Return the maximum number of lines collected
     * from stderr when running the child process.
     * Default is 50
     * @return
     * @see #setMaxErrorLines(int)
     */
    public int getMaxErrorLines() {
        return stdErrConsumer.getMaxLines();
    }

    /**
     * Sets the maximum number of lines of stderr to be collected
     * when running the child process.
     * Setting to 0 or less disables error collection.
     * Default is 50
     * @param maxErrorLines
     *
     * @see #getMaxErrorLines
     */
    public void setMaxErrorLines(int maxErrorLines) {
        stdErrConsumer.setMaxLines(maxErrorLines);
    }

    /**
     * run() must have been called first, because process is null until then. The waiting happens
     * only on the first call after a normal end; later calls just read the exit value.
     */
    public int getReturnCode() {
        if (!completed && !destroyed) {
            while (true) {
                try {
                    // Interrupts are swallowed and the wait is retried, so this returns only once
                    // the process has ended.
                    process.waitFor();
                    break;
                } catch (InterruptedException e) {
                }
            }
            // stop the health timer
            healthTimer.cancel();

            // wait for the error consumer thread to finish
            try {
                // Joining here means getErrorLines is complete once the return code is known.
                stdErrConsumerThread.join();
            } catch (InterruptedException e) {}
            completed = true;
        }
        try {
            return process.exitValue();
        } catch (IllegalThreadStateException tse) {
            // not possible, but ...
            while (true) {
                try {
                    return process.waitFor();
                } catch (InterruptedException ok) {}
            }
        }
    }

    /**
     * Obtains the underlying Process.getOutputStream()
     * @return
     */
    public OutputStream getStdinStream() {
        return process.getOutputStream();
    }

    /**
     * Obtains a BufferedWriter to write to stdin for the child process.
     * The encoding is set using the {@link #getChildProcessInputEncoding()} method.
     * @return
     */
    public BufferedWriter getStdinWriter() {
        // Created once and cached, so buffered characters are not split across writers. The caller
        // must flush.
        if (stdinWriter == null) {
            stdinWriter = getEncodedOutputStreamWriter(getStdinStream());
        }
        return stdinWriter;
    }

    /**
     * By default the timer will kill (Process.destroy) the process if
     * no response is receiving within 10 seconds.
     * <p>
     * Sets the timeout in millis.  Setting to zero (0) disables the timeout.
     * @param timeout
     */
    public void setTimeout(int timeout) {
        healthTimerTask.setTimeout(timeout);
    }

    /**
     * Consume all output and append to the StringBuffer
     * Does not return until the output reader returns null.
     * Use with caution.
     * @param buf
     * @throws IOException
     */
    public void consumeOutput(StringBuffer buf) throws IOException {
        String line;
        BufferedReader rdr = getOutputReader();
        while ((line = rdr.readLine()) != null) {
            // readLine strips line terminators, so each line gets '\n' back.
            buf.append(line);
            buf.append('\n');
        }
    }

    /**
     * Consume all output.  Does not return until the output
     * reader returns null.
     * Use with caution.
     * @throws IOException
     */
    public void consumeOutput() throws IOException {
        BufferedReader rdr = getOutputReader();
        while ((rdr.readLine()) != null) {
            continue;
        }
    }

    /**
     * Calls getOutputReader().readLine()
     * @return
     * @throws IOException
     */
    public String readLine() throws IOException {
        return getOutputReader().readLine();
    }

    public BufferedReader getOutputReader() {
        // Characters and bytes cannot both be used, because each wrapper buffers the same process
        // stream on its own.
        if (stdoutStream != null) {
            throw new IllegalStateException("getOutputReader cannot be used with getStdoutStream");
        }
        if (stdoutReader == null) {
            stdoutReader = new BufferedReader(
                getEncodedInputStreamReader(process.getInputStream())
            ) {
                // Activity is recorded before the read blocks, so the timeout counts from the
                // start of a read that gets no data.
                public int read() throws IOException {
                    updateHealthTimer();
                    return super.read();
                }
                public int read(char[] b, int o, int l) throws IOException {
                    updateHealthTimer();
                    return super.read(b, o, l);
                }
                public int read(char[] b) throws IOException {
                    // Routed through the three-argument override so the health timer is updated.
                    return read(b, 0, b.length);
                }
                public String readLine() throws IOException {
                    updateHealthTimer();
                    return super.readLine();
                }
            };
        }
        return stdoutReader;
    }

    public InputStream getStdoutStream() {
        if (stdoutReader != null) {
            throw new IllegalStateException("getInputStream cannot be used with getOutputReader");
        }
        if (stdoutStream == null) {
            stdoutStream =  new BufferedInputStream(
                process.getInputStream()
            ) {
                public int available() {
                    // Reports 1 whatever is buffered, so callers that check available() before
                    // reading always go on to read.
                    return 1;  // to ensure we don't block
                }
                public int read() throws IOException {
                    updateHealthTimer();
                    return super.read();
                }
                public int read(byte[] b, int o, int l) throws IOException {
                    updateHealthTimer();
                    return super.read(b, o, l);
                }
                public int read(byte[] b) throws IOException {
                    return read(b, 0, b.length);
                }
            };
        }
        return stdoutStream;  
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public boolean isTimedOut() {
        return timedOut;
    }

    public void run() throws IOException {
        if( command != null) {
            this.process = Runtime.getRuntime().exec(command, envp, dir);
        } else {
            this.process = Runtime.getRuntime().exec(cmdargs, envp, dir);
        }
        // The first check comes after 1 s and then every 1 s, so timeouts resolve to about a
        // second. A Timer task can be scheduled only once, so each instance can run only once.
        healthTimer.schedule(healthTimerTask, 1000, 1000); // delay and period both 1000 millis

        // stderr is drained on its own thread so the child does not stall while the caller reads
        // stdout.
        stdErrConsumerThread = new Thread(stdErrConsumer);
        stdErrConsumerThread.start();
    }

    /**
     * This is public so callers can count other work, such as writing to stdin, as activity.
     */
    public void updateHealthTimer() {
        healthTimerTask.update();
    }

    private void destroy() {
        // The process is killed and the flag set under the instance lock.
        synchronized(this) {
            process.destroy();
            destroyed = true;
        }
        healthTimer.cancel();
        stdErrConsumer.setStopRequested(true);
        // The interrupt ends a readLine in the consumer thread that the flag alone would not
        // reach.
        stdErrConsumerThread.interrupt();
        try {
            stdErrConsumerThread.join();
        } catch (InterruptedException e) {
        }
    }

    private Reader getEncodedInputStreamReader(InputStream is) {
        Reader reader = null;
        try {
            // Child output is always decoded with the locale code page. Child input uses
            // getChildProcessInputEncoding, so the two can differ.
            reader = new InputStreamReader(is, ZUtil.getCodePageCurrentLocale());
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Unsupported encoding", uee);
        }
        return reader;
    }

    private BufferedWriter getEncodedOutputStreamWriter(OutputStream os) {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(
                new OutputStreamWriter(os, getChildProcessInputEncoding())
            );
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Unsupported encoding", uee);
        }
        return writer;
    }
}
