package app.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class LineReader implements Closeable {

    private static final int DEFAULT_CAPACITY = 8 * 1024;

    /**
     * LineReader讀取的輸入串流
     */
    public final InputStream stream;

    /**
     * 要把字節buffer解碼成string的字符集
     */
    public final Charset charset;

    /**
     * 保留儲存byte的buffer
     */
    public byte[] buffer;

    //目前byte在buffer中的位置
    public int pos;

    //buffer裡面有多少byte
    public int end;

    /**
     * 使用預設大小 8KB 的buffer，並且使用 <code>charset</code>.
     *
     * @param in      The input stream.
     * @param charset The encoding charset, must be UTF-8.
     * @throws NullPointerException     if {@code in == null} or
     *                                  {@code charset == null}.
     * @throws IllegalArgumentException if the specified charset is not UTF-8.
     */
    public LineReader(InputStream in, Charset charset) {
        this(in, DEFAULT_CAPACITY, charset);
    }

    /**
     * {@code Charset} 物件讀取LineReader裡的檔案，內部有 {@code capacity} 儲存讀取buffer
     *
     * @param in       The input stream.
     * @param capacity The capacity of the buffer.
     * @param charset  The encoding charset, must be UTF-8.
     * @throws NullPointerException     if {@code in == null} or
     *                                  {@code charset == null}.
     * @throws IllegalArgumentException if {@code capacity < 0} or if the
     *                                  specified charset is not UTF-8.
     */
    public LineReader(InputStream in, int capacity, Charset charset) {
        if (in == null || charset == null) {
            throw new NullPointerException();
        }
        if (capacity < 0) {
            throw new IllegalArgumentException("capacity <= 0");
        }
        if (!(charset.equals(StandardCharsets.UTF_8))) {
            throw new IllegalArgumentException("Unsupported encoding");
        }

        this.stream = in;
        this.charset = charset;
        this.buffer = new byte[capacity];
    }

    /**
     * 填buffer
     */
    public final void fill() throws IOException {
        int result = stream.read(buffer, 0, buffer.length);
        if (result == -1) {
            throw new EOFException();
        }
        pos = 0;
        end = result;
    }

    /**
     * closes串流讀字元{@code InputStream}。
     *
     * @throws IOException 如果讀字元串流的{@code InputStream}有異常.
     */
    @Override
    public void close() throws IOException {
        synchronized (stream) {
            if (buffer != null) {
                buffer = null;
                stream.close();
            }
        }
    }

    /**
     * 判斷是不是結束stream的字元
     *
     * @return 執行結束Stream
     */
    public boolean isEndOfStream() {
        return end == -1;
    }

    /**
     * 從串流讀取字元直到結尾，並把byte轉成字元。
     *
     * <p>{@code "\n"} 和 {@code "\r\n"} 不會包含在結果裡，\\n 和 \\r\\n都是合法拆分字元
     *
     * @return 讀到的一行
     * @throws IOException 當串流有異常、已關閉或已到結尾時丟出
     */
    public String readLine() throws IOException {
        synchronized (stream) {
            // 確保buffer 沒有關閉
            if (buffer == null) {
                throw new IOException("LineReader is closed");
            }

            //把內部的buffer填滿
            if (pos >= end) {
                fill();
            }

            byte[] buffer = this.buffer;

            for (int i = this.pos; i != this.end; ++i) {
                if (buffer[i] == '\n') {
                    int lineEnd = ((i != pos) && (buffer[i - 1] == '\r')) ? i - 1 : i;
                    String res = new String(buffer, pos, lineEnd - pos, charset.name());
                    pos = i + 1;
                    return res;
                }
            }

            //如果沒有停止字元顯示，使用OutputStream字串，儲存至少有80個字元
            ByteArrayOutputStream out = new ByteArrayOutputStream(end - pos + 80) {
                @Override
                public String toString() {
                    int length = (count > 0 && buf[count - 1] == '\r') ? count - 1 : count;
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e);
                    }
                }
            };

            while (true) {
                out.write(buffer, pos, end - pos);

                //先標記串流結束，fill()丟出EOFException時保持此狀態
                end = -1;
                fill();

                //為停止字元搜尋新的buffer
                for (int i = pos; i != end; ++i) {
                    if (buffer[i] == '\n') {
                        if (i != pos) {
                            out.write(buffer, pos, i - pos);
                        }
                        pos = i + 1;
                        return out.toString();
                    }
                }
            }
        }
    }
}
