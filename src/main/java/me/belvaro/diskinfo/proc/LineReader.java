/*
 * Reads a text source into a list with one entry per line. The path overload turns a failure to
 * open or read the file into an empty list, so callers never see an exception.
 */
package me.belvaro.diskinfo.proc;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineReader {
    public List<String> readLines(Reader reader) throws IOException {
        BufferedReader buffered = new BufferedReader(reader);
        List<String> lines = new ArrayList<>();

        // readLine strips the line terminators and returns null at end of stream, which ends the
        // loop.
        for (String line; (line = buffered.readLine()) != null;) {
            lines.add(line);
        }

        // This closes the reader the caller passed in, so it cannot be used again afterwards.
        buffered.close();

        return lines;
    }

    // Missing or unreadable files yield an empty list.
    public List<String> readLines(String path) {
        try {
            FileReader reader = new FileReader(path);
            return this.readLines(reader);
        } catch (FileNotFoundException e) {
            return Collections.emptyList();
        } catch (IOException e) {
            return Collections.emptyList();
        }
    }
}
