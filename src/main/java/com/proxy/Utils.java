/*
 * Turns a throwable into its full stack trace text, exactly as printStackTrace prints it, for
 * logging.
 */
package com.proxy;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Utils {

    /**
     * 异常的堆栈信息
     */
    public static String getExceptionMessage(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
