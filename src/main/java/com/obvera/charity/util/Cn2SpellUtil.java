/*
 * Turns Chinese text into pinyin initials, one output character per input character.
 */
package com.obvera.charity.util;

import com.ab.util.AbCharacterParser;

/**
 * 汉字转拼音
 */
public class Cn2SpellUtil {

	/**
	 * 每个汉字取拼音首字母，其他字符原样保留，如 "顺丰ab" -> "sfab"
	 */
	public static String converterToFirstSpell(String chines) {
		StringBuilder sb = new StringBuilder();
		for (char c : chines.toCharArray()) {
			// The parser is called one char at a time, so the result has the same length as the
			// input.
			sb.append(AbCharacterParser.getInstance().getSelling(String.valueOf(c)).charAt(0));
		}
		return sb.toString();
	}
}
