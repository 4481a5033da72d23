/*
 * Static helpers that read a whole raw resource into memory, either as text built line by line or
 * as bytes copied in 1024-byte chunks. Each helper returns null when reading throws IOException.
 * The byte reader also prints the stack trace first. The shader and texture loaders in this
 * package call the byte reader.
 */
package project.android.imageprocessing.filter.aichang;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RawResourceReader
{
    /**
     * read text file from res
     */
    public static String readTextFileFromRawResource(final Context context, final int resourceId)
    {
        final InputStream inputStream = context.getResources().openRawResource(resourceId);
        // No charset is given, so the text is decoded with the platform default.
        final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

        String nextLine;
        final StringBuilder body = new StringBuilder();

        try {
            // readLine strips line terminators, so each line gets '\n' appended. A non-empty
            // resource therefore always ends with a newline, "\r\n" becomes "\n", and an empty
            // resource gives "".
            while ((nextLine = bufferedReader.readLine()) != null) {
                body.append(nextLine);
                body.append('\n');
            }
        }
        catch (IOException e) {
            return null;
        }
        return body.toString();
    }

    /**
     * read binary file from res
     */
    public static byte[] readFileFromRawResource(Context context, final int resourceId)
    {
        final InputStream inputStream = context.getResources().openRawResource(resourceId);
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        int i;
        byte[] buff = new byte[1024];

        try {
            // The > 0 test ends the loop on the -1 end-of-stream result. Example: a 2500-byte
            // resource is copied as 1024, 1024 and 452 bytes.
            while ((i = inputStream.read(buff, 0, buff.length)) > 0) {
                byteArrayOutputStream.write(buff, 0, i);
            }
        }
        catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
        return byteArrayOutputStream.toByteArray();
    }

}
