/*
 * Plain public fields with no accessors; any field left unset stays null.
 */
package com.ellevex.shop.model;

/**
 * The mobile, new password and SMS code of a password reset, posted to the login screen.
 */
public class Self {

	public String mobile;

	public String pwd;

	public String sms_code;
}
