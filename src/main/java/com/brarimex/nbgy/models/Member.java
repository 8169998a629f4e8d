/*
 * Holds member ID, name and error text, all empty by default.
 */
package com.brarimex.nbgy.models;

/**
 *	储存会员信息
 *
 */
public class Member {
	public String MemberID;
	public String MemberName;
	public String Error;
	
	public Member() {
		this.MemberID = "";
		this.MemberName = "";
		this.Error = "";
	}
}
