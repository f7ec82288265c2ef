/*
 * Wraps a cause; log() writes the full stack trace of the cause, or of this exception when there
 * is no cause, as one error entry.
 */
package com.dh.framework.exception;

import com.dh.logsdk.log.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DHException extends Exception {

    private static final long serialVersionUID = 1L;

    public DHException(Throwable cause) {
        super(cause);
    }

    public void log() {
        Throwable t = getCause() != null ? getCause() : this;
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        Log.e(writer.toString());
    }
}
