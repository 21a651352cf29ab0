package com.telmedor.ws.util;

import java.util.regex.Pattern;

/**
 * 参数过滤工具类
 */
public class SqlParamFilter {
	//sql参数过滤
	static String reg = "(?:')|(?:--)|(/\\*(?:.|[\\n\\r])*?\\*/)|"
			+ "((\\s|(;))(select|update|and|or|delete|insert|truncate|union"
			+ "|char|into|substr|ascii|declare|exec|count|master|into|drop|execute)(\\s))";
	static Pattern sqlPattern = Pattern.compile(reg, Pattern.CASE_INSENSITIVE);
	
	//判断参数是否安全
	public static boolean IsHaveAttack(String[] paraString) {  
		for (String param : paraString) {
			if(sqlPattern.matcher(param).find()){
				return false;
			}
			
			if(param.length()>100){
				return false;
			}
		}
		return true;
	}  
    
	public static boolean IsHaveAttack(String paraString) {  
		if(sqlPattern.matcher(paraString).find()){
			return false;
		}
		return true;
	}  
    
	public static String[] RemoveAttack(String[] paraString) {
		for (int i = 0; i < paraString.length; i++) {
			// The array is changed in place and the same array is returned. replaceAll compiles
			// reg without CASE_INSENSITIVE, so "a select b" becomes "ab" but "a SELECT b" is kept.
			paraString[i] = paraString[i].replaceAll(reg, "");
		}
		return paraString;
	}
	
	public static String RemoveAttack(String paraString) {
		paraString = paraString.replaceAll(reg, "");
		return paraString;
	}
}
