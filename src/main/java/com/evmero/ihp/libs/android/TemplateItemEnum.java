/*
 * Gives each constant either an int code or a tip string through two constructors; the other field
 * keeps its default.
 */
package com.evmero.ihp.libs.android;

public enum TemplateItemEnum {

	/**
	 * Base_String_Tip's code is 0; every other constant's tip is null.
	 */
	Template_Item_ONE(1),Template_Item_TWO(2),Template_Item_THREE(3),Template_Item_FOUR(4),Base_String_Tip("最多只能上传5张图片！"),
	Base_Number_TWO(2),Base_Number_Eight(8),Base_Number_Five(5);
	
	private int code;
	private String tip;
	
	TemplateItemEnum(int code){
		this.code = code;
	}
	
	TemplateItemEnum(String tip){
		this.tip = tip;
	}
	
	
	public String getTip() {
		return tip;
	}

	public int getCode() {
		return code;
	}
	
	
	
}
