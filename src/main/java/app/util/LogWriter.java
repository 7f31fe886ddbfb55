/*
 * Collects written characters and sends each finished line to the Android debug log under the
 * given tag. Text after the last newline is held until flush or close.
 */
package app.util;

import android.util.Log;

import java.io.Writer;

/*

 LogWriter

 记录输出到System log的重定向

 */

@Deprecated
public class LogWriter extends Writer {

    public final String tag;
    public StringBuilder builder = new StringBuilder(128);

    public LogWriter(String tag) {
        this.tag = tag;
    }

    public final void flushBuffer() {
        if (builder.length() > 0) {
            Log.d(tag, builder.toString());
            builder.delete(0, builder.length());
        }
    }

    @Override
    public void close() {
        flushBuffer();
    }

    @Override
    public void flush() {
        flushBuffer();
    }

    @Override
    public void write(char[] buffer, int offset, int count) {
        // Each newline sends what has been collected so far as one log entry and is not itself
        // logged.
        for (int i = 0; i < count; ++i) {
            char ch = buffer[offset + i];
            if (ch == '\n') {
                flushBuffer();
            } else {
                builder.append(ch);
            }
        }
    }
}
