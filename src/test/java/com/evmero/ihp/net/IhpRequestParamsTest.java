/*
 * Checks which body IhpRequestParams builds. With a stream parameter the entity is
 * multipart/form-data, and its written bytes contain the text parameter in UTF-8. With text
 * parameters only the entity is application/x-www-form-urlencoded.
 */
package com.evmero.ihp.net;

import static org.junit.Assert.assertTrue;

import org.apache.http.HttpEntity;
import org.apache.http.impl.io.ChunkedOutputStream;
import org.apache.http.impl.io.HttpTransportMetricsImpl;
import org.apache.http.impl.io.SessionOutputBufferImpl;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.evmero.ihp.IhpTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(IhpTestRunner.class)
public class IhpRequestParamsTest {

	@Test
	public void streamParamsMakeTheUtf8MultipartBody() throws Exception {
		IhpRequestParams params = new IhpRequestParams();
		params.put("desc", "航拍");
		// A stream with a file name and content type is what switches the body to multipart.
		params.put("picture", new ByteArrayInputStream(new byte[] {1, 2, 3}), "upload.jpeg", "image/jpeg");
		HttpEntity entity = params.getEntity(null);
		assertTrue(entity.getContentType().getValue().startsWith("multipart/form-data"));
		// Uploads are chunked; the body goes out through the ChunkedOutputStream it is given.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// An Apache HTTP session buffer of 1024 bytes is bound to an in-memory stream, so the
		// chunked output can be inspected after writing.
		SessionOutputBufferImpl buffer = new SessionOutputBufferImpl(new HttpTransportMetricsImpl(), 1024);
		buffer.bind(bytes);
		ChunkedOutputStream out = new ChunkedOutputStream(1024, buffer);
		entity.writeTo(out);
		// close() writes the closing zero-length chunk and flushes the session buffer; before
		// that, the body bytes may still be in the buffer rather than in bytes.
		out.close();
		// Decoding the bytes as UTF-8 finds the Chinese text, so the multipart part was written in
		// UTF-8 rather than another charset.
		assertTrue(bytes.toString("UTF-8").contains("航拍"));

		IhpRequestParams form = new IhpRequestParams();
		form.put("desc", "x");
		// With no stream parameter, the same class builds a url-encoded form.
		assertTrue(form.getEntity(null).getContentType().getValue().startsWith("application/x-www-form-urlencoded"));
	}
}
