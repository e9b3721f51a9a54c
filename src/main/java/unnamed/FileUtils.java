/*
 * Reads, writes and deletes UTF-8 text files in the app's private internal storage through
 * Context. Failures never propagate: writeFile reports them as false, readFile as null, and
 * deleteFile only logs an exception.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * FileUtils: utility class for file I/O.
 */
public final class FileUtils 
{
    //write file to internal storage
    public static boolean writeFile(Context context, String fileName, String content) 
    {
        try {
            // A null content throws here and is caught, so writeFile returns false.
            byte[] data = content.getBytes("UTF-8");
            // The stream is closed whether or not write throws.
            try (FileOutputStream output = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                output.write(data);
            }
            return true;
        } catch (Exception e) {
            Log.e("o1", "Error happens when writing " + fileName + ": " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    public static void deleteFile(Context context, String fileName) 
    {
        try {
            // The boolean result of Context.deleteFile is dropped, so deleting a missing file is
            // silent.
            context.deleteFile(fileName);
        } catch (Exception e) {
            Log.e("o1", "Error hapens when deleting file: " + fileName);
        }
    }

    public static String readFile(Context context, String fileName) 
    {
        // The stream is closed also when a read throws.
        try (FileInputStream inStream = context.openFileInput(fileName)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Reads in 1024-byte chunks; for example, a 2500-byte file may take reads of 1024,
            // 1024 and 452 bytes before -1 ends the loop.
            byte[] buffer = new byte[1024];
            while (true) {
                int bytesRead = inStream.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                baos.write(buffer, 0, bytesRead);
            }
            byte[] data = baos.toByteArray();
            // Decoding once, after all chunks are collected, keeps a multibyte UTF-8 character
            // that spans two chunks intact.
            String content = new String(data, "UTF-8");
            baos.close();
            return content;
        } catch (Exception e) {
            // A missing file and a read error both return null, but only a read error is logged.
            if (e instanceof FileNotFoundException) { // skip FileNotFoundException
                return null;
            }
            Log.e("o1", "Error happens when reading " + fileName);
            e.printStackTrace();
            return null;
        }
    }
}
