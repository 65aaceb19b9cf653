/*
 * Turns a string into lowercase, toneless pinyin one character at a time through the shared
 * singleton. Three city-name characters use fixed readings, other characters take the library's
 * first reading, and anything without a reading, such as digits or Latin letters, is copied
 * unchanged.
 */
package com.raltetix.news.harb.view;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class CharacterParser {

	private static CharacterParser sInstance = new CharacterParser();
	// 城市名中的多音字(重庆、厦门、长沙)
	private static final String POLYPHONE_CHARS = "重厦长";
	private static final String[] POLYPHONE_PINYIN = { "chong", "xia", "chang" };
	private HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static CharacterParser getInstance() {
		return sInstance;
	}

	/** 汉字转成拼音，其他字符原样保留 */
	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		for (char c : chs.toCharArray()) {
			String[] pinyin = null;
			// The override is checked first, so the library is never asked about these three
			// characters; the index picks the reading at the same position in POLYPHONE_PINYIN.
			int poly = POLYPHONE_CHARS.indexOf(c);
			if (poly >= 0) {
				sb.append(POLYPHONE_PINYIN[poly]);
				continue;
			}
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
			}
			if (pinyin != null && pinyin.length > 0) {
				sb.append(pinyin[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
