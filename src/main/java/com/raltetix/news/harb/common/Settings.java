/*
 * Global mutable fields: the ints read 0 and the paths null until they are assigned.
 */
package com.raltetix.news.harb.common;

/**
 * 画面尺寸和存储路径(由AheadNews2Application.start()设定)
 */
public class Settings {
	public static int DISPLAY_WIDTH;
	public static int DISPLAY_HEIGHT;
	public static int STATUS_BAR_HEIGHT;

	public static String TEMP_PATH;
	public static String CACHE_PATH;
	public static String RESERVE_PATH;
	public static String APK_SAVE;
	public static String DOWNLOAD_PATH;
}
