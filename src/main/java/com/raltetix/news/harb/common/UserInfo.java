/*
 * Keeps the current user's login state and three account bindings, backed by the private
 * SharedPreferences file "PrefsFile". The constructor reads the stored keys once into fields.
 * setLoginInfo, clearLoginInfo, setSina, setTencent and setRenRen write their keys with a
 * synchronous commit and then update the fields. Every other setter changes memory only, so a new
 * UserInfo built later sees only what those methods stored. Each method repeats the same key
 * strings, so renaming one key means changing it in all of them.
 */
package com.raltetix.news.harb.common;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfo{
	private Context mContext;
	/**
	 * -1 marks "no user". The constructor falls back to it and clearLoginInfo resets to it.
	 */
	private long mUserId = -1L;
	private String mSessionId;
	private String mUserName;
	private String mPassword;
	private String mRealName;
	private String mSex;
	private String mTel;
	private String mEmail;
	private String mAddress;
	/**
	 * Stays null unless a stored account key was found at construction or setSina was given a
	 * non-null value. The same holds for mTencent and mRenRen.
	 */
	private BindInfo mSina;
	private BindInfo mTencent;
	private BindInfo mRenRen;
	
	public UserInfo(Context context){
		this.mContext = context;
		SharedPreferences prefs = mContext
				.getSharedPreferences("PrefsFile",
						Context.MODE_PRIVATE);
		// Missing keys give -1 for the id and empty strings for the name, password and session,
		// never null.
		this.mUserId = prefs.getLong("PREF_KEY_USERCODE", -1L);
		this.mUserName = prefs.getString("PREF_KEY_USERNAME","");
		this.mPassword = prefs.getString("PREF_KEY_PASSWORD", "");
		this.mSessionId = prefs.getString("PREFS_KEY_SESSION", "");
		// Only the account key decides whether a binding exists. If the account key is present but
		// the token key is absent, the binding is still built, with an empty access token.
		if(prefs.contains("PREF_KEY_SINA_ACCOUNT")){
			this.mSina = new BindInfo(prefs.getString("PREF_KEY_SINA_ACCESSTOKEN",""), 
					prefs.getString("PREF_KEY_SINA_ACCOUNT",""), 
					prefs.getString("PREF_KEY_SINA_EXPIRES",""), 
					prefs.getString("PREF_KEY_SINA_REGISTERTIME",""));					
		}
		if(prefs.contains("PREF_KEY_TENCENT_ACCOUNT")){
			this.mTencent = new BindInfo(prefs.getString("PREF_KEY_TENCENT_ACCESSTOKEN",""), 
					prefs.getString("PREF_KEY_TENCENT_ACCOUNT",""), 
					prefs.getString("PREF_KEY_TENCENT_EXPIRES",""), 
					prefs.getString("PREF_KEY_TENCENT_REGISTERTIME",""));
		}
		if(prefs.contains("PREF_KEY_RENREN_ACCOUNT")){
			this.mRenRen = new BindInfo(prefs.getString("PREF_KEY_RENREN_ACCESSTOKEN",""), 
					prefs.getString("PREF_KEY_RENREN_ACCOUNT",""), 
					prefs.getString("PREF_KEY_RENREN_EXPIRES",""), 
					prefs.getString("PREF_KEY_RENREN_REGISTERTIME",""));
		}
	}
	
	public void setLoginInfo(String username,String password,long userId, String sessionId){
		SharedPreferences prefs = mContext
				.getSharedPreferences("PrefsFile",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("PREF_KEY_USERCODE", userId);
		editor.putString("PREF_KEY_USERNAME", username);
		// The password is dropped from storage and kept only in the field. After a restart, a new
		// UserInfo reads it back as "".
		editor.remove("PREF_KEY_PASSWORD");
		editor.putString("PREFS_KEY_SESSION", sessionId);
		// commit writes to disk on the calling thread before the fields change.
		editor.commit();
		
		this.mUserName = username;
		this.mPassword = password;
		this.mUserId = userId;
		this.mSessionId = sessionId;
	}
	
	/**
	 * Removes only the four login keys. Binding keys, mSina, mTencent, mRenRen, mSex, mEmail and
	 * mAddress keep their values.
	 */
	public void clearLoginInfo(){
		SharedPreferences prefs = mContext.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("PREF_KEY_USERCODE");
		editor.remove("PREF_KEY_USERNAME");
		editor.remove("PREF_KEY_PASSWORD");
		editor.remove("PREFS_KEY_SESSION");
		editor.commit();
		
		this.mTel = "";
		this.mRealName = "";
		this.mUserName = "";
		this.mPassword = "";
		this.mUserId = -1L;
		this.mSessionId  = "";
	}
	
	public Context getContext() {
		return mContext;
	}

	/**
	 * Later reads and writes of "PrefsFile" go through this context.
	 */
	public void setContext(Context mContext) {
		this.mContext = mContext;
	}

	public long getUserId() {
		return mUserId;
	}

	/**
	 * Memory only. Nothing is written to preferences, so the value is lost when a new UserInfo is
	 * built.
	 */
	public void setUserId(long mUserId) {
		this.mUserId = mUserId;
	}

	public String getSessionId() {
		return mSessionId;
	}

	public void setSessionId(String mSessionId) {
		this.mSessionId = mSessionId;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String mPassword) {
		this.mPassword = mPassword;
	}

	public String getRealName() {
		return mRealName;
	}

	public void setRealName(String mRealName) {
		this.mRealName = mRealName;
	}

	public String getSex() {
		return mSex;
	}

	public void setSex(String mSex) {
		this.mSex = mSex;
	}

	public String getTel() {
		return mTel;
	}

	public void setTel(String mTel) {
		this.mTel = mTel;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String mEmail) {
		this.mEmail = mEmail;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String mAddress) {
		this.mAddress = mAddress;
	}
	
	public BindInfo getSina() {
		return mSina;
	}

	/**
	 * A null argument removes all four keys, so the next construction leaves mSina null. A
	 * non-null argument overwrites all four. The outer class reads BindInfo's private fields
	 * directly.
	 */
	public void setSina(BindInfo sina) {
		SharedPreferences prefs = mContext.getSharedPreferences("PrefsFile",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		if(sina == null){
			editor.remove("PREF_KEY_SINA_ACCOUNT");
			editor.remove("PREF_KEY_SINA_ACCESSTOKEN");
			editor.remove("PREF_KEY_SINA_EXPIRES");
			editor.remove("PREF_KEY_SINA_REGISTERTIME");
		}else{
			// If account is null, putString acts as a remove. A later construction then finds no
			// account key and skips restoring this binding.
			editor.putString("PREF_KEY_SINA_ACCOUNT", sina.account);
			editor.putString("PREF_KEY_SINA_ACCESSTOKEN", sina.accessToken);
			editor.putString("PREF_KEY_SINA_EXPIRES", sina.expires_in);
			editor.putString("PREF_KEY_SINA_REGISTERTIME", sina.registertime);
		}
		editor.commit();
		this.mSina = sina;
	}

	public BindInfo getTencent() {
		return mTencent;
	}

	/**
	 * Same steps as setSina, using the TENCENT keys and mTencent.
	 */
	public void setTencent(BindInfo tencent) {
		SharedPreferences prefs = mContext.getSharedPreferences("PrefsFile",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		if(tencent == null){
			editor.remove("PREF_KEY_TENCENT_ACCOUNT");
			editor.remove("PREF_KEY_TENCENT_ACCESSTOKEN");
			editor.remove("PREF_KEY_TENCENT_EXPIRES");
			editor.remove("PREF_KEY_TENCENT_REGISTERTIME");
		}else{
			editor.putString("PREF_KEY_TENCENT_ACCOUNT", tencent.account);
			editor.putString("PREF_KEY_TENCENT_ACCESSTOKEN", tencent.accessToken);
			editor.putString("PREF_KEY_TENCENT_EXPIRES", tencent.expires_in);
			editor.putString("PREF_KEY_TENCENT_REGISTERTIME", tencent.registertime);
		}
		editor.commit();
		this.mTencent = tencent;
	}

	public BindInfo getRenRen() {
		return mRenRen;
	}

	/**
	 * Same steps as setSina, using the RENREN keys and mRenRen.
	 */
	public void setRenRen(BindInfo renren) {
		SharedPreferences prefs = mContext.getSharedPreferences("PrefsFile",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		if(renren == null){
			editor.remove("PREF_KEY_RENREN_ACCOUNT");
			editor.remove("PREF_KEY_RENREN_ACCESSTOKEN");
			editor.remove("PREF_KEY_RENREN_EXPIRES");
			editor.remove("PREF_KEY_RENREN_REGISTERTIME");
		}else{
			editor.putString("PREF_KEY_RENREN_ACCOUNT", renren.account);
			editor.putString("PREF_KEY_RENREN_ACCESSTOKEN", renren.accessToken);
			editor.putString("PREF_KEY_RENREN_EXPIRES", renren.expires_in);
			editor.putString("PREF_KEY_RENREN_REGISTERTIME", renren.registertime);
		}
		editor.commit();
		this.mRenRen= renren;		
	}

	/**
	 * Four plain strings per binding. expires_in and registertime are stored and returned as text
	 * and never parsed.
	 */
	public static class BindInfo{
		private String accessToken;
		private String account;
		private String expires_in;
		private String registertime;
		public BindInfo(String accessToken,
				String account,
				String expires_in,
				String registertime){
			this.accessToken = accessToken;
			this.account = account;
			this.expires_in = expires_in;
			this.registertime = registertime;
		}
		public String getAccessToken() {
			return accessToken;
		}
		public void setAccessToken(String accessToken) {
			this.accessToken = accessToken;
		}
		public String getAccount() {
			return account;
		}
		public void setAccount(String account) {
			this.account = account;
		}
		public String getExpires_in() {
			return expires_in;
		}
		public void setExpires_in(String expires_in) {
			this.expires_in = expires_in;
		}
		public String getRegistertime() {
			return registertime;
		}
		public void setRegistertime(String registertime) {
			this.registertime = registertime;
		}
	}
	
}
