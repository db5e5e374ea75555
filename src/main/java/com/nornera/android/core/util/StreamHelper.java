package com.nornera.android.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class to help managing streams.
 */
public final class StreamHelper
{

    /**
     * The default buffer size used for copying streams.
     */
    public static final int DEFAULT_BUFFER_SIZE = 4096;

    private StreamHelper()
    {
    }

    /**
     * Copy input to a String.
     * <p/>
     * <p>
     * Default charset is Charset.defaultCharset().
     * </p>
     */
    public static String toString(InputStream in) throws
            IOException
    {
        if (in == null)
        {
            return null;
        }

        // Decoded with the platform default charset.
        return new String(toByteArray(in));
    }

    /**
     * <p>
     * Copy input to output using a byte buffer. The input stream is closed afterwards.
     * </p>
     * Large streams will overflow the return value, in which case -1 will be
     * returned.
     *
     * @param in  InputStream.
     * @param out OutputStream.
     * @return the number of bytes copied
     * @throws IOException if an I/O error occurs
     */
    public static int copy(InputStream in, OutputStream out) throws IOException
    {
        long count = copyStream(in, out);
        // Counts above Integer.MAX_VALUE come back as -1, but the output is still fully written.
        return count > Integer.MAX_VALUE ? -1 : (int) count;

    }

    /**
     * The input is always closed, even on failure. The output is left open for the caller.
     */
    private static long copyStream(InputStream input, OutputStream output) throws IOException
    {
        try
        {
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            long count = 0;
            for (int n; (n = input.read(buffer)) != -1; )
            {
                output.write(buffer, 0, n);
                count += n;
            }
            return count;
        }

        finally
        {
            close(input);
        }
    }

    public static InputStream fromBytes(byte[] content)
    {
        return new ByteArrayInputStream(content);
    }

    /**
     * <p>
     * Get the contents of an <code>InputStream</code> as a byte[].
     * </p>
     *
     * @param input the <code>InputStream</code> to read from
     * @return the requested byte array
     * @throws NullPointerException if the input is null
     * @throws IOException          if an I/O error occurs
     */
    public static byte[] toByteArray(InputStream input) throws IOException
    {
        // Both streams are closed even on failure. A null input throws NullPointerException at the
        // first read.
        ByteArrayOutputStream output = null;
        try
        {
            output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read = -1;
            while ((read = input.read(buffer, 0, buffer.length)) != -1)
            {
                output.write(buffer, 0, read);
            }
            output.flush();
            return output.toByteArray();
        }
        finally
        {
            close(output);
            close(input);
        }

    }


    /**
     * Null is ignored and IOException on close is swallowed, so cleanup in a finally block never
     * hides the original exception. Runtime exceptions still propagate.
     */
    public static void close(Closeable closeable)
    {
        if (closeable == null)
        {
            return;
        }
        try
        {
            closeable.close();
        } catch (IOException e)
        {
            // Do nothing.
        }

    }

}
