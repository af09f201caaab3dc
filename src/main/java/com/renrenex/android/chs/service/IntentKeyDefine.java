/*
 * Defines string constants that act as shared keys for values handed between parts of the app,
 * grouped loosely by feature: cash withdrawal, settings, dynamics and video, login, locations,
 * photos, tags and zones, ads, search, messages, items and invites. Each key is compared as an
 * exact, case-sensitive string. The quoted value, not the constant's name, is what the writer and
 * the reader of a value must agree on.
 */
package com.renrenex.android.chs.service;

public class IntentKeyDefine {
	
	//award cash
	public final static String CASH_WITHDRAWAL = "cash withdrawal";
	/**
	 * CASH_WITHDRAWAL holds a space where the others use an underscore. This still works as a key,
	 * but any code that spells the key out must copy the space exactly.
	 */
	public final static String CASH_ARRIVAL = "cash_arrival";
	public final static String CASH_PASSWORD = "cash_password";
	public final static String CASH_PWD_TYPE = "cash_pwd_type";
	public final static String ALIPAY_ACCOUNT = "alipay_account";
	public final static String ALIPAY_NAME = "alipay_name";
	public final static String USER_HSMONEY_TOTAL = "USER_HSMONEY_TOTAL";
	/**
	 * The value is spelled tack_cash_amount, so code reading the amount must use this constant or
	 * that exact text.
	 */
	public final static String TAKE_CASH_AMOUNT = "tack_cash_amount";
	/**
	 * This is the only int in the class, so it is a value, not a name like the other members.
	 */
	public final static int UPLOAD_SUCCESSFUL = 1;
	public final static String ROWNUMBER = "rownumber";
	
	
	//setup
	public final static String UNDISTURBED_TRIM = "ndisturbed_Trim";
	
	public final static String USER_STATUS_NAME = "user_status_name";
	public final static String USER_STATUS_ID = "user_status_id";
	public final static String USER_DYNAMIC_HISTORY_ID = "user_dynamic_history_id";
	public final static String SIGNATURE_NAME = "signature_name";
	public final static String EMOTIONAL_STATE = "emotional_state";
	
	public final static String ZONE_COUNT = "zone_count";
	public final static String PLAY_COUNT = "play_count";
	public final static String COMMENT_COUNT = "comment_count";
	public final static String FAVOR_COUNT = "favor_count";
	
	public final static String TOKEN = "token";

	/**
	 * The VIDEO_ keys and FROM_NOTIFY use their upper-case names as values, unlike most keys here.
	 * A lower-case spelling would not match.
	 */
	public static final String VIDEO_PATH = "VIDEO_PATH";
	public static final String VIDEO_COVER = "VIDEO_COVER";
	public static final String VIDEO_DURATION = "VIDEO_DURATION";
	public static final String FROM_NOTIFY = "FROM_NOTIFY";

	/**
	 * These values are mixed case ("Dynamic_type_id", "Dynamic_type_NAME"), and only that exact
	 * casing matches.
	 */
	public static final String DYNAMIC_TYPE_ID = "Dynamic_type_id";
	public static final String DYNAMIC_TYPE_NAME = "Dynamic_type_NAME";
	
	public final static String HS_NO = "hs_no";
	public final static String TELEPHONE_NUMBER = "telephone_number";
	public final static String SMS_CONTENT = "sms_content";
	public final static String PASSWORD = "password";
	public final static String BAR_ADDRESS_LAT = "BAR_ADDRESS_LAT";
	public final static String BAR_ADDRESS_LON = "BAR_ADDRESS_LON";
	
	public final static String CHOOSE_ADDRESS_LAT = "choose_address_lat";
	public final static String CHOOSE_ADDRESS_LON = "choose_address_lon";
	
	public final static String CHOOSE_ADDRESS = "choose_address";
	public final static String AREA = "area";
	
	public static final String PHOTO_ALBUM_ID = "PHOTO_ALBUM_ID";
	public static final String NICK_NAME = "NICK_NAME";
	public static final String USER_PHOTO = "USER_PHOTO";
	public static final String USER_AVATAR = "USER_AVATAR";
	public static final String CAMERA_ID = "CAMERA_ID";
	public static final String SEARCH_KEY_WORD = "search_key_word";
	public final static String BAR_CHECK = "bar_check";
	public final static String FORGETCASHPASSWORD = "forgetcashpassword";
	public final static String FIRST_SET_PWD = "first_set_pwd";
	public final static String USER_STATE = "user_state";
	public final static String STATE = "state";
	/**
	 * The stored text is tab_atete, so it never collides with STATE or USER_STATE.
	 */
	public final static String TAB_STATE = "tab_atete";

	public static final String AD_TITLE = "ad_title";
	public static final String AD_URL = "ad_url";
	public static final String TAG_ID = "tag_id";
	public static final String CHOOSE_TAG_LIMIT = "CHOOSE_TAG_LIMIT";
	public static final String DIFFERENTIATE = "differentiate";
	/**
	 * TAG_NAME and ZONE_NAME share the value zone_name, so both reach one slot. A value stored
	 * under either is read back by the other, and storing both keeps only the last one.
	 */
	public static final String TAG_NAME = "zone_name";
	public static final String BAR_NAME = "bar_name";
	public static final String BAR_ID = "bar_id";
	
	public final static String USER_ID = "user_id";
	public static final String ZONE_ID = "zone_id";
	public static final String ZONE_NAME = "zone_name";
	public static final String CIRCLE_ID = "circle_id";
	
	/**
	 * This value also has a space in it, like CASH_WITHDRAWAL.
	 */
	public static final String ERROR_MESSAGE = "error message";

	/**
	 * This key differs from USER_ID, so both ids can travel together without overwriting each
	 * other.
	 */
	public final static String DETAIL_USER_ID ="detail_user_id";
	
	public final static String SEARCH_TYPE ="SEARCH_TYPE";
	
	public final static String MESSAGE_TYPE ="MESSAGE_TYPE";
	
	public final static String ITEM_ID ="item_id";
	public final static String ITEM_QUANTITY ="item_quantity";
	public final static String SEX ="sex";
	public final static String STAR_SIGN ="star_sign";
	public static final String ADAPTER_TYPE = "adapter_type";
	public static final String INVITE_CODE = "invite_code";
	
	/**
	 * This key is distinct from TAG_ID, so a search tag and a chosen tag can be passed side by
	 * side.
	 */
	public final static String SEARCH_TAG_ID ="search_tag_id";

}
