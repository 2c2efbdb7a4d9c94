/*
 * Translates one set of integer result codes into another and returns the result as decimal text.
 */
package com.rentavo.kt.mo.net;

public class CodeMapper {

	public static String convResultKT2KB(int rsltcd) {

		int newcd = 0;
		// Codes are matched one by one. 20 and 40 both give 31, and 33 and 34 both give 65. Any
		// unlisted value, negatives included, gives 74.
		if (rsltcd == 0)
			newcd = 0;
		else if (rsltcd == 2)
			newcd = 1;
		else if (rsltcd == 18)
			newcd = 11;
		else if (rsltcd == 35)
			newcd = 12;
		else if (rsltcd == 6)
			newcd = 21;
		else if (rsltcd == 20)
			newcd = 31;
		else if (rsltcd == 40)
			newcd = 31;
		else if (rsltcd == 49)
			newcd = 41;
		else if (rsltcd == 4)
			newcd = 43;
		else if (rsltcd == 50)
			newcd = 46;
		else if (rsltcd == 51)
			newcd = 47;
		else if (rsltcd == 52)
			newcd = 48;
		else if (rsltcd == 37)
			newcd = 50;
		else if (rsltcd == 46)
			newcd = 53;
		else if (rsltcd == 38)
			newcd = 62;
		else if (rsltcd == 33)
			newcd = 65;
		else if (rsltcd == 34)
			newcd = 65;
		else
			newcd = 74;

		// Concatenating with an empty string yields the decimal form, so an input of 18 returns
		// "11".
		return newcd + "";
	}
}
