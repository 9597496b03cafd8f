/*
 * Reads a text file from the app's assets line by line and returns it as one string.
 */
package com.alsarex.adminhands.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FilesUtils {
    public static String file2str(String file, Context context) {
        StringBuilder sb = new StringBuilder();
        InputStream in = null;
        InputStreamReader reader = null;
        BufferedReader buffer = null;
        try {
            in = context.getResources().getAssets().open(file);
            reader = new InputStreamReader(in);
            buffer = new BufferedReader(reader);
            String line;
            // Every line, including the last, is followed by a newline, so an asset containing "a"
            // and "b" on two lines yields "a\nb\n".
            while((line = buffer.readLine()) != null)
                sb.append(line + "\n");
        } catch (Exception e) {
            // Any failure is swallowed, and the text read so far, possibly none, is returned.
            e.getMessage();
        } finally {
            try {
                if (reader != null)
                    reader.close();
                if (in != null)
                    in.close();
                if (buffer != null)
                    buffer.close();
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return sb.toString();
    }
}
