/*
 * Turns a Serializable object into bytes with Java object serialization and back again. serialize
 * and deserialize work over in-memory byte streams; the private helpers wrap the stream in an
 * object stream, perform one write or read, and close it in finally while ignoring close errors.
 * I/O and class-resolution failures surface as InvalidMappingException; a null input array or
 * stream is rejected with IllegalArgumentException, whereas a null output stream is an
 * InvalidMappingException.
 */
package com.nornera.android.core.util;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public final class SerializationUtils
{
    private static final String TAG = Logger.makeTag(SerializationUtils.class);

    private SerializationUtils()
    {
    }

    private static void serializeTo(Serializable object, OutputStream outputStream) throws
            InvalidMappingException
    {
        if (outputStream == null)
        {
            throw new InvalidMappingException("The OutputStream must not be null");
        }
        else
        {
            ObjectOutputStream out = null;

            try
            {
                out = new ObjectOutputStream(outputStream);
                // Closing out in finally also closes outputStream and flushes buffered object
                // data, so serialize can read complete bytes afterwards.
                out.writeObject(object);
            }
            catch (IOException e)
            {
                // The message names the type by its simple class name and keeps the IOException as
                // the cause.
                throw new InvalidMappingException(object.getClass()
                        .getSimpleName() + " serialization has failed", e);
            }
            finally
            {
                if (out != null)
                {
                    try
                    {
                        out.close();
                    }
                    catch (IOException ignored)
                    {
                        // ignore close exception
                    }
                }

            }

        }
    }

    public static byte[] serialize(Serializable object) throws InvalidMappingException
    {
        // 512 is only an initial capacity; the buffer grows as needed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
        serializeTo(object, baos);
        return baos.toByteArray();
    }

    private static <T> T deserializeFrom(InputStream inputStream) throws InvalidMappingException
    {
        if (inputStream == null)
        {
            throw new IllegalArgumentException("The InputStream must not be null");
        }
        else
        {
            ObjectInputStream in = null;

            try
            {
                in = new ObjectInputStream(inputStream);
                // The cast to T is unchecked under erasure, so a wrong type shows up as a
                // ClassCastException where the caller assigns the result.
                T result = (T) in.readObject();
                return result;
            }
            catch (ClassCastException | IOException | ClassNotFoundException e)
            {
                // The cause is appended to the message text instead of being attached as a cause.
                throw new InvalidMappingException("Object serialization has failed" + e);
            }
            finally
            {
                if (in != null)
                {
                    try
                    {
                        in.close();
                    }
                    catch (IOException ignored)
                    {
                        // ignore close exception
                    }
                }

            }
        }
    }

    public static <T> T deserialize(byte[] objectData) throws InvalidMappingException
    {
        if (objectData == null)
        {
            throw new IllegalArgumentException("The byte[] must not be null");
        }
        else
        {
            ByteArrayInputStream bais = new ByteArrayInputStream(objectData);
            T object = SerializationUtils.deserializeFrom(bais);
            return object;
        }
    }
}
