/*
 * Turns a bean into java.beans XML bytes and back. Closing the encoder flushes the document, so
 * the bytes are only read after close.
 */
package com.telmedor.ws.util;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 对象与 XML（java.beans）之间的序列化，用于缓存
 */
public class XmlSerializeUtil {

	public static byte[] objectXmlEncoder(Object obj) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLEncoder encoder = new XMLEncoder(out);
		encoder.writeObject(obj);
		encoder.close();
		return out.toByteArray();
	}

	public static Object objectXmlDecoder(byte[] xml) throws Exception {
		// Returns only the first object in the document, and the decoder is closed even when
		// reading throws.
		XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(xml));
		try {
			return decoder.readObject();
		} finally {
			decoder.close();
		}
	}
}
