/*
 * Mutable record whose string fields start empty and whose OrderID starts at zero.
 */
package com.brarimex.nbgy.models;

public class BankType {
	public String BankType = "";
	public String Enabled = "";
	public String Note = "";
	public String P1 = "";
	public String P2 = "";
	public int OrderID = 0;
}
