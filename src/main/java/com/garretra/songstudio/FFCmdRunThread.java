/*
 * Runs an external command on its own thread and records its exit code. run() waits 200 ms, starts
 * the process from either the single command string or the argument array, and starts an inner
 * thread that reads the process's stderr. It then blocks in waitFor and stores the result in mRet,
 * which getProcessRet returns. The stderr reader sets processStartFailed when a line contains "I/O
 * error", after which initialized() throws. close() destroys the process and closes the stderr
 * stream so the reader's loop can end.
 */
package com.garretra.songstudio;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FFCmdRunThread extends Thread {

    
    public static final String TAG = "FFCmdRunThread";
    /**
     * Substring that, when found in any stderr line, marks the process start as failed.
     */
    private static final String IO_ERROR = "I/O error";
    /**
     * Linux errno values; of these, only EIO is assigned in this class, as the return code when
     * exec throws.
     */
    public static final int ENETUNREACH = 101;
    public static final int ECONNREFUSED = 111;
    public static final int ECONNRESET = 104;
    public static final int EBADF = 9;
    public static final int EIO = 5;
    public static final int TIME_OUT = 110;
    
    
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private String command = null;
    private Process process;
    private InputstreamReaderThread errorStreamReaderThread;
    private boolean processRunning;
    private String[] commands = null;
    private int mRet = 0;
  
    /**
     * Set from the stderr reader thread once a line contains IO_ERROR, and never cleared
     * afterwards.
     */
    protected boolean processStartFailed;
    public int mTimeCount = 0;

    public FFCmdRunThread(String command) {
        this.command = command;
    }

    public FFCmdRunThread(String commands[]) {
        this.commands = commands;
    }

    /**
     * Destroys the process if one was started, then closes the stderr stream so the reader's
     * readLine stops; an exception from finish is only printed.
     */
    public void close() {
        if (process != null) {
            process.destroy();
            process = null;
        }
        try {
            errorStreamReaderThread.finish();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
    
    
    /**
     * Throws once stderr has reported IO_ERROR; otherwise returns processRunning.
     */
    public boolean initialized() throws IOException {
        if (processStartFailed) {
            throw new IOException("Process start failed");
        }
        return this.processRunning;
    }
    
    public int getProcessRet() {
        return mRet;
    }
    
    private void dumpCommand(String[] cmds) {
        String sb = "";
        if (cmds != null) {
            for (int i = 0; i < cmds.length; i++) {
                String cmd = cmds[i];
                
                if (TextUtils.isEmpty(cmd)) {
                    continue;
                }
                
                // Quotes an argument whose first space comes after its first character: "a b"
                // becomes "\"a b\"", while " ab" stays as is because its space is at index 0.
                if (cmd.indexOf(" ") > 0 && cmd.indexOf(" ") < cmd.length()) {
                    cmd = "\"" + cmd + "\"";
                }
                sb += " " + cmd;
            }
        }
    }

    @Override
    public void run() {
        // Reset first; an IOException from exec sets the return code to EIO.
        mRet = 0;
        try {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                ThrowableExtension.printStackTrace(e);
            }
            // When command is null or empty, the argument array goes to exec with a null
            // environment, so the child inherits this process's environment; otherwise exec splits
            // the string on whitespace.
            if (TextUtils.isEmpty(command)) {
                process = Runtime.getRuntime().exec(commands, null);
                dumpCommand(commands);
            } else {
                process = Runtime.getRuntime().exec(command);
            }
            // stderr is read on its own thread so the child does not stall on a full pipe while
            // waitFor blocks below.
            errorStreamReaderThread = new InputstreamReaderThread(
                    process.getErrorStream());
            errorStreamReaderThread.start();

            int ret = 0;
            try {
                // If waitFor is interrupted, ret stays 0 and is stored as though the process had
                // exited with 0.
                ret = process.waitFor();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            
            mRet = ret;
        } catch (IOException ioException) {
            mRet = EIO;
            ThrowableExtension.printStackTrace(ioException);
        }
    }
    
    
    

    /**
     * Reads the stream line by line until end of stream, only to spot IO_ERROR; the text itself is
     * discarded. It writes processStartFailed on the enclosing instance.
     */
    class InputstreamReaderThread extends Thread {

        private InputStream inputStream;

        public InputstreamReaderThread(InputStream is) {
            this.inputStream = is;
        }

        @Override
        public void run() {

            try {
                final InputStreamReader isr = new InputStreamReader(
                        inputStream);
                final BufferedReader reader = new BufferedReader(isr, 32);
                String line;
                while ((line = reader.readLine()) != null) {
                    if(line.indexOf(IO_ERROR) != -1)
                    {
                       processStartFailed = true; 
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } 
        }

        /**
         * Called from close() on another thread; closing the stream makes the loop in run stop,
         * either at end of stream or through an exception that is printed.
         */
        public void finish() {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }

    }

}
