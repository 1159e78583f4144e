/*
 * Stores and loads java.util.Properties as masked bytes: writeProperties stores the text form,
 * XORs it through hashData and writes it, and getProperties reads a whole stream, XORs it back and
 * loads it. The mask depends only on the data length, so applying hashData twice restores the
 * original bytes.
 */
package com.jalrevik.installer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Random;

public class StreamCoder
{
    public static Properties getProperties(final InputStream is) throws IOException
    {
        final Properties props = new Properties();
        
        ByteArrayOutputStream bos = null;
        try
        {
            bos = new ByteArrayOutputStream();
            
            int read = 0;
            byte[] buff = new byte[1024];
            // Buffers the entire stream before unmasking, because the mask is derived from the
            // total length.
            while ( (read = is.read(buff, 0, buff.length)) != -1)
            {
                bos.write(buff, 0, read);
            }

            bos.flush();
            buff = hashData(bos.toByteArray());

            final ByteArrayInputStream bis = new ByteArrayInputStream(buff);
            props.load(bis);
            
            return props;
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    // The caller's stream is closed here even on success, so it cannot be reused
                    // after this call.
                    is.close();
                }
                catch (final Exception e)
                {
                    e.printStackTrace();
                }
            }
            if (bos != null)
            {
                try
                {
                    bos.close();
                }
                catch (final Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public static void writeProperties(final OutputStream os, final Properties props, final String comments) throws IOException
    {
        ByteArrayOutputStream bos = null;
        try
        {
            bos = new ByteArrayOutputStream();
            props.store(bos, comments);

            final byte[] buff = hashData(bos.toByteArray());
            // The output stream is flushed but left open for the caller to close.
            os.write(buff);
            os.flush();
        }
        finally
        {
            try
            {
                bos.close();
            }
            catch (final Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    static byte[] hashData(final byte[] data)
    {
        // Seeding by length gives a 10-byte input the same 10 mask bytes every time, so masking
        // then unmasking restores it: 0x41 ^ m ^ m == 0x41.
        final long seed = data.length;
        final Random r = new Random(seed);
        
        final byte[] hash = new byte[data.length];
        r.nextBytes(hash);
        
        for (int x = 0; x < data.length; x++)
        {
            // The input array itself is overwritten and returned, so callers must not rely on its
            // original contents afterwards.
            data[x] = (byte)(data[x] ^ hash[x]);
        }

        return data;
    }

}
