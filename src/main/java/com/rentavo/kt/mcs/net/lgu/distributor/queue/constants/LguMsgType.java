package com.rentavo.kt.mcs.net.lgu.distributor.queue.constants;

/**
 * Values are compared as plain ints and several numbers in between are unassigned, so any new code
 * must not reuse an existing value.
 */
public class LguMsgType {

	/**
	 * 국내발송 일반 메시지
	 */
	public static final int NORMAL              = 0;
	
	/**
	 * 국제 발송 SMS
	 */
	public static final int SMS_INTERNATIONAL		= 2;
	
	/** 
	 * 국제발송 MMS
	 */
	public static final int MMS_INTERNATIONAL       = 3;
	
	/**
	 * SMS MMS 구분없이 처리위한 내부용도
	 */
	public static final int MMS_HTML = 7;

	/**
	 * RCS 발송용 메시지용 타입값.
	 */
	public static final int RCS_SMS = 10;
	public static final int RCS_LMS = 11;
	public static final int RCS_MMS = 12;
	
	/**
	 * RCS TemplateSend 용 타입값
	 */
	public static final int RCS_TMPL_DESC	= 20;
	public static final int RCS_TMPL_STYLE	= 21;
	public static final int RCS_TMPL_NORMAL	= 22;	
	
}
