/*
 * Singleton account that supplies the stored user identity and appends it as query parameters to
 * request URLs.
 */
package com.torbedor.iReader.service;

import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.online.download.UserAccount;

public final class UserManager extends UserAccount{
	private static final UserManager	instance	= new UserManager();

	public static UserManager autoRegister() {
		return instance;
	}

	public UserManager() {;
	}

	public final String appendUserParams(String url) {
		if(url == null || url.equals("")){
			return url;
		}
		final StringBuffer sb = new StringBuffer();
		sb.append("&p1=" + userId);
		sb.append("&p2=108238");
		sb.append("&p3=6300");
		sb.append("&p4=501603");
		sb.append("&usr=" + userName);
		sb.append("&rgt=" + userType);

		String rs = url;
		final int index = url.indexOf("?");
		if (index > 0){
			rs = rs + sb.toString();
		}
		else{
			rs = rs + "?" + sb.toString();
		}
		
		return rs;
	}
	
	@Override
	public final void loadUser(){
		userId =  PreferenceStore.getInstance().getString("UserID", "");
		userName = PreferenceStore.getInstance().getString("UserName", "");
		userType = PreferenceStore.getInstance().getString("UserType", "");
		
		if(userId.length() <= 0 || userName.length() <= 0)
		{
			loadUserFile();
			if(userId.length() > 0 && userName.length() > 0)
			{
				PreferenceStore.getInstance().putString("UserID", userId);
				PreferenceStore.getInstance().putString("UserName", userName);
				PreferenceStore.getInstance().putString("UserType", userType);
				
				saveUserFile();
			}
			else
			{
				// no stored user: the account's own chain (older files, then a new id registered)
				super.loadUser();
			}
		}
	}
}
