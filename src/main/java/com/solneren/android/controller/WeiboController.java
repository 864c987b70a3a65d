/*
 * Holds, as public constants, the JSON field names for microblog entries, their posting users and
 * their attached pictures.
 */
package com.solneren.android.controller;

import com.solneren.android.services.WeiboService;

/**
 * 功能：微博数据
 */
public class WeiboController {
	private static final String LOG_TAG = "WeiboController";
	public WeiboController(WeiboService weiboService) {
	}

	/**
	 * Key under which an entry holds the entry it reposts.
	 */
	public static final String JSON_VALUE_KEY_WEIBO_RETWEETED = "retweeted_status";
	public static final String JSON_VALUE_KEY_WEIBO_TEXT = "text";
	public static final String JSON_VALUE_KEY_WEIBO_CREATE_AT = "created_at";
	public static final String JSON_VALUE_KEY_WEIBO_SOURCE = "source";

	public static final String JSON_VALUE_KEY_USER = "user";
	public static final String JSON_VALUE_KEY_USER_NAME = "name";
	public static final String JSON_VALUE_KEY_USER_FACE = "profile_image_url";

	/**
	 * Keys for a medium-size picture and a thumbnail picture attached to an entry.
	 */
	public static final String JSON_VALUE_KEY_WEIBO_PIC_BIG = "bmiddle_pic";
	public static final String JSON_VALUE_KEY_WEIBO_PIC_SMALL = "thumbnail_pic";
}
