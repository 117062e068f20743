/*
 * Wraps android.util.Log behind one static entry point. Each public log overload calls printLog,
 * which builds a tag from the calling stack frame and switches on the level to the matching
 * private helper. Each helper picks the Log overload with or without a throwable. The two
 * overloads taking lDisableOnProduction drop the message when both it and the ShellInfo flag are
 * true. The single private instance, created in the static block, exists only so printLog can call
 * generateTag.
 */
package com.cydelio.utilities;

import android.util.Log;

import com.cydelio.shellinfo.ShellInfo;

/**
 * This class is used to enable or disable the Logs of the application
 */
public final class Logger
{
    // Attributes
    public static final int    VERBOSE = 2;
    /**
     * These values equal the android.util.Log priority constants; any other int passed as a level,
     * such as 0 or 7, falls to the default branch and is logged with Log.wtf.
     */
    public static final int    DEBUG   = 3;
    public static final int    INFO    = 4;
    public static final int    WARN    = 5;
    public static final int    ERROR   = 6;
    private static Logger      logger;

    /**
     * Getting true or false on ShellInfo this will enable or disable sensitive logs
     */
    private static final Boolean disableSensitiveLogs = ShellInfo.getDisableSenisitiveLogs();

    /**
     * Runs when the class loads, so logger is already set before any log call reaches printLog.
     */
    static
    {
        logger = new Logger();
    }

    private Logger()
    {
    }
    
    private static void debug(String lTag, String lMessage, Throwable lTrowable)
    {
        if (lTrowable == null)
        {
            Log.d(lTag, lMessage);
        }
        else
        {
            Log.d(lTag, lMessage, lTrowable);
        }
    }

    private static void error(String lTag, String lMessage, Throwable lTrowable)
    {
        if (lTrowable == null)
        {
            Log.e(lTag, lMessage);
        }
        else
        {
            Log.e(lTag, lMessage, lTrowable);
        }
    }

    private String generateTag()
    {
        // Walks the current thread's stack from the top and uses the first frame that is not
        // native, not in Thread and not in Logger, which is the code that called log; the tag is
        // built from that frame's thread name, file name, method name and line number.
        StackTraceElement[] lStackTraceElement = Thread.currentThread().getStackTrace();

        if (lStackTraceElement == null)
        {
            return "[CydeLio]";
        }

        for (int k = 0; k < lStackTraceElement.length; k++)
        {
            if (lStackTraceElement[k].isNativeMethod() || (lStackTraceElement[k].getClassName().equals(Thread.class.getName())) || (lStackTraceElement[k].getClassName()
                    .equals(Logger.class.getName())))
                continue;
            return "[" + Thread.currentThread().getName() + lStackTraceElement[k].getFileName() + ":" + lStackTraceElement[k].getMethodName() + ":"
                    + lStackTraceElement[k].getLineNumber() + "]";
        }
        // Falls back to a fixed tag when no frame is left after the skips.
        return "[CydeLio]";
    }

    private static void info(String lTag, String lMessage, Throwable lTrowable)
    {
        if (lTrowable == null)
        {
            Log.i(lTag, lMessage);
        }
        else
        {
            Log.i(lTag, lMessage, lTrowable);
        }
    }
   
    public static void log(int lLevel, String lMessage)
    {
       printLog(lLevel, lMessage, null);
    }

    private static  void printLog(int lLevel, String lMessage, Throwable lExcepton)
    {
        // The tag is built on every call, so each message carries the location of its own caller.
        String lTag = logger.generateTag();
        switch (lLevel)
        {
        case VERBOSE:
            verbose(lTag, lMessage, lExcepton);
            break;
        case DEBUG:
            debug(lTag, lMessage, lExcepton);
            break;
        case INFO:
            info(lTag, lMessage, lExcepton);
            break;
        case WARN:
            warn(lTag, lMessage, lExcepton);
            break;
        case ERROR:
            error(lTag, lMessage, lExcepton);
            break;
        default:
            wtf(lTag, lMessage, lExcepton);
            break;
        }
    }

    private static void verbose(String lTag, String lMessage, Throwable lTrowable)
    {
        if (lTrowable == null)
        {
            Log.v(lTag, lMessage);
        }
        else
        {
            Log.v(lTag, lMessage, lTrowable);
        }
    }

    private static void warn(String lTag, String lMessage, Throwable lTrowable)
    {
        if (lTrowable == null)
        {
            Log.w(lTag, lMessage);
        }
        else
        {
            Log.w(lTag, lMessage, lTrowable);
        }
    }

    private static void wtf(String lTag, String lMessage, Throwable lTrowable)
    {
        if (lTrowable == null)
        {
            Log.wtf(lTag, lMessage);
        }
        else
        {
            Log.wtf(lTag, lMessage, lTrowable);
        }
    }
    
    public static void log(int lLevel, String lMessage, Throwable lException)
    {
       printLog(lLevel, lMessage, lException);
    }

    public static  void log(int lLevel, String lMessage, Boolean lDisableOnProduction)
    {
        // The flag is read once when the class loads, so later ShellInfo changes are not seen
        // here. Both Booleans are unboxed, so a null flag, or a null lDisableOnProduction while
        // the flag is true, throws NullPointerException.
        if (disableSensitiveLogs && lDisableOnProduction)
            return;
        printLog(lLevel, lMessage, null);
    }

    public static void log(int lLevel, String lMessage, Boolean lDisableOnProduction, Throwable lException)
    {
        if (disableSensitiveLogs && lDisableOnProduction)
            return;
        printLog(lLevel, lMessage, lException);        
    }
}
