package com.evmero.ihp.statistics;

import java.util.HashMap;

public class StatisticsHelper {

	/** Event attributes for an outcome: {"result": "success"} or {"result": "fail"}. */
	public static HashMap<String, String> createResultMap(boolean success) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("result", success ? "success" : "fail");
		return map;
	}
}
