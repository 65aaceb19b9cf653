/*
 * Orders SortModel entries by their sort letter and puts the # group after every other group; ties
 * fall back to comparing the full pinyin of the names from CharacterParser.
 */
package com.raltetix.news.harb.view;

import java.util.Comparator;

/**
 * 按拼音排序，"#"排在最后
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		boolean other1 = "#".equals(o1.getSortLetters());
		boolean other2 = "#".equals(o2.getSortLetters());
		if (other1 != other2) {
			return other1 ? 1 : -1;
		}
		int letters = o1.getSortLetters().compareTo(o2.getSortLetters());
		CharacterParser parser = CharacterParser.getInstance();
		return letters != 0 ? letters : parser.getSelling(o1.getName()).compareTo(parser.getSelling(o2.getName()));
	}
}
