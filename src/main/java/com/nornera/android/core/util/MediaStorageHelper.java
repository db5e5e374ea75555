/*
 * Checks whether external storage can be written to and saves a Bitmap there as a new file.
 * isAvailable requires mounted storage plus the write-storage permission, using the legacy check
 * before API 23 and reporting false once the permission is denied permanently. storeBitmap only
 * hands a Runnable to ThreadPool.executeInBackground and returns at once, so the outcome arrives
 * solely through the optional MediaStorageListener, as either the stored path or a
 * NorneRaException.
 */
package com.nornera.android.core.util;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.permissions.PermissionsHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Helper class for media storage.
 */
public class MediaStorageHelper
{
    public static boolean isAvailable(Context context, PermissionsHandler permissionsHandler)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            // Before API 23 permissions are granted at install time, so permissionsHandler is not
            // consulted on that path.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                return Validator.hasLegacyWriteExternalStoragePermission(context);
            }
            else
            {
                // A permanently denied permission yields false before the actual grant is even
                // checked.
                if (permissionsHandler.isPermissionDeniedForever(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    return false;
                }
                else if (Validator.hasWriteExternalStoragePermission(context))
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
        }
        else
        {
            return false;
        }
    }

    public static void storeBitmap(final Bitmap bitmap, final String path, final String name,
                                   final Bitmap.CompressFormat format, final MediaStorageListener listener)
    {
        ThreadPool.executeInBackground(new Runnable()
        {
            @Override
            public void run()
            {
                ByteArrayOutputStream bos = null;
                ByteArrayInputStream bis = null;
                FileOutputStream fos = null;

                try
                {
                    // Create directory
                    File storage = new File(android.os.Environment.getExternalStorageDirectory(), path);
                    // mkdirs returns false both when creation fails and when the directory already
                    // exists, so isDirectory tells the two apart and only a missing directory
                    // counts as failure.
                    if (!storage.mkdirs())
                    {
                        if (!storage.isDirectory())
                        {
                            reportFailure("Picture directory can not be created.");
                            return;
                        }
                    }

                    // The name is resolved inside the created directory; an existing file or
                    // directory with that name makes the store fail instead of overwriting it.
                    File file = new File(storage, name);

                    // Checks if file already exists in storage
                    if (file.isDirectory() || file.exists())
                    {
                        reportFailure("Path already exists.");
                        return;
                    }

                    bos = new ByteArrayOutputStream();
                    // The bitmap is compressed into memory at quality 100 first, so the target
                    // file is only created after compression has run.
                    bitmap.compress(format, 100, bos);

                    bis = new ByteArrayInputStream(bos.toByteArray());

                    fos = new FileOutputStream(file);

                    // copy also closes bis itself; the second close in finally goes through
                    // StreamHelper.close, which swallows IOException.
                    StreamHelper.copy(bis, fos);

                    // onSuccess is called inside the try, so an exception thrown by the listener
                    // is caught below and reported again through onFailure.
                    if (listener != null)
                    {
                        listener.onSuccess(file.getPath());
                    }
                }
                catch (Exception e)
                {
                    reportFailure("Bitmap storage has failed. " + e.getMessage());
                }
                finally
                {
                    StreamHelper.close(bis);
                    StreamHelper.close(fos);
                }
            }

            // Shared by every failure path; with a null listener failures are silently dropped.
            private void reportFailure(String message)
            {
                if (listener != null)
                {
                    listener.onFailure(new NorneRaException(message));
                }
            }
        });
    }

    public interface MediaStorageListener
    {
        void onSuccess(String storedPath);

        void onFailure(NorneRaException ex);
    }
}
