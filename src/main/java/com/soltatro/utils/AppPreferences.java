package com.soltatro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.soltatro.dao.Profile;

/**
 * Static wrapper around the app's default SharedPreferences. Every key lives in one namespace
 * shared with getID, setID, getAppVer and setAppVer. A key passed to those generic methods can
 * read or overwrite any fixed key used here, such as "Login" or "UserId". Reading a key with a
 * different type than it was written with (for example, getInt on a key stored by setID) throws
 * ClassCastException.
 */
public class AppPreferences {

    /**
     * Holds only the instance fetched by the most recent call. Every method fetches it again
     * before use, so no method relies on an earlier call having set it.
     */
    private static SharedPreferences mPrefs;
    /**
     * Shared by every setter and reassigned on each call. Calls from several threads at once share
     * this one field, so one call can end up putting into or committing another call's editor.
     */
    private static SharedPreferences.Editor mPrefsEditor;

    // Returns the stored login flag; false when it has never been set.
    public static boolean isUserLoggedOut(Context ctx) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getBoolean("Login", false);
    }

    // Stores the login flag
    public static void setUserLoggedOut(Context ctx, Boolean val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putBoolean("Login", val);
        // commit writes to disk synchronously on the calling thread and returns whether the write
        // succeeded. That result is ignored here and in every other setter.
        mPrefsEditor.commit();
    }

    // Returns whether the contact list has been stored; false by default.
    public static boolean isContactStored(Context ctx) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getBoolean("ContactStored", false);
    }


    // Stores whether the contact list has been stored
    public static void setContactStored(Context ctx, Boolean val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putBoolean("ContactStored", val);
        mPrefsEditor.commit();
    }

    // check whether sync has been completed or not
    public static boolean isSyncedComplete(Context ctx) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getBoolean("isSyncCom", false);
    }

    // sets up whether sync has been completed or not
    public static void setSyncedComplete(Context ctx, Boolean val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putBoolean("isSyncCom", val);
        mPrefsEditor.commit();
    }

    // gets isConPopup
    public static boolean isPopup(Context ctx) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getBoolean("isConPopup", false);
    }

    // sets isConPopup
    public static void setPopup(Context ctx, Boolean val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putBoolean("isConPopup", val);
        mPrefsEditor.commit();
    }

    // gets settings
    public static boolean isSettings(Context ctx) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getBoolean("settings", false);
    }

    // sets settings
    public static void setSettings(Context ctx, Boolean val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putBoolean("settings", val);
        mPrefsEditor.commit();
    }

    // gets registered
    public static boolean isRegistered(Context ctx) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getBoolean("registered", false);
    }

    // sets registered
    public static void setIsRegistered(Context ctx, Boolean val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putBoolean("registered", val);
        mPrefsEditor.commit();
    }

    // gets isverified
    public static boolean isVerified(Context ctx) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getBoolean("isverified", false);
    }

    // sets isverified
    public static void setIsVerified(Context ctx, Boolean val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putBoolean("isverified", val);
        mPrefsEditor.commit();
    }

    // gets isComplete
    public static boolean isComplete(Context ctx) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getBoolean("isComplete", false);
    }



    // sets isComplete as true or false
    public static void setIsComplete(Context ctx, Boolean val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putBoolean("isComplete", val);
        mPrefsEditor.commit();
    }

    // get app user id
    public static String getAppUserid(Context ctx) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getString("UserId", "");
    }

    // sets appuserid
    public static void setAppuserId(Context ctx, String val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putString("UserId", val);
        mPrefsEditor.commit();
    }

    // gets the string stored under the given key
    public static String getID(Context ctx, String key) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getString(key, "");
    }

    // stores a string under the given key
    public static void setID(Context ctx, String key, String val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putString(key, val);
        mPrefsEditor.commit();
    }

    // gets the int stored under the given key, Integer.MIN_VALUE if absent
    public static int getAppVer(Context ctx, String key) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getInt(key, Integer.MIN_VALUE);
    }

    // stores an int under the given key
    public static void setAppVer(Context ctx, String key, int val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putInt(key, val);
        mPrefsEditor.commit();
    }

    // gets name
    public static String getName(Context ctx) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getString("Name", "My Profile");
    }

    // sets name
    public static void setName(Context ctx, String val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putString("Name", val);
        mPrefsEditor.commit();
    }

    // saves the profile details in shared preferences
    public static void saveProfile(Context ctx, String name, String dob, String add, String gender, String profile, String skill, String subSkill, String switchstatus, String area, String web, String companyName, String lat, String longi) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // This editor is replaced before it is used, because setName and setSkill each assign a
        // new editor to the shared static field. The puts below go into the editor left by
        // setSkill, and only the commit at the end of this method stores them.
        mPrefsEditor = mPrefs.edit();
        // Name and skill are written through their own setters so they use the same keys ("Name",
        // "skills") that getName and getSkill read. Writing them here with other key strings would
        // store values that getProfile never reads.
        setName(ctx, name);
        setSkill(ctx, skill);
        mPrefsEditor.putString("DOB", dob);
        mPrefsEditor.putString("Address", add);
        mPrefsEditor.putString("Gender", gender);
        mPrefsEditor.putString("Profile", profile);
        mPrefsEditor.putString("SubSkill", subSkill);
        mPrefsEditor.putString("SwitchStatus", switchstatus);
        mPrefsEditor.putString("Area", area);
        mPrefsEditor.putString("Web", web);
        mPrefsEditor.putString("Lat", lat);
        mPrefsEditor.putString("Longi", longi);
        mPrefsEditor.putString("CompanyName", companyName);
        // Stores DOB through CompanyName together in one synchronous write. Passing null for any
        // field stores it as absent for that key, so getProfile then returns that field's default.
        mPrefsEditor.commit();
    }

    public static void setCloudTag(Context ctx, String val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putString("Cloudtag", val);
        mPrefsEditor.commit();
    }
    public static void setSearchTag(Context ctx, String val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putString("Searchtag", val);
        mPrefsEditor.commit();
    }


    // gets the profile details
    public static Profile getProfile(Context ctx) {
        Profile pro = new Profile();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Name and skill are read through their getters, so their defaults stay the same as in
        // getName and getSkill.
        pro.setName(getName(ctx));
        pro.setSkill(getSkill(ctx));
        pro.setDob(mPrefs.getString("DOB", "0"));
        pro.setAddress(mPrefs.getString("Address", ""));
        pro.setGender(mPrefs.getString("Gender", ""));
        pro.setProfile(mPrefs.getString("Profile", ""));
        pro.setSubskill(mPrefs.getString("SubSkill", ""));
        pro.setSwitchstatus(mPrefs.getString("SwitchStatus", ""));
        pro.setArea(mPrefs.getString("Area", ""));
        pro.setWeb(mPrefs.getString("Web", ""));
        pro.setCompanyName(mPrefs.getString("CompanyName", ""));
        pro.setLat(mPrefs.getString("Lat", "0.0"));
        pro.setLongi(mPrefs.getString("Longi", "0.0"));
        // Cloudtag and Searchtag come from setCloudTag and setSearchTag, not from saveProfile. A
        // profile save leaves them unchanged.
        pro.setCloudTag(mPrefs.getString("Cloudtag", ""));
        pro.setSearchTag(mPrefs.getString("Searchtag", ""));

        return pro;
    }

    // gets phone
    public static String getphone(Context ctx) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getString("Phone", "");
    }

    // sets phone
    public static void setphone(Context ctx, String val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putString("Phone", val);
        mPrefsEditor.commit();
    }

    // gets ccode
    public static String getCode(Context ctx) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getString("ccode", "");
    }

    // sets ccode
    public static void setCode(Context ctx, String val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putString("ccode", val);
        mPrefsEditor.commit();
    }

    // gets occode
    public static String getOCode(Context ctx) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getString("occode", "");
    }

    // sets occode
    public static void setOCode(Context ctx, String val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putString("occode", val);
        mPrefsEditor.commit();
    }

    // gets url
    public static String getUrl(Context ctx) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getString("url", "");
    }

    // sets url
    public static void setUrl(Context ctx, String val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putString("url", val);
        mPrefsEditor.commit();
    }

    // gets skills
    public static String getSkill(Context ctx) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getString("skills", "");
    }

    // sets skills
    public static void setSkill(Context ctx, String val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putString("skills", val);
        mPrefsEditor.commit();
    }

    // gets the push flag
    public static boolean isPush(Context ctx) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getBoolean("push", true);
    }

    // sets the push flag
    public static void setIsPush(Context ctx, Boolean val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putBoolean("push", val);
        mPrefsEditor.commit();
    }

    // gets the common flag
    public static boolean isCommon(Context ctx) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getBoolean("common", true);
    }

    // sets the common flag
    public static void setIsCommon(Context ctx, Boolean val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putBoolean("common", val);
        mPrefsEditor.commit();
    }

    // gets the new service flag
    public static boolean isNewService(Context ctx) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // The key contains a space ("new service"). Any other code that reads it directly must
        // match that spelling exactly.
        return mPrefs.getBoolean("new service", true);
    }

    // sets the new service flag
    public static void setIsNewService(Context ctx, Boolean val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putBoolean("new service", val);
        mPrefsEditor.commit();
    }

    // gets the favorite flag
    public static boolean isFav(Context ctx) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getBoolean("favorite", true);
    }

    // sets the favorite flag
    public static void setIsFav(Context ctx, Boolean val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putBoolean("favorite", val);
        mPrefsEditor.commit();
    }

    // gets the general flag
    public static boolean isGeneral(Context ctx) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getBoolean("general", true);
    }

    // sets the general flag
    public static void setIsGeneral(Context ctx, Boolean val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putBoolean("general", val);
        mPrefsEditor.commit();
    }

    // gets the same device flag
    public static boolean isSameDevice(Context ctx) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getBoolean("sameDevice", true);
    }

    // sets the same device flag
    public static void setIsSameDevice(Context ctx, Boolean val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putBoolean("sameDevice", val);
        mPrefsEditor.commit();
    }

    // gets version code
    public static int getVersionCode(Context ctx) {
        // Returns 0 when no version code has ever been stored. Callers comparing against the
        // running version treat 0 as older than any real code.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getInt("versionCode", 0);
    }

    // sets version code
    public static void setVersionCode(Context ctx, int val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putInt("versionCode", val);
        mPrefsEditor.commit();
    }

    // gets the isFirst flag
    public static boolean isFirst(Context ctx) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getBoolean("isFirst", true);
    }

    // sets the isFirst flag
    public static void setIsFirst(Context ctx, Boolean val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putBoolean("isFirst", val);
        mPrefsEditor.commit();
    }

    // get status whether there is some changes or not
    public static boolean isChange(Context ctx) {
        // Defaults to false, unlike the neighbouring flags that default to true.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getBoolean("isChange", false);
    }



    // sets the status whether there is some changes or not
    public static void setIsChange(Context ctx, Boolean val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putBoolean("isChange", val);
        mPrefsEditor.commit();
    }

    // gets callshown preference
    public static boolean isCallShown(Context ctx) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getBoolean("callshown", true);
    }

    // sets callshown preference
    public static void setCallShown(Context ctx, Boolean val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putBoolean("callshown", val);
        mPrefsEditor.commit();
    }

    // gets isAll preference
    public static boolean isAll(Context ctx) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getBoolean("isAll", true);
    }



    // sets isAll preference
    public static void setAll(Context ctx, Boolean val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putBoolean("isAll", val);
        mPrefsEditor.commit();
    }

    // gets Tutorial preference
    public static boolean isTutorial(Context ctx) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getBoolean("isTutorial", true);
    }

    // sets Tutorial preference

    public static void setTutorial(Context ctx, Boolean val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putBoolean("isTutorial", val);
        mPrefsEditor.commit();
    }

    // gets islink
    public static boolean isLink(Context ctx) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getBoolean("isLink", true);
    }



    // sets islink
    public static void setLink(Context ctx, Boolean val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putBoolean("isLink", val);
        mPrefsEditor.commit();
    }

    // gets iscloud
    public static boolean isCloud(Context ctx) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getBoolean("isCloud", true);
    }



    // sets iscloud
    public static void setCloud(Context ctx, Boolean val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putBoolean("isCloud", val);
        mPrefsEditor.commit();
    }

    // gets isRated
    public static boolean isRated(Context ctx) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getBoolean("isRated", true);
    }



    // sets isRated
    public static void setRated(Context ctx, Boolean val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putBoolean("isRated", val);
        mPrefsEditor.commit();
    }

    // gets ishide
    public static boolean isHide(Context ctx) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getBoolean("isHide", true);
    }



    // sets ishide
    public static void setHide(Context ctx, Boolean val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putBoolean("isHide", val);
        mPrefsEditor.commit();
    }

    // gets isCommonGroup
    public static boolean isCommonGroup(Context ctx) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getBoolean("isCommonGroup", true);
    }



    // sets isCommonGroup
    public static void setCommonGroup(Context ctx, Boolean val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putBoolean("isCommonGroup", val);
        mPrefsEditor.commit();
    }

    // gets count
    public static int getCount(Context ctx) {
        // The key string is "getCount", not "count". Both the getter and the setter must keep
        // using that string.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getInt("getCount", 0);
    }

    // sets count
    public static void setCount(Context ctx, int val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putInt("getCount", val);
        mPrefsEditor.commit();
    }

    // gets the popupcount
    public static int getPopupCount(Context ctx) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getInt("popupCount", 0);
    }

    // sets the popupcount
    public static void setPopupCount(Context ctx, int val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putInt("popupCount", val);
        mPrefsEditor.commit();
    }

    // gets the didnot flag
    public static boolean getDidnot(Context ctx) {
        // The parameter here and in setDidnot is a primitive boolean, so unlike the Boolean
        // setters, no null can reach putBoolean.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return mPrefs.getBoolean("didnot", false);
    }

    // sets the didnot flag
    public static void setDidnot(Context ctx, boolean val) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putBoolean("didnot", val);
        mPrefsEditor.commit();
    }

    // sets ACTIVE
    public static void setActive(Context context, boolean val) {
        // accessing the default shared preference and saving it in mPrefs
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        // saving active with value val,it is either true or false
        mPrefsEditor.putBoolean("ACTIVE", val);
        mPrefsEditor.commit();
    }

    // it gets ACTIVE i,e., true or false
    public static boolean getActive(Context context) {
        // accessing the default shared preference and saving it in mPrefs
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // returns ACTIVE, if not found ACTIVE, returns false
        return mPrefs.getBoolean("ACTIVE", false);
    }

    // sets WAKE_DATE
    public static void setTime(Context context, long val) {
        // accessing the default shared preference and saving it in mPrefs
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        // saving WAKE_DATE with value val
        mPrefsEditor.putLong("WAKE_DATE", val);
        mPrefsEditor.commit();
    }

    // gets WAKE_DATE
    public static long getTime(Context context) {
        // accessing the default shared preference and saving it in mPrefs
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // returns WAKE_DATE if it found WAKE_DATE but if it doesn't find WAKE_DATE, returns 0
        return mPrefs.getLong("WAKE_DATE", 0);
    }

    // sets WAKE_DATE_COMMON
    public static void setCommonTime(Context context, long val) {
        // accessing the default shared preference and saving it in mPrefs
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        // saving WAKE_DATE_COMMON with value val
        mPrefsEditor.putLong("WAKE_DATE_COMMON", val);
        mPrefsEditor.commit();
    }

    // gets WAKE_DATE_COMMON
    public static long getCommonTime(Context context) {
        // accessing the default shared preference and saving it in mPrefs
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // returns WAKE_DATE_COMMON if it found WAKE_DATE_COMMON but if it doesn't find WAKE_DATE_COMMON, returns 0
        return mPrefs.getLong("WAKE_DATE_COMMON", 0);
    }
    // sets the common count
    public static void setCommonCount(Context context, int val) {
        // accessing the default shared preference and saving it in mPrefs
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        // saving Noti_COunt with value val
        mPrefsEditor.putInt("Noti_COunt", val);
        mPrefsEditor.commit();
    }
    // gets the common count
    public static int getCommonCount(Context context) {
        // accessing the default shared preference and saving it in mPrefs
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // returns Noti_COunt if it finds Noti_COunt but if it doesn't find Noti_COunt, returns 0
        return mPrefs.getInt("Noti_COunt", 0);
    }

    // sets WAKE_DATE_CLOUD
    public static void setCloudTime(Context context, long val) {
        // accessing the default shared preference and saving it in mPrefs
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        // saving WAKE_DATE_CLOUD with value val
        mPrefsEditor.putLong("WAKE_DATE_CLOUD", val);
        mPrefsEditor.commit();
    }

    // gets WAKE_DATE_CLOUD
    public static long getCloudTime(Context context) {
        // accessing the default shared preference and saving it in mPrefs
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // returns WAKE_DATE_CLOUD if it found WAKE_DATE_CLOUD but if it doesn't find WAKE_DATE_CLOUD, returns 0
        return mPrefs.getLong("WAKE_DATE_CLOUD", 0);
    }

    // sets the cloud count
    public static void setCloudCount(Context context, int val) {
        // accessing the default shared preference and saving it in mPrefs
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        // saving CLOUD_COunt with value val
        mPrefsEditor.putInt("CLOUD_COunt", val);
        mPrefsEditor.commit();
    }

    // gets the cloud count
    public static int getCloudCount(Context context) {
        // accessing the default shared preference and saving it in mPrefs
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // returns CLOUD_COunt if it found CLOUD_COunt but if it doesn't find CLOUD_COunt, returns 0
        return mPrefs.getInt("CLOUD_COunt", 0);
    }

    // sets WAKE_DATE_HIDE
    public static void setHideTime(Context context, long val) {
        // accessing the default shared preference and saving it in mPrefs
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        // saving WAKE_DATE_HIDE with value val
        mPrefsEditor.putLong("WAKE_DATE_HIDE", val);
        mPrefsEditor.commit();
    }

    // gets WAKE_DATE_HIDE
    public static long getHideTime(Context context) {
        // accessing the default shared preference and saving it in mPrefs
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // returns WAKE_DATE_HIDE if it finds WAKE_DATE_HIDE or else returns 0
        return mPrefs.getLong("WAKE_DATE_HIDE", 0);
    }

    // sets the hide count
    public static void setHideCount(Context context, int val) {
        // accessing the default shared preference and saving it in mPrefs
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefsEditor = mPrefs.edit();
        // saving Hide_COunt with value val
        mPrefsEditor.putInt("Hide_COunt", val);
        mPrefsEditor.commit();
    }

    // gets the hide count
    public static int getHideCount(Context context) {
        // accessing the default shared preference and saving it in mPrefs
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // returns Hide_COunt if it finds Hide_COunt or else returns 0
        return mPrefs.getInt("Hide_COunt", 0);
    }
}
