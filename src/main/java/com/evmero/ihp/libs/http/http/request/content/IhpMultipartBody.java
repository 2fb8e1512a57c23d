package com.evmero.ihp.libs.http.http.request.content;

import org.apache.http.impl.io.ChunkedOutputStream;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.Socket;
import java.net.SocketException;

public class IhpMultipartBody {

	/**
	 * Sets the send buffer of the socket under out. The socket is found by walking out's fields;
	 * returns false when it cannot be reached (e.g. a field the runtime keeps closed).
	 */
	public static boolean setChunkedSocketSendBufferSize(ChunkedOutputStream out, int size) {
		Socket socket = findSocket(out, 4);
		if (socket == null) {
			return false;
		}
		try {
			socket.setSendBufferSize(size);
			return true;
		} catch (SocketException e) {
			return false;
		}
	}

	private static Socket findSocket(Object o, int depth) {
		if (o instanceof Socket) {
			return (Socket) o;
		}
		if (o == null || depth == 0) {
			return null;
		}
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType().isPrimitive() || Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				try {
					f.setAccessible(true);
					Socket socket = findSocket(f.get(o), depth - 1);
					if (socket != null) {
						return socket;
					}
				} catch (Exception e) {
					// a field this runtime does not open is skipped
				}
			}
		}
		return null;
	}
}
