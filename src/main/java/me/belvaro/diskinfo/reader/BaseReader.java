/*
 * Keeps a protected BufferedReader for subclasses, along with a source string set by the
 * constructor and a column array, and closes that reader by logging any IOException instead of
 * throwing it.
 */
package me.belvaro.diskinfo.reader;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Base class for readers.
 */
public class BaseReader {

	protected BufferedReader reader = null;

	private String source;
	private String columns[] = null;

	public BaseReader() {}
	public BaseReader(String source) {
		this.source = source;
	}

	/**
	 * Closes buffered reader used with this instance
	 */
	protected void closeReader() {
		try {
			if (reader != null) {
				reader.close();
			}
		} catch (IOException e) {
			Log.e("BaseReader", "closeBufferedReader()\n " + e.getMessage());
		}
	}
}
