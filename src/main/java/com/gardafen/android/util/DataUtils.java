/*
 * Formatting helpers for display text (prices, insurance fees, addresses, highlighted categories),
 * plus comma-list conversion and Map/Bundle copying. The two category methods share one pattern.
 * They keep the non-empty map values, join them with a one-character separator and insert them
 * into a string resource. They then colour each name red by walking character offsets.
 */
package com.gardafen.android.util;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.gardafen.android.R;
import com.gardafen.android.api.Address;
import com.gardafen.android.api.RegionInfo;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DataUtils {
	/**
	 * Groups thousands and always shows two decimals, so 1234.5 prints as 1,234.50.
	 */
	private static final NumberFormat mNumberFormat = new DecimalFormat("###,##0.00");

	public static String getPrice(Context context, double price) {
		return String.format("¥ %s", mNumberFormat.format(price));
	}

	public static String getPriceRange(Context context, String priceLow,
			String priceHigh) {
		return String.format("%1$s ~ %2$s", priceLow, priceHigh);
	}

	public static int getFavouriteIcon(boolean isFavouriting) {
		return isFavouriting ? R.drawable.btn_navigation_favourite_on
				: R.drawable.btn_navigation_favourite_off;
	}

	public static String getUnreadCountText(int maxCount, int count) {
		// Counts above maxCount collapse to a fixed three-dot marker; with maxCount 99, 100 gives
		// the dots and 99 gives "99".
		return count > maxCount ? "\u00B7\u00B7\u00B7" : String.valueOf(count);
	}

	public static SpannableString getSelectedCategories(Context context,
			Map<String, String> categoryMap) {
		List<String> categories = new ArrayList<String>();
		for (String category : categoryMap.values()) {
			if (!TextUtils.isEmpty(category)) {
				categories.add(category);
			}
		}

		String selectedCategories = jointText(categories, "\u3001");
		String content = context.getString(
				R.string.selected_market_category, selectedCategories);
		SpannableString spannable = new SpannableString(content);

		int redColor = context.getResources().getColor(R.color.red);

		// Offset 4 assumes the joined names begin at character 4 of the formatted resource. Each
		// following name starts one past the previous end to skip the separator, so names "AB" and
		// "CDE" get spans [4,6) and [7,10).
		int start = 4;
		for (int i = 0; i < categories.size(); i++) {
			int end = start + categories.get(i).length();
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(redColor);
			spannable.setSpan(colorSpan, start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			start = end + 1;
		}
		return spannable;
	}

	public static SpannableString getSearchResultCount(Context context,
			Map<String, String> categoryMap, int count) {
		List<String> categories = new ArrayList<String>();
		for (String category : categoryMap.values()) {
			if (!TextUtils.isEmpty(category)) {
				categories.add(category);
			}
		}

		String selectedCategories = jointText(categories, "\u3001");
		String content = context.getString(
				R.string.search_result_count, selectedCategories, count);
		SpannableString spannable = new SpannableString(content);

		int redColor = context.getResources().getColor(R.color.red);

		int start = 4;
		for (int i = 0; i < categories.size(); i++) {
			int end = start + categories.get(i).length();
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(redColor);
			spannable.setSpan(colorSpan, start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			start = end + 1;
		}
		// Assumes the count sits just before the last character of the text; for count 25 the span
		// covers the two characters ending one before the end.
		int end = content.length() - 1;
		start = end - String.valueOf(count).length();
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(redColor);
		spannable.setSpan(colorSpan, start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	/**
	 * 计算保险费用
	 * 
	 * @param cost
	 *            宝贝成本价
	 * @return 保险费用
	 */
	public static double getItemInsureFee(double cost) {
		// Tiered fee: 0 is free, up to 500 costs 1, up to 1000 costs 2, and above that 0.5%
		// rounded up, so 1500 gives 7.5 and then 8. Negative costs fall into the 1 tier.
		if (cost == 0) {
			return 0;
		} else if (cost <= 500) {
			return 1;
		} else if (cost <= 1000) {
			return 2;
		} else {
			double fee = 0.005 * cost;
			return Math.ceil(fee);
		}
	}

	public static String getUserAddressText(Address address) {
		return getUserRegionText(address.getRegionInfo()) + " " + address.getAddress();
	}

	/**
	 * A null region gives an empty string; otherwise the result is province, a space, then city
	 * and district with no space between them.
	 */
	public static String getUserRegionText(RegionInfo regionInfo) {
		StringBuilder sb = new StringBuilder();
		if (regionInfo == null) {
			return sb.toString();
		}
		sb.append(regionInfo.getProvinceName());
		sb.append(" ");
		sb.append(regionInfo.getCityName());
		sb.append(regionInfo.getDistrictName());
		return sb.toString();
	}

	public static List<String> splitText(String text, String separator) {
		List<String> textList = new ArrayList<String>();
		if (!TextUtils.isEmpty(text)) {
			// The separator is a regular expression, and split drops trailing empty items, so
			// "a,b,," yields two entries. Null or empty text yields an empty list.
			String[] textArray = text.split(separator);
			for (int i = 0; i < textArray.length; i++) {
				textList.add(textArray[i]);
			}
		}
		return textList;
	}

	public static String jointText(List<String> textList, String separator) {
		int count = textList.size();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			// A separator is added only after something has been written, so leading empty entries
			// get none: ["", "a"] joins to "a".
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(textList.get(i));
		}
		return sb.toString();
	}

	public static List<String> splitText(String text) {
		return splitText(text, "\\,");
	}

	public static String jointText(List<String> textList) {
		// splitText takes a regex, jointText a literal separator
		return jointText(textList, ",");
	}

	public static Bundle mapToBundle(Map<String, String> map) {
		Bundle bundle = new Bundle();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			bundle.putString(entry.getKey(), entry.getValue());
		}
		return bundle;
	}

	public static Map<String, String> bundleToMap(Bundle bundle) {
		final Map<String, String> map = new HashMap<String, String>();
		for (String key : bundle.keySet()) {
			// getString returns null for keys whose value is not a String, so those entries map to
			// null.
			map.put(key, bundle.getString(key));
		}
		return map;
	}
}
