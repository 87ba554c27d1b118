package com.soltatro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database: the phone's contacts and their numbers with what the server knows of
 * them, the master lists (country, services, lookups) and the user's notifications and searches.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "soltatro.db";
	private static final int DB_VERSION = 1;

	// contacts: one row per phone contact
	public static final String TBL_CONTACT = "contacts";
	public static final String CONTACT_ID = "contactId";
	public static final String CONTACT_FNAME = "firstName";
	public static final String CONTACT_LNAME = "lastName";
	public static final String CONTACT_JDESC = "jobdescription";
	public static final String CONTACT_CNAME = "companyname";
	public static final String CONTACT_DELETED = "isDeleted";

	// contactsNumber: one row per number of a contact
	public static final String TBL_CN = "contactsNumber";
	public static final String CN_ID = "id";
	public static final String CN_CID = "contactId";
	public static final String CN_NUMBER = "contactNumber";
	public static final String CN_DIS_NUMBER = "displayContactNumber";
	public static final String CN_DELETED = "isDeleted";
	public static final String CN_HIDDEN = "isContactHidden";
	public static final String CN_HIDE_PENDING = "isHidePending";
	public static final String CN_SUBSRCIBE = "isSubscribers";
	public static final String CN_AVGRATE = "avgrate";
	public static final String CN_COUNT = "ratingcount";
	public static final String CN_RATE = "rating";
	public static final String CN_CFRND = "commonFriendCount";
	public static final String CN_LINKBOOKID = "linkBookServiceId";
	public static final String CN_TAGGEDID = "taggedServicesId";
	public static final String CN_PENDING = "isTagPending";
	public static final String CN_SELFTAG = "serviceID1";
	public static final String CN_SELGTAG1 = "serviceID2";
	public static final String CN_SERVERUTIME = "serverUtime";
	public static final String CN_IS_UPDATED = "isUpdated";

	// contactservice: services suggested for a number
	public static final String TBL_CNSERVICE = "contactservice";
	public static final String CNSERVICE_NUMBER = CN_NUMBER;
	public static final String CNSERVICE_SID = "serviceid";
	public static final String CNSERVICE_PRIMARY = "isPrimary";
	public static final String CNSERVICE_SEARCHABLE = "issearchable";
	public static final String CNSERVICE_COUNT = "count";

	// contactCommonFriends: which of my numbers a friend's number also has
	public static final String TBL_COMMON = "contactCommonFriends";
	public static final String COMMON_FRIEND_NUMBER = "FriendContactNumber";

	// services: the master list of services
	public static final String TBL_SERVICE = "services";
	public static final String SERVICE_ID = "id";
	public static final String SERVICE_NAME = "serviceName";
	public static final String SERVICE_PID = "pid";
	public static final String SERVICE_STATUS = "status";
	public static final String SERVICE_UTIME = "utime";
	public static final String SERVICE_SEARCH = "isSearch";
	public static final String SERVICE_FAV = "isFavorite";
	public static final String SERVICE_TCOUNT = "totalCount";
	public static final String SERVICE_RCOUNT = "ratedCount";

	public static final String TBL_RECSEARCH = "recentSearch";
	public static final String TBL_SERVICE_RESULT = "serviceResult";

	public static final String TBL_NOTI = "notifications";
	public static final String NOTI_ID = "id";
	public static final String NOTIID = "notificationId";
	public static final String NOTI_MSG = "message";
	public static final String NOTI_NAME = "name";
	public static final String NOTI_MNO = "mobileNumber";
	public static final String NOTI_UTIME = "utime";
	public static final String NOTI_MSGTYPE = "messageType";
	public static final String NOTI_URL = "url";
	public static final String NOTI_STATUS = "status";
	public static final String NOTI_STATUS_DEL = "isDeleted";
	public static final String NOTI_BADGE = "badgesCount";
	public static final String NOTI_DATA = "data";

	public static final String TBL_COUNTRY = "country";
	public static final String COUNTRY_ID = "id";
	public static final String COUNTRY_CODE = "isdCode";
	public static final String COUNTRY_ISO = "isoCode";
	public static final String COUNTRY_NAME = "name";
	public static final String COUNTRY_STATUS = "status";
	public static final String COUNTRY_UTIME = "utime";

	public static final String TBL_LOOKUP = "lookup";
	public static final String L_ID = "id";
	public static final String L_NAME = "name";
	public static final String L_LKID = "lkid";
	public static final String L_PID = "pid";
	public static final String L_STATUS = "status";
	public static final String L_UTIME = "utime";

	public static final String TBL_LOOKUPTYPE = "lookuptype";
	public static final String LTYPE_ID = "id";
	public static final String LTYPE_NAME = "name";
	public static final String LTYPE_STATUS = "status";
	public static final String LTYPE_UTIME = "utime";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TBL_CONTACT + " (" + CONTACT_ID + " INTEGER PRIMARY KEY, " + CONTACT_FNAME
				+ " TEXT DEFAULT '', " + CONTACT_LNAME + " TEXT DEFAULT '', " + CONTACT_JDESC + " TEXT DEFAULT '', "
				+ CONTACT_CNAME + " TEXT DEFAULT '', " + CONTACT_DELETED + " INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE " + TBL_CN + " (" + CN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + CN_CID + " INTEGER, "
				+ CN_NUMBER + " TEXT, " + CN_DIS_NUMBER + " TEXT, " + CN_DELETED + " INTEGER DEFAULT 0, "
				+ CN_HIDDEN + " INTEGER DEFAULT 0, " + CN_HIDE_PENDING + " INTEGER DEFAULT 0, " + CN_SUBSRCIBE
				+ " INTEGER DEFAULT 0, " + CN_AVGRATE + " REAL DEFAULT 0, " + CN_COUNT + " INTEGER DEFAULT 0, "
				+ CN_RATE + " TEXT DEFAULT '', " + CN_CFRND + " INTEGER DEFAULT 0, " + CN_LINKBOOKID + " INTEGER DEFAULT 0, "
				+ CN_TAGGEDID + " INTEGER DEFAULT 0, " + CN_PENDING + " INTEGER DEFAULT 0, " + CN_SELFTAG
				+ " INTEGER DEFAULT 0, " + CN_SELGTAG1 + " INTEGER DEFAULT 0, " + CN_SERVERUTIME + " INTEGER DEFAULT 0, "
				+ CN_IS_UPDATED + " INTEGER DEFAULT 0, UNIQUE (" + CN_CID + ", " + CN_DIS_NUMBER + "))");
		db.execSQL("CREATE TABLE " + TBL_CNSERVICE + " (" + CNSERVICE_NUMBER + " TEXT, " + CNSERVICE_SID + " INTEGER, "
				+ CNSERVICE_PRIMARY + " INTEGER DEFAULT 0, " + CNSERVICE_SEARCHABLE + " INTEGER DEFAULT 0, "
				+ CNSERVICE_COUNT + " INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE " + TBL_COMMON + " (" + CN_NUMBER + " TEXT, " + COMMON_FRIEND_NUMBER + " TEXT, UNIQUE ("
				+ CN_NUMBER + ", " + COMMON_FRIEND_NUMBER + "))");
		db.execSQL("CREATE TABLE " + TBL_SERVICE + " (" + SERVICE_ID + " INTEGER PRIMARY KEY, " + SERVICE_NAME + " TEXT, "
				+ SERVICE_PID + " INTEGER DEFAULT 0, " + SERVICE_STATUS + " INTEGER DEFAULT 1, " + SERVICE_UTIME + " INTEGER, "
				+ SERVICE_SEARCH + " INTEGER DEFAULT 0, " + SERVICE_FAV + " INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE " + TBL_RECSEARCH + " (" + SERVICE_ID + " INTEGER PRIMARY KEY, " + SERVICE_UTIME + " INTEGER)");
		db.execSQL("CREATE TABLE " + TBL_SERVICE_RESULT + " (" + SERVICE_ID + " INTEGER, " + CN_NUMBER + " TEXT, "
				+ SERVICE_TCOUNT + " INTEGER, " + SERVICE_RCOUNT + " INTEGER, " + SERVICE_UTIME + " INTEGER, UNIQUE ("
				+ SERVICE_ID + ", " + CN_NUMBER + "))");
		db.execSQL("CREATE TABLE " + TBL_NOTI + " (" + NOTI_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + NOTIID
				+ " TEXT UNIQUE, " + NOTI_MSG + " TEXT, " + NOTI_NAME + " TEXT, " + NOTI_MNO + " TEXT, " + NOTI_UTIME
				+ " INTEGER, " + NOTI_MSGTYPE + " TEXT, " + NOTI_URL + " TEXT, " + NOTI_STATUS + " INTEGER DEFAULT 0, "
				+ NOTI_STATUS_DEL + " INTEGER DEFAULT 0, " + NOTI_BADGE + " INTEGER DEFAULT 0, " + NOTI_DATA + " TEXT)");
		db.execSQL("CREATE TABLE " + TBL_COUNTRY + " (" + COUNTRY_ID + " INTEGER PRIMARY KEY, " + COUNTRY_CODE + " TEXT, "
				+ COUNTRY_ISO + " TEXT, " + COUNTRY_NAME + " TEXT, " + COUNTRY_STATUS + " INTEGER, " + COUNTRY_UTIME + " INTEGER)");
		db.execSQL("CREATE TABLE " + TBL_LOOKUP + " (" + L_ID + " INTEGER PRIMARY KEY, " + L_NAME + " TEXT, " + L_LKID
				+ " INTEGER, " + L_PID + " INTEGER, " + L_STATUS + " INTEGER, " + L_UTIME + " INTEGER)");
		db.execSQL("CREATE TABLE " + TBL_LOOKUPTYPE + " (" + LTYPE_ID + " INTEGER PRIMARY KEY, " + LTYPE_NAME + " TEXT, "
				+ LTYPE_STATUS + " INTEGER, " + LTYPE_UTIME + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
