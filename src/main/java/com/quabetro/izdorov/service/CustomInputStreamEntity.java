/*
 * Streams an HTTP request body in 4096-byte chunks and reports the running byte count to a
 * ProgressListener after each chunk. The source stream is closed when writing ends, whether it
 * ends normally or with an exception.
 */
package com.quabetro.izdorov.service;

import org.apache.http.entity.InputStreamEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An InputStreamEntity that reports upload progress: while the entity is written, the listener gets
 * the number of bytes written so far.
 */
public class CustomInputStreamEntity extends InputStreamEntity {

	private static final int BUFFER_SIZE = 4096;

	private final ProgressListener listener;

	public CustomInputStreamEntity(InputStream instream, long length, ProgressListener listener) {
		super(instream, length);
		this.listener = listener;
	}

	/**
	 * Writes at most the content length (all of the stream when the length is unknown) and calls
	 * the listener after each chunk with the running total.
	 */
	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		InputStream instream = getContent();
		long length = getContentLength();
		byte[] buffer = new byte[BUFFER_SIZE];
		long transferred = 0;
		int count;
		try {
			while (length < 0 || transferred < length) {
				// With a known length, the last read is trimmed to what remains, so no byte past
				// the declared length is sent; e.g. a length of 5000 reads 4096, then 904.
				int toRead = length < 0 ? BUFFER_SIZE : (int) Math.min(BUFFER_SIZE, length - transferred);
				count = instream.read(buffer, 0, toRead);
				if (count == -1) {
					break;
				}
				outstream.write(buffer, 0, count);
				transferred += count;
				// The listener is called on the thread that writes the entity, once per chunk,
				// with the total so far rather than the chunk size.
				listener.transferred(transferred);
			}
		} finally {
			instream.close();
		}
	}

	public interface ProgressListener {
		void transferred(long num);
	}

}
