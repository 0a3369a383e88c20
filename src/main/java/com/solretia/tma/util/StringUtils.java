/*
 * Treats null, empty and whitespace-only strings as blank; strIsNotBlank returns the opposite.
 */
package com.solretia.tma.util;

public class StringUtils {

	public static boolean strIsBlank(String str){
		if(str == null || "".equals(str.trim())){
			return true;
		}
		return false;
	}



	public static boolean strIsNotBlank(String str){
		return !strIsBlank(str);
	}
	
}
