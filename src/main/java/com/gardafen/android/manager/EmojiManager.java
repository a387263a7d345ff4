/*
 * Turns bracketed emoji codes in text into inline images. onInit reads the asset emojis.txt,
 * mapping each line's code to a drawable name and listing the codes whose drawable exists.
 * getExpressionString then scans a string for bracketed tokens and covers each known one with an
 * ImageSpan of its drawable. Resources come from the application instance, and the map stays empty
 * until onInit has run, so no token is replaced before then.
 */
package com.gardafen.android.manager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.gardafen.android.api.Emoji;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.interfaces.IManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiManager implements IManager {
	private List<Emoji> mEmojiList;
	private Map<String,String> mEmojiMap;
	
	public EmojiManager() {
		mEmojiList = new ArrayList<Emoji>();
		mEmojiMap = new HashMap<String,String>();
	}
	
	@Override
	public void onInit() {
		initEmojiList();
	}

	@Override
	public void onExit() {
		
	}
	
	public List<Emoji> getEmojiList() {
		return mEmojiList;
	}
		
	/**
	 * 将表情字符串，改为表情文字
	 */
	public SpannableString getExpressionString(String str) {
		SpannableString spannableString = new SpannableString(str);
		// Matches any text from '[' to the next ']', such as "[abc]"; only tokens present in
		// mEmojiMap are replaced.
		Pattern emoji = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);
		dealExpression(spannableString, emoji, 0);
		return spannableString;
	}
	
	/**
	 * 检查表情字符是否存在
	 */
	public boolean isFaceExist(String faceName) {
		return mEmojiMap.containsKey(faceName);
	}
	
	/**
	 * Builds a span in which faceName's whole text is drawn as the image imageId, for inserting
	 * one emoji at a time.
	 */
	public SpannableString addFace(int imageId, String faceName) {
		Context context = GardaFenApplication.getInstance();
		Resources resources = context.getResources();
		Bitmap bitmap =BitmapFactory.decodeResource(resources, imageId);
		ImageSpan imageSpan = new ImageSpan(context, bitmap);
		SpannableString spannableString = new SpannableString(faceName);
		spannableString.setSpan(imageSpan, 0, faceName.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}
	
	/**
	 * Spans the first known token that starts at or after start, then recurses from its end to
	 * handle the rest, so each call level places one image. For "x[a]y[b]" with both codes known,
	 * the first call spans 1 to 4 and recurses with start 4. That call skips [a], spans [b] at 5
	 * to 8, and makes no further call because 8 is the string's length.
	 */
	private void dealExpression(SpannableString spannableString,
			Pattern patten, int start) {
		Context context = GardaFenApplication.getInstance();
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		
		Matcher matcher = patten.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			if (matcher.start() < start) {
				continue;
			}
			
			String faceName = mEmojiMap.get(key);
			// Tokens with no mapping, or whose drawable is not found below, stay as plain text and
			// the scan moves on.
			if (TextUtils.isEmpty(faceName)) {
				continue;
			}
			
			int resourceId = resources.getIdentifier(faceName,"drawable",packageName);
			if (resourceId == 0) {
				continue;
			}
			
			Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId);
			ImageSpan imageSpan = new ImageSpan(context, bitmap);
			int end = matcher.start() + key.length();
			spannableString.setSpan(imageSpan, matcher.start(), end,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			if (end < spannableString.length()) {
				dealExpression(spannableString, patten, end);
			}
			
			// The recursive call has already handled everything after this token, so this loop
			// stops.
			break;
		}
	}
	
	private void initEmojiList() {
		Context context = GardaFenApplication.getInstance();
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		
		List<String> dataList = new ArrayList<String>();
		InputStream inputStream = null;
		try {
			// Each line is expected as "file name, code"; a read failure is printed and keeps the
			// lines read so far.
			inputStream = resources.getAssets().open("emojis.txt");
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
			while (true) {    
				String data = bufferedReader.readLine();
				if (data == null) {
		            break;    
				}
				dataList.add(data);   
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		for (String data : dataList) {
			String[] result = data.split(",");
			String fileName = result[0].trim();
			String character = result[1].trim();
			// The drawable name is the file name without its extension, so "a.png" gives "a".
			int pos = fileName.lastIndexOf(".");
			String faceName = fileName.substring(0, pos);
			
			// Every code enters the map, but only codes whose drawable resolves are added to
			// mEmojiList.
			mEmojiMap.put(character, faceName);
			
			int resourceId = resources.getIdentifier(faceName,"drawable",packageName);
			if (resourceId != 0) {
				Emoji emoji = new Emoji();
				emoji.setId(resourceId);
				emoji.setCharacter(character);
				emoji.setFaceName(faceName);
				mEmojiList.add(emoji);
			}
		}
	}
}
