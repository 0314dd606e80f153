// Stand-in for the framework's IOUtility (com.ds.common.util), which can't be had.
package com.ds.common.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtility {

	public static long copy(InputStream input, OutputStream output) throws IOException {
		return input.transferTo(output);
	}

	/**
	 * Closes the stream, ignoring a failure to close.
	 */
	public static void shutdownStream(Closeable stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
			// nothing left to do with a stream that won't close
		}
	}

}
