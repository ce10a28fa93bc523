/*
 * Keeps the signed-in account's profile, session token and linked Facebook fields in one shared
 * instance and mirrors them to a private SharedPreferences file under fixed keys.
 * loadLoggedInUserDetail fills the fields from that file, saveLoggedInUserDetail writes every
 * field back, and clearLoggedInUserDetail overwrites the stored values with defaults and then
 * reloads them. isLoggedIn reads only the in-memory fields, so after a process start a load must
 * run first for it to reflect what is stored.
 */
package com.veldario;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class User {
    /**
     * Name of the preference file that load, save and clear all open; changing it makes previously
     * saved sessions invisible to load.
     */
    static final String userPreferenceFile="translate_user_perference";
    /**
     * Created on the first getInstance call; the public constructor can still make separate
     * instances that don't share these fields.
     */
    private static User _instance = null;

    /**
     * isLoggedIn needs this above zero, and load and clear both fall back to 0.
     */
    public int logintype; //0=not login
    public String email;
    public String sessionToken;
    public int uid;
    public String lastName;
    public String firstName;
    public String nickName;
    public String profilePhotoFilename;
    public String profilePhotoUrl;

    //facebook
    public String fbUserId;
    public String fbUserAccessToken;
    public String fbUserProfileUriStr;
    public String fbUserGender;

    Tools tools = new Tools();

    /**
     * The first call creates the instance and every later call returns that same object, so field
     * changes made through it are seen by all callers.
     */
    public static User getInstance() {
        if(_instance == null) {
            _instance=new User();
        }
        return _instance;
    }
    public User(){
    }

    /**
     * A key missing from the file gets a default: 0 for the type, -1 for the uid and an empty
     * string for each text field, a combination that isLoggedIn reports as not logged in.
     */
    public void loadLoggedInUserDetail(android.content.Context context) {
        SharedPreferences sp = context.getSharedPreferences(userPreferenceFile, Context.MODE_PRIVATE);
        this.logintype =sp.getInt("loggedInType",0);
        this.uid =sp.getInt("loggedUserId",-1);
        this.email =sp.getString("loggedEmail","");
        this.sessionToken =sp.getString("loggedUserSessionToken","");
        this.lastName=sp.getString("loggedLastName","");
        this.firstName=sp.getString("loggedFirstName","");
        this.nickName=sp.getString("loggedNickname","");
        this.profilePhotoFilename=sp.getString("loggedProfilePhotoFilename","");
        this.profilePhotoUrl=sp.getString("loggedProfilePhotoUrl","");

        this.fbUserId=sp.getString("fbUserId","");
        this.fbUserAccessToken=sp.getString("fbUserAccessToken","");
        this.fbUserProfileUriStr=sp.getString("fbUserProfileUriStr","");
        this.fbUserGender=sp.getString("fbUserGender","");
    }

    /**
     * commit writes to disk synchronously before returning, unlike apply, so the stored values are
     * in place once this method returns.
     */
    public void saveLoggedInUserDetail(android.content.Context context) {
        SharedPreferences sp = context.getSharedPreferences(userPreferenceFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe=sp.edit();
        spe.putInt("loggedInType", this.logintype);
        spe.putInt("loggedUserId", this.uid);
        spe.putString("loggedEmail", this.email);
        spe.putString("loggedUserSessionToken",this.sessionToken);
        spe.putString("loggedLastName",this.lastName);
        spe.putString("loggedFirstName",this.firstName);
        spe.putString("loggedNickname",this.nickName);
        spe.putString("loggedProfilePhotoFilename",this.profilePhotoFilename);
        spe.putString("loggedProfilePhotoUrl",this.profilePhotoUrl);

        spe.putString("fbUserId", this.fbUserId);
        spe.putString("fbUserAccessToken", this.fbUserAccessToken);
        spe.putString("fbUserProfileUriStr", this.fbUserProfileUriStr);
        spe.putString("fbUserGender", this.fbUserGender);

        spe.commit();
    }

    /**
     * Writes the same defaults that load uses for missing keys, then reloads, so the in-memory
     * fields also end as 0, -1 and empty strings.
     */
    public void clearLoggedInUserDetail(android.content.Context context) {
        SharedPreferences sp = context.getSharedPreferences(userPreferenceFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe=sp.edit();
        spe.putInt("loggedInType", 0);
        spe.putInt("loggedUserId", -1);
        spe.putString("loggedEmail","");
        spe.putString("loggedUserSessionToken", "");
        spe.putString("loggedLastName", "");
        spe.putString("loggedFirstName", "");
        spe.putString("loggedNickname", "");
        spe.putString("loggedProfilePhotoFilename", "");
        spe.putString("loggedProfilePhotoUrl", "");

        spe.putString("fbUserId", "");
        spe.putString("fbUserAccessToken", "");
        spe.putString("fbUserProfileUriStr", "");
        spe.putString("fbUserGender", "");
        spe.commit();

        this.loadLoggedInUserDetail(context);
    }

    public void printUserDetail() {
        Log.d("mydebug","loggedInType=" + this.logintype);
        Log.d("mydebug","loggedUserId=" + this.uid);
        Log.d("mydebug","loggedEmail=" + this.email);
        // tokens are secrets: only log whether they are set
        Log.d("mydebug","loggedUserSessionToken=" + ((this.sessionToken == null || this.sessionToken.isEmpty()) ? "" : "***"));
        Log.d("mydebug","loggedLastName=" + this.lastName);
        Log.d("mydebug","loggedFirstName=" + this.firstName);
        Log.d("mydebug","loggedNickname=" + this.nickName);
        Log.d("mydebug","loggedProfilePhotoFilename=" + this.profilePhotoFilename);
        Log.d("mydebug","loggedProfilePhotoUrl=" + this.profilePhotoUrl);

        Log.d("mydebug","fbUserId=" + this.fbUserId);
        Log.d("mydebug","fbUserAccessToken=" + ((this.fbUserAccessToken == null || this.fbUserAccessToken.isEmpty()) ? "" : "***"));
        Log.d("mydebug","fbUserProfileUriStr=" + this.fbUserProfileUriStr);
        Log.d("mydebug","fbUserGender=" + this.fbUserGender);

    }

    /**
     * All three conditions must hold: type 1, uid 0 and token "abc" gives true, while a uid of -1
     * or an empty token gives false.
     */
    public boolean isLoggedIn() {
        if((this.logintype>0) && (this.uid>-1) && (this.sessionToken.length()>0))
            return(true);
        else
            return(false);
    }
}
