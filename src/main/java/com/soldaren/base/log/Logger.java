package com.soldaren.base.log;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
	private static final String LOG_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
	private static final String LOG_FILE = LOG_DIR + File.separator+ "melnodex.log";

	private static final Object LOCK = new Object();
	
    public static boolean debug = true;

    /**
     * Appends one line to melnodex.log on external storage and returns 0, or -1 only when the file
     * cannot be opened; other IO errors still return 0.
     */
    private static int writeLog(int priority, String tag, String msg){
    	int ret = 0;
    	// Indexed by priority, so VERBOSE 2 through ASSERT 7 map to a letter; a priority above 7
    	// throws ArrayIndexOutOfBoundsException.
    	String[] logLevelStr = {"", "", "V", "D", "I", "W", "E", "A"};
    	// Pattern hh is 12-hour time with no AM/PM marker, so 1 pm and 1 am both print as 01.
    	SimpleDateFormat format = new SimpleDateFormat("[MM-dd hh:mm:ss.SSS]");
    	String now = format.format(new Date());
       	StringBuilder sb = new StringBuilder();
       	// Example line: "[03-05 01:02:03.004]\tD/tag(1234):msg" followed by a newline.
       	sb.append(now).append("\t").append(logLevelStr[priority]).append("/").append(tag)
       	.append("(").append(android.os.Process.myPid()).append("):").append(msg).append("\n");
            
		// One shared lock keeps writes from several threads from interleaving inside the file.
		synchronized(LOCK){
	    	FileWriter out = null;
			try{
	            File logFile = new File(LOG_FILE);
	            if(!logFile.exists()){
	            	logFile.createNewFile();
	            }
            
    			// Append mode keeps earlier lines; the file is reopened and closed on every call.
    			out = new FileWriter(logFile, true);
            	out.write(sb.toString());
	        }
	        catch(FileNotFoundException e){
	        	ret = -1;
	        }
	        catch (IOException e){
	            e.printStackTrace();
	        }
	        finally{
	        	// A failure while closing is ignored so that the return value still reflects the
	        	// write.
	        	try {
					if(out != null){
						out.close();
					}
				} catch (IOException e) {
				}
	        }
		}
    	return ret;
    }

    /**
     * Send a {@link #DEBUG} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
     public static int d(String tag, String msg) {
		// With debug true, output goes to Android Log and the file is never touched; the other
		// level methods branch the same way.
		if (debug) {
			return Log.d(tag, msg);
		} else {
			return writeLog(DEBUG, tag, msg);
		}
	}

    /**
     * Send an {@link #ERROR} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
     public static int e(String tag, String msg) {
		if (debug) {
			return Log.e(tag, msg);
		} else {
			return writeLog(ERROR, tag, msg);
		}
	}    

    public static String getStackTraceString(Throwable tr) {
        // A null throwable gives an empty message rather than a NullPointerException.
        if (tr == null) {
            return "";
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        return sw.toString();
    }    
     
    /**
     * Send an {@link #INFO} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
     public static int i(String tag, String msg) {
		if (debug) {
			return Log.i(tag, msg);
		} else {
			return writeLog(INFO, tag, msg);
		}
	}
    
    /**
     * Priority constant for verbose messages; use Log.v.
     */
    public static final int VERBOSE = 2;

    /**
     * Send a {@link #VERBOSE} log message.
     */
    public static int v(String tag, String msg) {
		if (debug) {
			return Log.v(tag, msg);
		} else {
			return writeLog(VERBOSE, tag, msg);
		}
	}
    
    /**
     * Send a {@link #WARN} log message.
     */
    public static int w(String tag, String msg) {
		if (debug) {
			return Log.w(tag, msg);
		} else {
			return writeLog(WARN, tag, msg);
		}
	}
    
    /**
     * Priority constant for debug messages.
     */
    public static final int DEBUG = 3;

    /**
     * Priority constant for info messages; use Log.i.
     */
    public static final int INFO = 4;

    /**
     * Priority constant for warning messages; use Log.w.
     */
    public static final int WARN = 5;

    /**
     * Priority constant for error messages; use Log.e.
     */
    public static final int ERROR = 6;

    /**
     * Priority constant for assert messages.
     */
    public static final int ASSERT = 7;    

    /**
     * Send a {@link #DEBUG} log message and log the exception.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param tr An exception to log
     */
    public static int d(String tag, Throwable tr) {
        return d(tag, getStackTraceString(tr));
    }
    
    /**
     * Send an {@link #ERROR} log message and log the exception.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param tr An exception to log
     */
    public static int e(String tag, Throwable tr) {
        return e(tag, getStackTraceString(tr));
    }
    
    /**
     * Send an {@link #INFO} log message and log the exception.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param tr An exception to log
     */
    public static int i(String tag, Throwable tr) {
        return i(tag, getStackTraceString(tr));
    }
    
    /**
     * Send a {@link #VERBOSE} log message and log the exception.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param tr An exception to log
     */
    public static int v(String tag, Throwable tr) {
        return v(tag, getStackTraceString(tr));
    }
    
    /**
     * Send a {@link #WARN} log message and log the exception.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param tr An exception to log
     */
    public static int w(String tag, Throwable tr) {
        return w(tag, getStackTraceString(tr));
    }    
    
    
    
}
