/*
 * Holds one stored account. It is filled once through the constructor and read only through
 * getters, since no setters exist.
 */
package com.galvirix.qmzsmarket.account.db;

/**
 * 本地保存的账号：账号、登录凭证、状态（见 DBCommonDef）和最后登录时间
 */
public class AccountInfo {
	private String qmId;
	private String qt;
	private int status;
	private long lastLoginTime;

	public AccountInfo(String qmId, String qt, int status, long lastLoginTime) {
		this.qmId = qmId;
		this.qt = qt;
		this.status = status;
		this.lastLoginTime = lastLoginTime;
	}

	public String getQmId() {
		return qmId;
	}

	public String getQt() {
		return qt;
	}

	public int getStatus() {
		return status;
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	/**
	 * 列表中显示的文字，也用于按账号删除
	 */
	@Override
	public String toString() {
		// Only qmId is shown; qt, status and time are left out.
		return qmId;
	}
}
