/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package org.enhydra.dods;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Writes messages to standard error when their level is at or below the threshold (LogLevel in
 * the settings): 3 errors, 4 warnings, 6 information, 7 debugging.
 */
public class LogChannel {

    private final int threshold;

    public LogChannel(int threshold) {
        this.threshold = threshold;
    }

    public boolean isEnabled(int level) {
        return level <= threshold;
    }

    public void write(int level, String msg) {
        if (isEnabled(level)) {
            System.err.println("[" + level + "] " + msg);
        }
    }

    public void write(int level, String msg, Throwable t) {
        if (isEnabled(level)) {
            System.err.println("[" + level + "] " + msg);
            t.printStackTrace();
        }
    }

    public PrintWriter getLogWriter(int level) {
        if (isEnabled(level)) {
            return new PrintWriter(System.err, true);
        }
        return new PrintWriter(OutputStream.nullOutputStream());
    }
}
