/*
 * Defines integer status codes as public constants, with zero for success and the other codes
 * grouped in separate numeric bands.
 */
package com.rentavo.kt.mo.error;

public class DinoError {

	/**
	 * Zero is used only by SUCCESS.
	 */
	static public final int SUCCESS 				= 0;

	/**
	 * First band, 1 to 17, numbered consecutively with no gaps.
	 */
	static public final int CLILC_F_API_VERSION 	= 1;
	static public final int CLILC_F_AUTH 			= 2;
	static public final int CLILC_F_NOTBIND 		= 3;
	static public final int CLILC_F_SYSTEM 		= 4;
	static public final int CLILC_F_FORMAT_ERR 	= 5;
	static public final int CLILC_F_EXPIRED 		= 6;
	static public final int CLILC_F_NO_DESTIN 		= 7;
	static public final int CLILC_F_POWER_OFF 		= 8;
	static public final int CLILC_F_HIDDEN 		= 9;
	static public final int CLILC_F_MAX_COUNT 		= 10;
	static public final int CLILC_F_MPS_LIMIT 		= 11;
	static public final int CLILC_F_PORTED_OUT 	= 12;
	static public final int CLILC_F_NPDB_SYNC 		= 13;
	static public final int CLILC_F_SND_ISMC 		= 14;
	static public final int CLILC_F_ANNSUBS 		= 15;
	static public final int CLILC_F_FILE 			= 16;
	static public final int CLILC_F_MFILE_SIZE 	= 17;

	/**
	 * Second band, 101 to 105; no constant here uses 18 to 100.
	 */
	static public final int CLILC_F_CFGFILE 		= 101;
	static public final int CLILC_F_CFG_N_EXT 		= 102;
	static public final int CLILC_F_THREAD 		= 103;
	static public final int CLILC_F_OPEN_LOG 		= 104;
	static public final int CLILC_F_SYNC_OPEN_UDP 	= 105;

	/**
	 * Third band, 300 to 314; every value across all bands is distinct, so each code names exactly
	 * one constant.
	 */
	static public final int CLILC_F_GRANT_AUTH 	= 300;
	static public final int CLILC_F_WSVR_DISCNT 	= 301;
	static public final int CLILC_F_SVR_DISCNT 	= 302;
	static public final int CLILC_F_USER_UNBIND	= 303;
	static public final int CLILC_F_SESS_BROKEN 	= 304;
	static public final int CLILC_F_DATA_DISRUPT = 305;
	static public final int CLILC_F_SESS_HBTMOUT = 306;
	static public final int CLILC_F_GEN_CERT 		= 307;
	static public final int CLILC_F_LOAD_CERT 		= 308;
	static public final int CLILC_F_NOT_EXTFILE 	= 309;
	static public final int CLILC_F_FILE_OPEN 		= 310;
	static public final int CLILC_F_FILE_SEND 		= 311;
	static public final int CLILC_F_FILE_SIZE 		= 312;
	static public final int CLILC_F_SYNC_NACK 		= 313;
	static public final int CLILC_F_UNMATCH_NACK 	= 314;

	/**
	 * 999 lies outside every band above.
	 */
	static public final int CLILC_F_ETC 			= 999;
}
