package com.evmero.ihp.cache;

import com.evmero.ihp.IhpApp;

import java.io.IOException;
import java.io.InputStream;

/** Streams over the JSON files bundled in the app's assets. */
public class LoadJsonFile {

	public static InputStream getDronesInputStream() throws IOException {
		return IhpApp.getInstance().getAssets().open("drones.json");
	}

	public static InputStream getAddressInputStream() throws IOException {
		return IhpApp.getInstance().getAssets().open("address.json");
	}
}
