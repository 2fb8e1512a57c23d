package com.evmero.ihp.data.base;

import org.json.JSONObject;

/**
 * 数据类.
 */
public abstract class JsonData<T> extends VariableData {
	/**
	 * 从json数据初始化数据.
	 */
	public abstract void setData(JSONObject data);

	/**
	 * 返回数据.
	 */
	public abstract T getData();

	/**
	 * 清空数据.
	 */
	public abstract void clear();

}
