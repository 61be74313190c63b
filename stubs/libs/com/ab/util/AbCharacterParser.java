package com.ab.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

// Stand-in for AndBase's AbCharacterParser (com.ab.util): Chinese text to pinyin (pinyin4j), lower case, no tones;
// other characters are kept. Of a character's readings, the one whose initial its GB2312 place (sorted by pinyin
// for the common characters) gives is taken, so that e.g. 厦门 reads xiamen.
public class AbCharacterParser {

	private static AbCharacterParser instance;
	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private AbCharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized AbCharacterParser getInstance() {
		if (instance == null) {
			instance = new AbCharacterParser();
		}
		return instance;
	}

	/** GB2312 codes where each initial's characters begin; the last entry ends them. */
	private static final int[] GB_START = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
			0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9,
			0xD4D1, 0xD7FA };
	private static final String GB_INITIAL = "abcdefghjklmnopqrstwxyz";

	private static char gbInitial(char c) {
		byte[] b = String.valueOf(c).getBytes(java.nio.charset.Charset.forName("GB2312"));
		if (b.length == 2) {
			int code = (b[0] & 0xff) << 8 | (b[1] & 0xff);
			for (int i = 0; i < GB_INITIAL.length(); i++) {
				if (code >= GB_START[i] && code < GB_START[i + 1]) {
					return GB_INITIAL.charAt(i);
				}
			}
		}
		return 0;
	}

	public String getSelling(String chs) {
		StringBuilder out = new StringBuilder();
		for (char c : chs.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
			}
			String reading = pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c);
			for (int i = 1; pinyin != null && i < pinyin.length; i++) {
				if (pinyin[i].charAt(0) == gbInitial(c)) {
					reading = pinyin[i];
				}
			}
			out.append(reading);
		}
		return out.toString();
	}
}
