/*
 * String constants for the UI package: a tab label and a set of keys built from the package name,
 * so each key stays distinct from the others.
 */
package com.dorvira.mark2ui;

public class Constants {

    /**
     * Only this constant is final; the keys below are public static fields that can be reassigned.
     */
    public static final String FEATURED_TAB_LABEL = "featured";
	
	public static String ITEM_COLOR = "com.dorvira.mark2ui.item_color";
	public static String ITEM_DATA  = "com.dorvira.mark2ui.item_data";
	public static String ITEM_ID    = "com.dorvira.mark2ui.item_id";
	public static String ITEM_IMAGE = "com.dorvira.mark2ui.item_image";
	public static String ITEM_INDEX = "com.dorvira.mark2ui.item_index";
	public static String ITEM_NAME  = "com.dorvira.mark2ui.item_name";
	
	public static String ACTIVE_SECTION = "com.dorvira.mark2ui.active_section";
	
	public static String FILTER_INDEX = "com.dorvira.mark2ui.filter_index";
	
	public static String SEARCH_TYPE = "com.dorvira.mark2ui.search_type";
	public static String SEARCH_STR  = "com.dorvira.mark2ui.search_str";
	public static String REFRESH     = "com.dorvira.mark2ui.refresh";
	
	public static String AUDIO_FILENAME_STR = "com.dorvira.mark2ui.audio_filename_str";
	public static String FILENAME_STR       = "com.dorvira.mark2ui.filename_str";
	public static String FILENAMES_ARR      = "com.dorvira.mark2ui.filenames_arr";
	public static String THUMB_FILENAME     = "com.dorvira.mark2ui.thumb_filename";
	
	/**
	 * These four keys end in upper case, unlike the lower-case ones above, so readers and writers
	 * must use the field rather than retyping the text.
	 */
	public static String BEAT_VOLUME      = "com.dorvira.mark2ui.BEAT_VOLUME";
	public static String RECORDING_SETTINGS  = "com.dorvira.mark2ui.RECORDING_SETTINGS";
	public static String GRID_PREFERENCE  = "com.dorvira.mark2ui.GRID_PREFERENCE";
	public static String IS_DIRECT = "com.dorvira.mark2ui.IS_DIRECT";
}
