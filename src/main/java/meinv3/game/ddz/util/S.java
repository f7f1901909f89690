/*
 * Small string and boxed-value helpers: a presence check against a given value, single-character
 * replacement in a StringBuilder, and null defaults.
 */
package meinv3.game.ddz.util;

public class S {
	/**
	 * condation must be non-null; only str is trimmed before the comparison.
	 */
	public static boolean valid(String str, String condation) {
		return str != null && !condation.equals(str.trim());
	}

	/**
	 * Replaces just one character at the first match of str: "a?b" with "?" and "x" gives "axb".
	 * If str is absent, indexOf gives -1 and replace throws.
	 */
	public static void replace(StringBuilder sb, String str, String replace) {
		sb.replace(sb.indexOf(str), sb.indexOf(str) + 1, replace);
	}

	public static void replace(StringBuilder sb, String str, int replace) {
		sb.replace(sb.indexOf(str), sb.indexOf(str) + 1, String.valueOf(replace));
	}
	
	public static Integer get(Integer obj,Integer defaultValue){
		return obj!=null?obj:defaultValue;
	}
	
	public static Integer get(Integer obj){
		return get(obj,0);
	}
	
	public static String get(String obj,String defaultValue){
		return obj!=null?obj:defaultValue;
	}
	
	public static String get(String obj){
		return get(obj,"");
	}
}
