/*
 * Builds buffered file streams, zip readers, MD5 digests and a byte-counting input wrapper. Each
 * method returns a new object, so callers own the streams they get and must close them.
 */
package com.adobe.dps.contentviewer.utils.factories;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StreamFactory {

	/**
	 * Wraps a stream and adds up the bytes each read returns; it sits above any buffering beneath
	 * it, so it counts bytes handed to the caller.
	 */
	public static class MonitoredInputStream extends InputStream {

		private final InputStream _in;
		private int _bytesRead = 0;

		public MonitoredInputStream(InputStream in) throws FileNotFoundException {
			_in = in;
		}

		public int read() throws IOException {
			final int result = _in.read();
			// A result of -1 marks the end of the stream and is not counted.
			if (result != -1) {
				_bytesRead++;
			}
			return result;
		}

		@Override
		public int read(byte[] buffer) throws IOException {
			final int result = _in.read(buffer);
			_bytesRead += result;
			return result;
		}

		@Override
		public int read(byte[] buffer, int offset, int length)
				throws IOException {
			final int result = _in.read(buffer, offset, length);
			_bytesRead += result;
			return result;
		}

		/**
		 * Closes the wrapped stream first; InputStream's own close does nothing.
		 */
		public void close() throws IOException {
			_in.close();
			super.close();
		}

	}

	@Inject
	public StreamFactory() {
	}

	public InputStream createFileInputStream(final File file)
			throws FileNotFoundException {
		return new BufferedInputStream(new FileInputStream(file));
	}

	public InputStream createFileInputStream(final File file, int bufferSize)
			throws FileNotFoundException {
		return new BufferedInputStream(new FileInputStream(file), bufferSize);
	}

	/**
	 * Layers the file stream, a buffer of bufferSize bytes and the counter, in that order.
	 */
	public MonitoredInputStream createMonitoredFileInputStream(
			final File file, int bufferSize) throws FileNotFoundException {
		return new MonitoredInputStream(
				createFileInputStream(file, bufferSize));
	}

	/**
	 * With append true, writes go after the existing content; with false, the file is truncated
	 * first. Bytes stay in the buffer until flush or close.
	 */
	public OutputStream createFileOutputStream(final File file,
			final boolean append) throws FileNotFoundException {
		return new BufferedOutputStream(new FileOutputStream(file, append));
	}

	public OutputStream createFileOutputStream(final File file,
			final boolean append, int bufferSize) throws FileNotFoundException {
		return new BufferedOutputStream(new FileOutputStream(file, append),
				bufferSize);
	}

	public ZipInputStream createZipInputStream(InputStream in) {
		return new ZipInputStream(in);
	}

	/**
	 * getInstance returns a fresh digest on each call, so callers don't share state; it throws
	 * NoSuchAlgorithmException if the platform lacks MD5.
	 */
	public MessageDigest getMD5Digest() throws NoSuchAlgorithmException {
		return MessageDigest.getInstance("MD5");
	}
}
