package platforms.Android;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the phone's record store: each record is a file named after it, in the folder given
 * by the system property program.data (default: .program-data in the user's home).
 */
public final class RecordStorage
{
    private static File file(String name)
    {
        // The property is read on every access, so changing it moves every later read and write.
        String folder = System.getProperty("program.data");

        if (folder == null)
        {
            folder = new File(System.getProperty("user.home"), ".program-data").getPath();
        }

        return new File(folder, name);
    }

    public static void writeRecord(String name, byte[] data) throws IOException
    {
        File record = file(name);
        // This creates the folder on the first write. If creation fails, opening the stream
        // throws.
        record.getParentFile().mkdirs();
        // The record is replaced whole, with no appending.
        FileOutputStream out = new FileOutputStream(record);

        try
        {
            out.write(data);
        }
        finally
        {
            out.close();
        }
    }

    /**
     * Returns null when there is no such record.
     */
    public static byte[] readRecord(String name) throws IOException
    {
        File record = file(name);

        if (!record.isFile())
        {
            return null;
        }

        // The buffer is sized from the file length at this moment.
        byte[] data = new byte[(int)record.length()];
        FileInputStream in = new FileInputStream(record);

        try
        {
            int read = 0;

            while (read < data.length)
            {
                // A read may return fewer bytes than asked, so the loop repeats until the buffer
                // is full. An end of stream before that means the file shrank.
                int n = in.read(data, read, data.length - read);

                if (n < 0)
                {
                    throw new IOException("Record cut short: " + name);
                }

                read += n;
            }
        }
        finally
        {
            in.close();
        }

        return data;
    }

    public static void deleteRecord(String name)
    {
        // Deleting a record that does not exist is not an error. The result of delete is ignored.
        file(name).delete();
    }
}
