/*
 * Extends loopj's RequestParams so that any added stream parameter turns the body into an Apache
 * multipart entity. That entity writes text parts for plain parameters and stream parts for
 * streams. When written, the entity sets a 32 KB chunked send buffer and counts the bytes that
 * pass through. The count is reported as progress against the summed available() length of the
 * streams.
 */
package com.evmero.ihp.net;

import com.evmero.ihp.libs.http.http.request.content.IhpMultipartBody;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.io.ChunkedOutputStream;
import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("deprecation")
public class IhpRequestParams extends RequestParams {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/** The library's own multipart hook is private, so stream params are routed here. */
	@Override
	public HttpEntity getEntity(ResponseHandlerInterface progressHandler) throws IOException {
		// With no streams, the body is built by the library's own encoding of the plain
		// parameters.
		return streamParams.isEmpty() ? super.getEntity(progressHandler) : createMultipartEntity(progressHandler);
	}

	protected HttpEntity createMultipartEntity(
			ResponseHandlerInterface progressHandler) throws IOException {
		// Browser-compatible mode with a null boundary lets the library choose the boundary, and
		// part text is encoded as UTF-8.
		final MultipartEntity entity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE, null, UTF_8) {

			@Override
			public void writeTo(OutputStream outstream) throws IOException {
				// Assumes the transport hands in a ChunkedOutputStream, since any other stream
				// fails this cast with ClassCastException. 32 * 1024 is 32768 bytes.
				IhpMultipartBody.setChunkedSocketSendBufferSize(
						(ChunkedOutputStream) outstream, 32 * 1024);
				super.writeTo(new CountingOutputStream(outstream,
						getTotalLength(), progressHandler));
			}
		};

		// Plain parameters become text parts ahead of the stream parts.
		for (BasicNameValuePair pair : getParamsList()) {
			entity.addPart(new FormBodyPart(pair.getName(), new StringBody(
					pair.getValue(), UTF_8)));
		}

		for (Map.Entry<String, StreamWrapper> entry : streamParams
				.entrySet()) {
			entity.addPart(entry.getKey(), new InputStreamBody(
					entry.getValue().inputStream, entry.getValue().contentType,
					entry.getValue().name));
		}

		return entity;
	}

	/**
	 * Sums available() over the streams, which is only an estimate of their remaining bytes. A
	 * stream that throws contributes 0, and the total leaves out part headers and text parts.
	 */
	private int getTotalLength() {
		int length = 0;
		for (Map.Entry<String, StreamWrapper> entry : streamParams
				.entrySet()) {
			try {
				length += entry.getValue().inputStream.available();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return length;
	}

	public class CountingOutputStream extends FilterOutputStream {

		/**
		 * progress holds the last reported whole percent and starts at 0.
		 */
		private long transferred, totalLength, progress;
		private ResponseHandlerInterface responseHandler;

		public CountingOutputStream(final OutputStream out,
				long totalLength, ResponseHandlerInterface responseHandler) {
			super(out);
			this.totalLength = totalLength;
			this.transferred = 0;
			this.responseHandler = responseHandler;
		}

		@Override
		public void write(int b) throws IOException {
			// Only the single-byte write is overridden. FilterOutputStream routes its array writes
			// through this method, so every byte is counted here.
			super.write(b);
			// progress is only reported when the stream length is known
			if (this.responseHandler != null && totalLength > 0) {
				transferred += 1;
				// With totalLength 1000, byte 10 gives 1% and is reported. Once transferred passes
				// the total, because of headers and text parts, each further byte reports at 100%
				// or more.
				long progressNew = transferred * 100 / totalLength;
				if (progressNew > progress || progressNew >= 100) {
					progress = progressNew;
					this.responseHandler.sendProgressMessage(transferred,
							totalLength);
				}
			}
		}
	}
}
