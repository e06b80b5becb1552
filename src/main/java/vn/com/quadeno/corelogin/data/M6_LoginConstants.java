/*
 * Holds the login channel keys and shared static state, and wraps one private SharedPreferences
 * file named by FILE_STORAGE with string get and set, key checks and cache clearing.
 * storeChannelLogin saves a JSON record under each channel's key. The NEWEST_LOGIN_CHANNEL entry
 * is what auto-login reads to pick a verifier, and the channel records are where it reads a stored
 * SocialID. clearcacheSocial and removeCacheLogin drop these entries.
 */
package vn.com.quadeno.corelogin.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.facebook.login.LoginManager;
import com.zing.zalo.zalosdk.core.log.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class M6_LoginConstants  {

	public static final String FB_VN = "FB_VN";

	public static final String GU_VN = "GU_VN";

	public static final String ZM_VN = "ZM_VN";
	
	public static final String ZL_VN="ZL_VN";
	//set Storage
	protected static final String FILE_STORAGE=".315f915464392a8c35b8a59b84166667";
	public static String ZINGID_THELASTEST_UID="zingid_thelastest_userid";
	//NEWEST LOGIN CHANNEL
	public static String NEWEST_LOGIN_CHANNEL="THE_LASTEST_LOGIN_TYPE";
	/**
	 * A single loading dialog shared by every user of this class, null until it is assigned.
	 */
	protected static LoadingDialog loading=null;
	public static String IS_PROTECTED=".IS_PROTECTED";
	public static String FORCE_PROTECT_GUEST_ACCOUNT=".2bc53241ea46deed40ea3d61878694fd";
	// ZALO Observer
	public static ArrayList<M6_LoginRequest.OnZaloLoginListener> observers = null;
	public static M6_LoginRequest.OnZaloLoginListener zalologinlistener=null;
	public static final String DIRECT_ZALO_LOGIN=".862fdca01d94776c00476baefaf3a1f1";
	public static final String NORMAL_ZALO_LOGIN=".04ed7569ddfbd3a895da1c94228bc287";
	/* store channel login */
	protected static void storeChannelLogin(Context ctx,String userID,String sessionID,String oauthCode,String logintype,String socialID)
	{
		
		try {
		JSONObject localJson=new JSONObject();
		localJson.put("UserID", userID);
		localJson.put("SessionID", sessionID);
		localJson.put("OauthCode", oauthCode);
		// ExpireTime is the save time in whole seconds, so 12345678 ms is stored as 12345.
		localJson.put("ExpireTime", System.currentTimeMillis()/1000);
		localJson.put("SocialID", socialID);
		set(ctx, localJson.toString(), logintype);
	} catch (Exception e) {
		
	}
		
	}
	
	/* clear cache Social */
	protected static void clearcacheSocial(Context ctx,String logintype)
	{
	
		try{
			   SharedPreferences settings=ctx.getSharedPreferences(FILE_STORAGE, Context.MODE_PRIVATE);
			    SharedPreferences.Editor editor=settings.edit();
				// After the channel's record is removed, set with null data removes
				// NEWEST_LOGIN_CHANNEL as well, because putString with null acts as remove.
				editor.remove(logintype);
				editor.commit();
				set(ctx, null,NEWEST_LOGIN_CHANNEL);
			}catch (Exception e)
				{
				Log.d(Constants.VNG_LOGTAG, e.getMessage());
			}
	}
	
	/**
	 * Returns true whenever no exception is thrown; the result of commit is not checked.
	 */
	protected static boolean set(Context ctex , String data , String key  ){
		
		try{
		   SharedPreferences settings=ctex.getSharedPreferences(FILE_STORAGE, Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor=settings.edit();
			editor.putString(key, data);
			editor.commit();
			return true;
		}catch (Exception e)
			{
		}
		return false;
	}
	
	/**
	 * Returns null both for an absent key and when reading throws, so callers cannot tell these
	 * two cases apart.
	 */
	public static String  get(Context ctex ,  String key ){
		try{
			
			SharedPreferences settings= ctex.getSharedPreferences(FILE_STORAGE, Context.MODE_PRIVATE);
			return settings.getString(key, null);
			}catch(Exception e){
		
		}
		return null;
	
	}
	
	/**
	 * Only a non-null stored string counts as present, and unlike get, any exception here reaches
	 * the caller.
	 */
	public static boolean checkKeyExist(Context ctex , String key ){
		SharedPreferences settings= ctex.getSharedPreferences(FILE_STORAGE, Context.MODE_PRIVATE);
		String data= settings.getString(key, null);
		if (data!=null)
			
			return true;
		return false;
	
	}
	
	/**
	 * Removes the newest-channel entry and the ZL_VN, ZM_VN and FB_VN records, then logs out of
	 * LoginManager; the GU_VN record is left in place.
	 */
	public static void removeCacheLogin(Context ctx)
	{ 
		
		try {
			 SharedPreferences settings= ctx.getSharedPreferences(FILE_STORAGE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=settings.edit();
			editor.remove(NEWEST_LOGIN_CHANNEL);
			editor.commit();
			/*Clear Another Cache*/
			clearcacheSocial(ctx, ZL_VN);
			clearcacheSocial(ctx, ZM_VN);
			clearcacheSocial(ctx, FB_VN);
			LoginManager.getInstance().logOut();
		} catch (Exception e) {
			
			System.out.println("Error: "+e.getMessage());
		}
	}
}
