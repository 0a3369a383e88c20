package com.solretia.tma.view;

import java.io.Serializable;

public class VersionInfo implements Serializable {

  private String apkUrl;

	private String verCode;

	private String canLogin;

	private String loginInfo;

	private String canUser;

	/**
	 * @return the verCode
	 */
	public String getVerCode() {
		return verCode;
	}

	/**
	 * @param verCode the verCode to set
	 */
	public void setVerCode(String verCode) {
		this.verCode = verCode;
	}

	/**
	 * @return the canLogin
	 */
	public String getCanLogin() {
		return canLogin;
	}

	/**
	 * @param canLogin the canLogin to set
	 */
	public void setCanLogin(String canLogin) {
		this.canLogin = canLogin;
	}

	/**
	 * @return the loginInfo
	 */
	public String getLoginInfo() {
		return loginInfo;
	}

	/**
	 * @param loginInfo the loginInfo to set
	 */
	public void setLoginInfo(String loginInfo) {
		this.loginInfo = loginInfo;
	}

	/**
	 * @return the canUser
	 */
	public String getCanUser() {
		return canUser;
	}

	/**
	 * @param canUser the canUser to set
	 */
	public void setCanUser(String canUser) {
		this.canUser = canUser;
	}

	/**
	 * @return the apkUrl
	 */
	public String getApkUrl() {
		return apkUrl;
	}

	/**
	 * @param apkUrl the apkUrl to set
	 */
	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

}
