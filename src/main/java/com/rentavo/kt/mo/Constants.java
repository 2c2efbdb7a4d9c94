/*
 * Only int constants, with no behaviour. They hold message IDs in request/response pairs, the
 * result codes of the grant, bind, submit and report exchanges, and six carrier numbers.
 */
package com.rentavo.kt.mo;

public class Constants {
	public static final int SZ_HEADER = 16;
	
	/**
	 * Each response ID is its request ID with 0x10000000 added. For example, submit 0x00000103
	 * pairs with 0x10000103. The low parts run from 0x100 to 0x105.
	 */
	public static final int MID_LINKCHK_REQ	= 0x00000100;
	public static final int MID_LINKCHK_RES	= 0x10000100;
	
	public static final int MID_GRANT_REQ	= 0x00000101;
	public static final int MID_GRANT_RES	= 0x10000101;
	
	public static final int MID_BIND_REQ	= 0x00000102;
	public static final int MID_BIND_RES	= 0x10000102;

	public static final int MID_SUBMIT_REQ	= 0x00000103;
	public static final int MID_SUBMIT_RES	= 0x10000103;
	
	public static final int MID_REPORT_REQ	= 0x00000104;
	public static final int MID_REPORT_RES	= 0x10000104;
	
	public static final int MID_RVMO_REQ	= 0x00000105;
	public static final int MID_RVMO_RES	= 0x10000105;
	
	/**
	 * Success is 0 in every group, so a code only makes sense together with the message it came
	 * in.
	 */
	public static final int GRANT_SUCCESS = 0x00;
	
	public static final int BIND_SUCCESS = 0x00;	
	/**
	 * Bind failures use 0x01, 0x02, 0x04 and 0x05, a run from 0x12D to 0x134 (301 to 308), and
	 * 0x3E7 (999). The first four and 999 have the same values as the like-named submit and report
	 * codes.
	 */
	public static final int BIND_CLILC_F_API_VERSION = 0x01;
	public static final int BIND_CLILC_F_AUTH = 0x02;
	public static final int BIND_CLILC_F_SYSTEM = 0x04;
	public static final int BIND_CLILC_F_FORMAT_ERR = 0x05;
	public static final int BIND_CLILC_F_WSVR_DISCNT = 0x12D;
	public static final int BIND_CLILC_F_SVR_DISCNT = 0x12E;
	public static final int BIND_CLILC_F_USER_UNBIND = 0x12F;
	public static final int BIND_CLILC_F_SESS_BROKEN = 0x130;
	public static final int BIND_CLILC_F_DATA_DISRUPT = 0x131;
	public static final int BIND_CLILC_F_SESS_HBTMOUT = 0x132;
	public static final int BIND_CLILC_F_GEN_CERT = 0x133;
	public static final int BIND_CLILC_F_LOAD_CERT = 0x134;
	public static final int BIND_CLILC_F_ETC = 0x3E7;
	

	public static final int SBMT_SUCCESS = 0x00;	
	/**
	 * Submit and report codes with the same suffix share a value; MPS_LIMIT is 0x0B in both.
	 * Submit skips 0x06, 0x08, 0x09 and 0x0C to 0x10.
	 */
	public static final int SBMT_CLILC_F_API_VERSION = 0x01;
	public static final int SBMT_CLILC_F_AUTH = 0x02;
	public static final int SBMT_CLILC_F_NOTBIND = 0x03;
	public static final int SBMT_CLILC_F_SYSTEM = 0x04;
	public static final int SBMT_CLILC_F_FORMAT_ERR = 0x05;
	public static final int SBMT_CLILC_F_NO_DESTIN = 0x07;
	public static final int SBMT_CLILC_F_MAX_COUNT = 0x0A;
	public static final int SBMT_CLILC_F_MPS_LIMIT = 0x0B;
	public static final int SBMT_CLILC_F_SPAM = 0x11;
	public static final int SBMT_CLILC_F_ETC = 0x3E7;	
	
	
	public static final int RPRT_SUCCESS = 0x00;	
	public static final int RPRT_CLILC_F_API_VERSION = 0x01;	
	public static final int RPRT_CLILC_F_AUTH = 0x02;	
	public static final int RPRT_CLILC_F_NOTBIND = 0x03;	
	public static final int RPRT_CLILC_F_SYSTEM = 0x04;	
	public static final int RPRT_CLILC_F_FORMAT_ERR = 0x05;	
	/**
	 * Report codes fill every value from 0x01 to 0x0F, then jump to 0x11 and 0x3E7.
	 */
	public static final int RPRT_CLILC_F_EXPIRED = 0x06;	
	public static final int RPRT_CLILC_F_NO_DESTIN = 0x07;	
	public static final int RPRT_CLILC_F_POWER_OFF = 0x08;	
	public static final int RPRT_CLILC_F_HIDDEN = 0x09;	
	public static final int RPRT_CLILC_F_MAX_COUNT = 0x0A;	
	public static final int RPRT_CLILC_F_MPS_LIMIT = 0x0B;	
	public static final int RPRT_CLILC_F_PORTED_OUT = 0x0C;	
	public static final int RPRT_CLILC_F_NPDB_SYNC = 0x0D;	
	public static final int RPRT_CLILC_F_SND_ISMC = 0x0E;	
	public static final int RPRT_CLILC_F_ANNSUBS = 0x0F;
	public static final int RPRT_CLILC_F_SPAM = 0x11;
	public static final int RPRT_CLILC_F_ETC = 0x3E7;
	
	
	/**
	 * These are numbered 1 to 6 and overlap the result-code values, so they must not be compared
	 * against those codes.
	 */
	public static final int TELCO_KT = 1;
	public static final int TELCO_DACOM = 2;
	public static final int TELCO_SK = 3;
	public static final int TELCO_SKT = 4;
	public static final int TELCO_KTF = 5;
	public static final int TELCO_LGT = 6;	
		
}
