/*
 * Formats Double values with DecimalFormat, whose default half-even rounding turns 3.14159 into
 * "3.14" in NumFormatTwo and 2.5 into "2" in NumFormatNo.
 */
package com.ixlero.sdk.slidebar.util;

import java.text.DecimalFormat;

public class CommonUtils {
	
	/**
	 * 返回两位小数点格式化后的数据
	 * @param db
	 * @return
	 */
	public static String NumFormatTwo(Double db){
		DecimalFormat df=new DecimalFormat("#.##");
		return df.format(db);
	}
	
	/**
	 * 返回不要小数点的格式
	 * @param db
	 * @return
	 */
	public static String NumFormatNo(Double db){
		DecimalFormat df=new DecimalFormat("#");
		return df.format(db);
	}
}
