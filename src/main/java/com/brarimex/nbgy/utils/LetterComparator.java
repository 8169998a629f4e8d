/*
 * Compares station letters with case ignored by uppercasing both, and on a tie compares names by
 * String.compareTo, which goes by UTF-16 code units.
 */
package com.brarimex.nbgy.utils;

import com.brarimex.nbgy.models.EndStation;

import java.util.Comparator;

/**
 * 按首字母, 再按站名排序
 */
public class LetterComparator implements Comparator<EndStation> {
	@Override
	public int compare(EndStation lhs, EndStation rhs) {
		int result = lhs.getLetter().toUpperCase().compareTo(rhs.getLetter().toUpperCase());
		if (result == 0) {
			result = lhs.name.compareTo(rhs.name);
		}
		return result;
	}
}
