/*
 * Stores the signed-in user's profile, tokens, display settings, invoice printing options and
 * per-area access flags as key-value pairs in two private SharedPreferences files. One file holds
 * almost every key. The other holds only the primary user id, the primary token and the last login
 * version. Every getter opens its file by name and returns a fixed fallback when the key was never
 * written, so callers get "", "0", 0, 1, 20 or -1 instead of null. Every setter writes one key
 * through an editor and apply(). clearAllSP empties only the first file, so the three keys in the
 * second file outlive it.
 */
package com.brivafen.ownerji.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All members are static and no instance exists. Each call takes a Context only to reach the named
 * files, and any Context of the same app reaches the same files, so an activity and the
 * application context see the same values.
 */
public class AppPreference {

    /**
     * Name of the file that holds the profile, user token, settings and access keys. It is static
     * but not final, so assigning it elsewhere would send every later call in this class to a
     * different file. Changing its text leaves data saved under the old name unread.
     */
    static String ODWENSUPPLY_SHARED_PREFERENCE = "ODWENSUPPLY_SHARED_PREFERENCE";
    /**
     * Name of the file for the primary user id, the primary token and the last login version;
     * clearAllSP never opens it, so these keys survive that call.
     */
    static String OWNERJI_PRIMARY_PREFERENCE = "OWNERJI_PRIMARY_PREFERENCE";

    public static String getPhoneNumber(Context context){
        // getSharedPreferences returns one cached object per file name within the process. After
        // the first load, which reads the file from disk and can block, reopening it on every call
        // is only a lookup.
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // Returns "" when no number was ever stored or after clearAllSP, so callers can use
        // isEmpty() to tell whether a number is known.
        return preferences.getString("user_mobile_number","");
    }

    public static void setPhoneNumber(Context context, String phoneNumber){
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // apply() updates the in-memory copy before returning and writes to disk in the
        // background, so a getPhoneNumber right after sees the new value even though the file may
        // not be written yet. Passing null removes the key, and the getter then returns "".
        preferences.edit().putString("user_mobile_number", phoneNumber).apply();
    }

    /**
     * The version is kept as a String and falls back to "0" rather than "". Integer.parseInt on
     * the result therefore gives 0 on a first launch instead of throwing on an empty string.
     */
    public static String getLastLoginAppVersion(Context context){
        SharedPreferences preferences = context.getSharedPreferences(OWNERJI_PRIMARY_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getString("last_login_app_version_code","0");
    }

    /**
     * Writes to the primary file, so the value survives clearAllSP. Nothing here checks that data
     * is numeric text.
     */
    public static void setLastLoginAppVersion(Context context, String data){
        SharedPreferences preferences = context.getSharedPreferences(OWNERJI_PRIMARY_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putString("last_login_app_version_code", data).apply();
    }

    /**
     * Read from the primary file, not the file that holds user_id, so this id and getUserId are
     * kept independently and this one is still set after clearAllSP.
     */
    public static String getPrimaryUserID(Context context){
        SharedPreferences preferences = context.getSharedPreferences(OWNERJI_PRIMARY_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getString("primary_user_id","");
    }

    public static void setPrimaryUserID(Context context, String data){
        SharedPreferences preferences = context.getSharedPreferences(OWNERJI_PRIMARY_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putString("primary_user_id", data).apply();
    }

    /**
     * Kept apart from getTokenKey: this reads "primary_token" from the primary file, while
     * getTokenKey reads "user_token" from the other file, so writing one leaves the other
     * unchanged.
     */
    public static String getPrimaryTokenKey(Context context){
        SharedPreferences preferences = context.getSharedPreferences(OWNERJI_PRIMARY_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getString("primary_token","");
    }

    public static void setPrimaryTokenKey(Context context, String tokenKey){
        SharedPreferences preferences = context.getSharedPreferences(OWNERJI_PRIMARY_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putString("primary_token", tokenKey).apply();
    }

    /**
     * Returns "" once clearAllSP has run, because "user_token" lives in the file that method
     * empties, while getPrimaryTokenKey keeps its value.
     */
    public static String getTokenKey(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getString("user_token","");
    }

    public static void setTokenKey(Context context, String tokenKey){
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putString("user_token", tokenKey).apply();
    }

    /**
     * The user id is stored as a String while the parent id is an int, so comparing the two needs
     * a conversion on the caller's side.
     */
    public static void setUserId(Context context, String userId) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putString("user_id", userId).apply();
    }

    public static String getUserId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getString("user_id", "");
    }

    /**
     * Stored with putInt. Reading this key with getString, or writing it with putString, makes the
     * mismatched accessor throw ClassCastException.
     */
    public static void setParentUserId(Context context, int id) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putInt("parent_user_id", id).apply();
    }

    public static int getParentUserId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // Falls back to -1 when the key was never written or after clearAllSP. A caller can also
        // store -1 explicitly, so -1 alone does not prove the key is absent.
        return preferences.getInt("parent_user_id", -1);
    }

    public static String getUserName(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getString("user_name","");
    }

    public static void setUserName(Context context, String userName) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putString("user_name", userName).apply();
    }

    public static String getUserEmail(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getString("user_email","");
    }

    public static void setUserEmail(Context context, String useremail) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putString("user_email", useremail).apply();
    }

    /**
     * Address, pin code, city and state each have their own key, so updating one leaves the others
     * as they were.
     */
    public static String getUserAddress(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getString("user_address","");
    }

    public static void setUserAddress(Context context, String data) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putString("user_address", data).apply();
    }

    /**
     * The pin code is a String, which keeps leading zeros. For example, "012345" comes back as
     * "012345", where an int would turn it into 12345.
     */
    public static String getUserPinCode(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getString("user_pincode","");
    }

    public static void setUserPinCode(Context context, String data) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putString("user_pincode", data).apply();
    }

    public static String getUserCity(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getString("user_city","");
    }

    public static void setUserCity(Context context, String data) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putString("user_city", data).apply();
    }

    public static String getUserState(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getString("user_state","");
    }

    public static void setUserState(Context context, String data) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putString("user_state", data).apply();
    }

    /**
     * Like the other profile getters, this returns the stored text unchanged with no format check,
     * and "" when unset.
     */
    public static String getUserAdhar(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getString("user_adhar","");
    }

    public static void setUserAdhar(Context context, String data) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putString("user_adhar", data).apply();
    }

    public static String getUserPan(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getString("user_pan","");
    }

    public static void setUserPan(Context context, String data) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putString("user_pan", data).apply();
    }

    public static String getUserCreatedAt(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getString("user_created_at","");
    }

    public static void setUserCreatedAt(Context context, String data) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putString("user_created_at", data).apply();
    }

    /**
     * Image, logo and sign each hold whatever String their setter was given. Nothing here loads,
     * checks or decodes that content.
     */
    public static String getUserImage(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getString("user_image","");
    }

    public static void setUserImage(Context context, String data) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putString("user_image", data).apply();
    }

    public static String getUserLogo(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getString("user_logo","");
    }

    public static void setUserLogo(Context context, String data) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putString("user_logo", data).apply();
    }

    public static String getUserSign(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getString("user_sign","");
    }

    public static void setUserSign(Context context, String data) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putString("user_sign", data).apply();
    }

    /**
     * Sub user type and user type share the -1 fallback but use separate keys, so setting one
     * never fills in the other.
     */
    public static int getSubUserType(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getInt("sub_user_type", -1);
    }

    public static void setSubUserType(Context context, int userType){
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putInt("sub_user_type", userType).apply();
    }

    public static int getUserType(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getInt("user_type", -1);
    }

    public static void setUserType(Context context, int userType){
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putInt("user_type", userType).apply();
    }

    public static String getUserGstNO(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // The getter and setter must use the exact key "user_gst_no". If the two texts differed,
        // the getter would return "" with no error.
        return preferences.getString("user_gst_no", "");
    }

    public static void setUserGstNO(Context context, String data){
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putString("user_gst_no", data).apply();
    }

    public static String getCompanyName(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getString("company_name","");
    }

    /**
     * Whatever the parameter is called, the argument is written under "company_name", not
     * "user_name", so getUserName is unaffected.
     */
    public static void setCompanyName(Context context, String userName) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putString("company_name", userName).apply();
    }

    public static void setTextScale(Context context, int data) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putInt("text_scale", data).apply();
    }

    public static int getTextScale(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // Falls back to 20 when unset. setTextScale stores any int it is given, with no range
        // check.
        return preferences.getInt("text_scale", 20);
    }

    public static void setTextChanged(Context context, int data) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putInt("text_changed", data).apply();
    }

    public static int getTextChanged(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // Falls back to 0, so before setTextChanged is ever called this reads the same as a stored
        // 0.
        return preferences.getInt("text_changed", 0);
    }

    /**
     * The prefix is stored apart from the number kept under "inv_from". Nothing in this class
     * joins them into one value.
     */
    public static void setInvPrefix(Context context, String data) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putString("inv_prefix", data).apply();
    }

    public static String getInvPrefix(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getString("inv_prefix", "");
    }

    public static void setInvFrom(Context context, int data) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putInt("inv_from", data).apply();
    }

    public static int getInvFrom(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // Falls back to 1, not 0, when unset or after clearAllSP.
        return preferences.getInt("inv_from", 1);
    }

    public static void setInvQtyPrintable(Context context, int data) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // Stored under "show_qty", which does not match the method name. Editing that string would
        // leave saved values unread, and the getter would fall back to 1.
        preferences.edit().putInt("show_qty", data).apply();
    }

    public static int getInvQtyPrintable(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // The printing flags fall back to 1 when unset, while the access flags further down fall
        // back to 0.
        return preferences.getInt("show_qty", 1);
    }

    public static void setInvRatePrintable(Context context, int data) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // Stored under "show_rate" with the same fallback of 1 as the quantity flag. The two are
        // written separately, so either can change alone.
        preferences.edit().putInt("show_rate", data).apply();
    }

    public static int getInvRatePrintable(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getInt("show_rate", 1);
    }

    public static void setRoleId(Context context, int data) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putInt("role_id", data).apply();
    }

    public static int getRoleId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // Falls back to 1, unlike the other int ids and types here, which fall back to -1.
        return preferences.getInt("role_id", 1);
    }

    /**
     * The role name and role id are written by separate setters, and nothing here keeps them in
     * step. Calling only one leaves a stored pair that was never written together.
     */
    public static void setRoleName(Context context, String data) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putString("role_name", data).apply();
    }

    public static String getRoleName(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getString("role_name", "");
    }

    /**
     * Each access flag is an int under its own key with a fallback of 0, so an unset flag and a
     * stored 0 read the same. The key is "wh_access", shorter than the method name.
     */
    public static void setWarehouseAccess(Context context, int data) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putInt("wh_access", data).apply();
    }

    public static int getWarehouseAccess(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getInt("wh_access", 0);
    }

    public static void setCustomerAccess(Context context, int data) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putInt("customer_access", data).apply();
    }

    public static int getCustomerAccess(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getInt("customer_access", 0);
    }

    public static void setInvoiceAccess(Context context, int data) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putInt("invoice_access", data).apply();
    }

    public static int getInvoiceAccess(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getInt("invoice_access", 0);
    }

    public static void setOrderAccess(Context context, int data) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putInt("order_access", data).apply();
    }

    public static int getOrderAccess(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getInt("order_access", 0);
    }

    public static void setServiceMasterAccess(Context context, int data) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // Stored under "service_access", not a key matching the method name; any other reader must
        // use that exact text.
        preferences.edit().putInt("service_access", data).apply();
    }

    public static int getServiceMasterAccess(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getInt("service_access", 0);
    }

    public static void setGstAccess(Context context, int data) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putInt("gst_access", data).apply();
    }

    public static int getGstAccess(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // Like every access getter, returns only the stored int. What a given value permits is
        // decided by callers, not here.
        return preferences.getInt("gst_access", 0);
    }

    public static void setBankAccess(Context context, int data) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putInt("bank_access", data).apply();
    }

    public static int getBankAccess(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getInt("bank_access", 0);
    }

    public static void setExpenseAccess(Context context, int data) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putInt("expense_access", data).apply();
    }

    public static int getExpenseAccess(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getInt("expense_access", 0);
    }

    public static void setVendorAccess(Context context, int data) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putInt("vendor_access", data).apply();
    }

    public static int getVendorAccess(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getInt("vendor_access", 0);
    }

    public static void setReminderAccess(Context context, int data) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        preferences.edit().putInt("reminder_access", data).apply();
    }

    public static int getReminderAccess(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getInt("reminder_access", 0);
    }

    public static void setLogAccess(Context context, int data) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // The last of the access flags. Like the others it is erased by clearAllSP, after which it
        // reads 0 again.
        preferences.edit().putInt("log_access", data).apply();
    }

    public static int getLogAccess(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getInt("log_access", 0);
    }

    /**
     * Empties only the ODWENSUPPLY file. Afterwards getTextScale returns 20, getInvFrom returns 1,
     * getUserType returns -1 and getTokenKey returns "", while getPrimaryTokenKey,
     * getPrimaryUserID and getLastLoginAppVersion still return what was stored.
     */
    public static void clearAllSP(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ODWENSUPPLY_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // clear() runs before any puts in the same editor, and apply() makes the empty state
        // visible in memory at once while the disk write finishes in the background.
        preferences.edit().clear().apply();
    }
}
