package com.evmero.ihp.libs.utils;

import com.google.gson.Gson;

public class GsonUtil {

	public static Gson createGson() {
		return new Gson();
	}
}
