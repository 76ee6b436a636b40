/*
 * Converts between files, byte arrays and Java-serialized objects, and copies files or streams.
 */
package cn.com.valmevo.qcxtaxisj.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class FileUtil
{
    /**
     * Reads the whole file into memory in 1000-byte chunks; a null file or any IOException gives
     * null rather than an exception.
     */
    public static byte[] getBytesFromFile(File f)
    {
        byte[] bs = null;
        if (f == null)
        {
            return bs;
        }
        try
        {
            FileInputStream stream = new FileInputStream(f);
            ByteArrayOutputStream out = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            while ((n = stream.read(b)) != -1)
                out.write(b, 0, n);
            stream.close();
            out.close();
            bs = out.toByteArray();
        }
        catch (IOException e)
        {
        }
        return bs;
    }

    /**
     * The returned File is set before writing starts, so it is returned even when opening or
     * writing failed; it is null only when the File itself could not be made, such as for a null
     * path.
     */
    public static File getFileFromBytes(byte[] b, String outputFile)
    {
        BufferedOutputStream stream = null;
        File file = null;
        try
        {
            file = new File(outputFile);
            FileOutputStream fstream = new FileOutputStream(file);
            stream = new BufferedOutputStream(fstream);
            stream.write(b);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    public static Object getObjectFromBytes(byte[] objBytes) throws Exception
    {
        // Null or empty input gives null; anything else is read with Java serialization, so the
        // bytes must come from getBytesFromObject or another ObjectOutputStream.
        return objBytes == null || objBytes.length == 0 ? null : new ObjectInputStream(new ByteArrayInputStream(objBytes)).readObject();
    }

    /**
     * A null object gives null, matching getObjectFromBytes, which maps null back to null.
     */
    public static byte[] getBytesFromObject(Serializable obj) throws Exception
    {
        if (obj == null)
        {
            return null;
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream oo = new ObjectOutputStream(bo);
        oo.writeObject(obj);
        return bo.toByteArray();
    }


	/**
	 * dest must have a parent path, since getParentFile() is used without a null check; missing
	 * parent folders are created.
	 */
	public static void copy(File src,File dest) throws Exception {
		if (!dest.getParentFile().exists())
		{
			dest.getParentFile().mkdirs();
		}
		FileInputStream in = new FileInputStream(src);
		FileOutputStream out = null;
		// If dest cannot be opened, in is closed before the exception propagates; otherwise both
		// streams pass to copy below, which closes them.
		try {
			out = new FileOutputStream(dest);
		} finally {
			if (out == null) {
				in.close();
			}
		}
		copy(in, out);
	}
	/**
	 * Takes ownership of both streams: they are closed when the copy ends or fails, and dest is
	 * closed even if closing src throws. The 2 MB buffer is allocated on every call.
	 */
	public static void copy(InputStream src,OutputStream dest) throws Exception {
		byte[] buffer = new byte[2*1024*1024];
		int len;
		try {
			while ((len=src.read(buffer)) != -1) {
				dest.write(buffer, 0, len);
			}
			dest.flush();
		} finally {
			try {
				src.close();
			} finally {
				dest.close();
			}
		}
	}
}
