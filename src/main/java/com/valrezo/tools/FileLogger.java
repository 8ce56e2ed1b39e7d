/*
 * Opens its file once, through FileCopier with mode 0 when reset and mode 1 when appending, and
 * keeps the stream in an Output whose release closes it. Lines written after release go to a
 * stream that is already closed.
 */
package com.valrezo.tools;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes lines to a log file: appended to what is there, or to an emptied file when reset.
 */
public final class FileLogger {
    public final Output output;

    public FileLogger(Context context, File file, boolean reset) throws IOException {
        output = new Output(FileCopier.openOutputStreamRetry(context, file, reset ? 0 : 1));
    }

    /**
     * Synchronized so that lines from different threads never interleave; each line is UTF-8 with
     * a newline, flushed at once rather than held until release.
     */
    public synchronized void write(String line) {
        try {
            output.stream.write((line + "\n").getBytes("UTF-8"));
            output.stream.flush();
        } catch (IOException e) {
        }
    }

    /**
     * The open log file.
     */
    public static final class Output {
        private final OutputStream stream;

        Output(OutputStream stream) {
            this.stream = stream;
        }

        /**
         * Closes the file. The code tells why the logger let it go.
         */
        public void release(int code) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }
}
