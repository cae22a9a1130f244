/*
 * Holds a user id and a backup list string as public fields.
 */
package com.cyrovo.contacts.data;

public class UserDetail {

	public String userId;
	public String backuplist;

	public UserDetail() {}

	public UserDetail(String userId, String backuplist) {

		this.backuplist = backuplist;
		this.userId = userId;

	}
}
