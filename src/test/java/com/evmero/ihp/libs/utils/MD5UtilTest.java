package com.evmero.ihp.libs.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5UtilTest {

	@Test
	public void lowerCaseHexOfTheUtf8Bytes() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.MD5("abc"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Util.MD5(""));
	}
}
