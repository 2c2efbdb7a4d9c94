/*
 * Reads a fixed set of named settings from a KTProperties once, in the constructor, into final
 * fields, so an instance never changes after it is built. The getters return those values, and
 * toConf writes most of them to a writer as a [SYSDEF] section of KEY=value lines. Because the
 * fields are final and read only in the constructor, later changes to the properties do not reach
 * an existing instance; build a new one to pick them up.
 */
package com.rentavo.kt.mo.conf;

import com.rentavo.kt.util.KTProperties;

import java.io.BufferedWriter;
import java.io.IOException;

public class MMSMoConfig {

	/**
	 * These five values come from lower-case keys and have getters, but toConf does not write
	 * them.
	 */
	private final String loginid;
	private final String loginpwd;
	private final String fileQueue;
	private final String receiveNo;
	private final String dinoConfPath;
	
	/**
	 * The upper-case fields use the property key spelled exactly like the field name, and toConf
	 * writes them under that key.
	 */
	private final String LOG4JCONFIG;
	private final String LOG_DIRECTORY;
	private final String LOG_PATTERN;
	/**
	 * Defaults to 7 when the key is missing.
	 */
	private final int LOG_DELETE_TERM;
	
	/**
	 * GRANT_PORT defaults to 0 and UPLOAD_PORT to -1, so a missing port can be told from any port
	 * that was set.
	 */
	private final String GRANT_DOMAIN;
	private final int GRANT_PORT;
	private final String UPLOAD_DOMAIN;
	private final int UPLOAD_PORT;
	private final String GRANT_DIR_PATH;
	
	private final String FUPLOAD_DIR_PATH;
	private final String MMSUPLOAD_DIR_PATH;
	
	/**
	 * The defaults are 5, 32 and 5; no unit is applied here, and the numbers are passed on
	 * unchanged.
	 */
	private final int HB_INTERVAL;
	private final int HB_TIMEOUT;
	private final int SOCK_TIMEOUT;
	
	private final int DATA_ENCRYPT;
	
	/**
	 * These three are read and returned by getters but left out of toConf, so they never reach the
	 * written file. MAX_FUPLOAD_SIZE defaults to 1024000.
	 */
	private final int MPS_CTRL_SEC_BLOCK;
	private final int MPS_CTRL_CHOICE;
	private final int MAX_FUPLOAD_SIZE;
	
	/**
	 * WAIT_ACK defaults to 0 and WAIT_ACK_PORT to 50000.
	 */
	private final int WAIT_ACK;
	private final int WAIT_ACK_PORT;
	
	/**
	 * The paths default to the relative "../mms" and "../queue", which resolve against the process
	 * working directory. The queue size and count default to 300 and 20000.
	 */
	private final String MMS_MO_DATA_PATH;
	private final String MMS_MO_MM4_PATH;
	private final String MMS_MO_QUEUE_PATH;
	private final int MMS_MO_QUEUE_SIZE;
	private final int MMS_MO_QUEUE_COUNT;
	
	/**
	 * Nine separate fields, MAP_IP_1 to MAP_IP_9, each defaulting to empty. Adding a tenth means a
	 * new field, a constructor line, a getter and a toConf line.
	 */
	private final String MAP_IP_1;
	private final String MAP_IP_2;
	private final String MAP_IP_3;
	private final String MAP_IP_4;
	private final String MAP_IP_5;
	private final String MAP_IP_6;
	private final String MAP_IP_7;
	private final String MAP_IP_8;
	private final String MAP_IP_9;

	
	/**
	 * String settings fall back to "" and int settings to the defaults shown, so a missing key
	 * never stops construction. The int form of getProperty is chosen by the type of the default.
	 */
	public MMSMoConfig(KTProperties props) {
		
		this.loginid = props.getProperty("loginid", "");
		this.loginpwd = props.getProperty("loginpwd", "");
		this.fileQueue = props.getProperty("fileQueue", "");
		this.receiveNo = props.getProperty("receiveNo", "");
		this.dinoConfPath = props.getProperty("dinoConfPath", "");
		
		this.LOG4JCONFIG = props.getProperty("LOG4JCONFIG", "");
		this.LOG_DIRECTORY = props.getProperty("LOG_DIRECTORY", "");
		this.LOG_PATTERN = props.getProperty("LOG_PATTERN", "");
		this.LOG_DELETE_TERM = props.getProperty("LOG_DELETE_TERM", 7);
		
		this.GRANT_DOMAIN = props.getProperty("GRANT_DOMAIN", "");
		this.GRANT_PORT = props.getProperty("GRANT_PORT", 0);
		this.UPLOAD_DOMAIN = props.getProperty("UPLOAD_DOMAIN", "");
		this.UPLOAD_PORT = props.getProperty("UPLOAD_PORT", -1);
		this.GRANT_DIR_PATH = props.getProperty("GRANT_DIR_PATH", "");
		
		this.FUPLOAD_DIR_PATH = props.getProperty("FUPLOAD_DIR_PATH", "");
		this.MMSUPLOAD_DIR_PATH = props.getProperty("MMSUPLOAD_DIR_PATH", "");
		
		this.HB_INTERVAL = props.getProperty("HB_INTERVAL", 5);
		this.HB_TIMEOUT = props.getProperty("HB_TIMEOUT", 32);
		this.SOCK_TIMEOUT = props.getProperty("SOCK_TIMEOUT", 5);
		
		this.DATA_ENCRYPT = props.getProperty("DATA_ENCRYPT", 0);
		
		this.MPS_CTRL_SEC_BLOCK = props.getProperty("MPS_CTRL_SEC_BLOCK", 1);
		this.MPS_CTRL_CHOICE = props.getProperty("MPS_CTRL_CHOICE", 0);
		this.MAX_FUPLOAD_SIZE = props.getProperty("MAX_FUPLOAD_SIZE", 1024000);
		
		this.WAIT_ACK = props.getProperty("WAIT_ACK", 0);
		this.WAIT_ACK_PORT = props.getProperty("WAIT_ACK_PORT", 50000);
		
		this.MMS_MO_DATA_PATH = props.getProperty("MMS_MO_DATA_PATH", "../mms");
		this.MMS_MO_MM4_PATH = props.getProperty("MMS_MO_MM4_PATH", "../mms");
		this.MMS_MO_QUEUE_PATH = props.getProperty("MMS_MO_QUEUE_PATH", "../queue");
		this.MMS_MO_QUEUE_SIZE = props.getProperty("MMS_MO_QUEUE_SIZE", 300);
		this.MMS_MO_QUEUE_COUNT = props.getProperty("MMS_MO_QUEUE_COUNT", 20000);
		
		this.MAP_IP_1 = props.getProperty("MAP_IP_1", "");
		this.MAP_IP_2 = props.getProperty("MAP_IP_2", "");
		this.MAP_IP_3 = props.getProperty("MAP_IP_3", "");
		this.MAP_IP_4 = props.getProperty("MAP_IP_4", "");
		this.MAP_IP_5 = props.getProperty("MAP_IP_5", "");
		this.MAP_IP_6 = props.getProperty("MAP_IP_6", "");
		this.MAP_IP_7 = props.getProperty("MAP_IP_7", "");
		this.MAP_IP_8 = props.getProperty("MAP_IP_8", "");
		this.MAP_IP_9 = props.getProperty("MAP_IP_9", "");
	}
	
	/**
	 * @return the loginid
	 */
	public String getLoginid() {
		return loginid;
	}


	/**
	 * @return the loginpwd
	 */
	public String getLoginpwd() {
		return loginpwd;
	}


	/**
	 * @return the fileQueue
	 */
	public String getFileQueue() {
		return fileQueue;
	}


	/**
	 * @return the receiveNo
	 */
	public String getReceiveNo() {
		return receiveNo;
	}


	/**
	 * @return the lOG4JCONFIG
	 */
	public String getLOG4JCONFIG() {
		return LOG4JCONFIG;
	}


	/**
	 * @return the lOG_DIRECTORY
	 */
	public String getLOG_DIRECTORY() {
		return LOG_DIRECTORY;
	}


	/**
	 * @return the lOG_PATTERN
	 */
	public String getLOG_PATTERN() {
		return LOG_PATTERN;
	}


	/**
	 * @return the lOG_DELETE_TERM
	 */
	public int getLOG_DELETE_TERM() {
		return LOG_DELETE_TERM;
	}


	/**
	 * @return the gRANT_DOMAIN
	 */
	public String getGRANT_DOMAIN() {
		return GRANT_DOMAIN;
	}


	/**
	 * @return the gRANT_PORT
	 */
	public int getGRANT_PORT() {
		return GRANT_PORT;
	}


	/**
	 * @return the uPLOAD_DOMAIN
	 */
	public String getUPLOAD_DOMAIN() {
		return UPLOAD_DOMAIN;
	}


	/**
	 * @return the uPLOAD_PORT
	 */
	public int getUPLOAD_PORT() {
		return UPLOAD_PORT;
	}


	/**
	 * @return the gRANT_DIR_PATH
	 */
	public String getGRANT_DIR_PATH() {
		return GRANT_DIR_PATH;
	}


	/**
	 * @return the fUPLOAD_DIR_PATH
	 */
	public String getFUPLOAD_DIR_PATH() {
		return FUPLOAD_DIR_PATH;
	}


	/**
	 * @return the mMSUPLOAD_DIR_PATH
	 */
	public String getMMSUPLOAD_DIR_PATH() {
		return MMSUPLOAD_DIR_PATH;
	}


	/**
	 * @return the hB_INTERVAL
	 */
	public int getHB_INTERVAL() {
		return HB_INTERVAL;
	}


	/**
	 * @return the hB_TIMEOUT
	 */
	public int getHB_TIMEOUT() {
		return HB_TIMEOUT;
	}


	/**
	 * @return the sOCK_TIMEOUT
	 */
	public int getSOCK_TIMEOUT() {
		return SOCK_TIMEOUT;
	}


	/**
	 * @return the dATA_ENCRYPT
	 */
	public int getDATA_ENCRYPT() {
		return DATA_ENCRYPT;
	}


	/**
	 * @return the mPS_CTRL_SEC_BLOCK
	 */
	public int getMPS_CTRL_SEC_BLOCK() {
		return MPS_CTRL_SEC_BLOCK;
	}


	/**
	 * @return the mPS_CTRL_CHOICE
	 */
	public int getMPS_CTRL_CHOICE() {
		return MPS_CTRL_CHOICE;
	}


	/**
	 * @return the mAX_FUPLOAD_SIZE
	 */
	public int getMAX_FUPLOAD_SIZE() {
		return MAX_FUPLOAD_SIZE;
	}

	
	/**
	 * @return the wAIT_ACK
	 */
	public int getWAIT_ACK() {
		return WAIT_ACK;
	}


	/**
	 * @return the wAIT_ACK_PORT
	 */
	public int getWAIT_ACK_PORT() {
		return WAIT_ACK_PORT;
	}


	/**
	 * @return the mMS_MO_DATA_PATH
	 */
	public String getMMS_MO_DATA_PATH() {
		return MMS_MO_DATA_PATH;
	}


	/**
	 * @return the mMS_MO_MM4_PATH
	 */
	public String getMMS_MO_MM4_PATH() {
		return MMS_MO_MM4_PATH;
	}


	/**
	 * @return the mMS_MO_QUEUE_PATH
	 */
	public String getMMS_MO_QUEUE_PATH() {
		return MMS_MO_QUEUE_PATH;
	}


	/**
	 * @return the mMS_MO_QUEUE_SIZE
	 */
	public int getMMS_MO_QUEUE_SIZE() {
		return MMS_MO_QUEUE_SIZE;
	}


	/**
	 * @return the mMS_MO_QUEUE_COUNT
	 */
	public int getMMS_MO_QUEUE_COUNT() {
		return MMS_MO_QUEUE_COUNT;
	}


	/**
	 * @return the mAP_IP_1
	 */
	public String getMAP_IP_1() {
		return MAP_IP_1;
	}


	/**
	 * @return the mAP_IP_2
	 */
	public String getMAP_IP_2() {
		return MAP_IP_2;
	}


	/**
	 * @return the mAP_IP_3
	 */
	public String getMAP_IP_3() {
		return MAP_IP_3;
	}


	/**
	 * @return the mAP_IP_4
	 */
	public String getMAP_IP_4() {
		return MAP_IP_4;
	}


	/**
	 * @return the mAP_IP_5
	 */
	public String getMAP_IP_5() {
		return MAP_IP_5;
	}


	/**
	 * @return the mAP_IP_6
	 */
	public String getMAP_IP_6() {
		return MAP_IP_6;
	}


	/**
	 * @return the mAP_IP_7
	 */
	public String getMAP_IP_7() {
		return MAP_IP_7;
	}


	/**
	 * @return the mAP_IP_8
	 */
	public String getMAP_IP_8() {
		return MAP_IP_8;
	}


	/**
	 * @return the mAP_IP_9
	 */
	public String getMAP_IP_9() {
		return MAP_IP_9;
	}


	/**
	 * @return the dinoConfPath
	 */
	public String getDinoConfPath() {
		return dinoConfPath;
	}
	
	/**
	 * Builds the whole text in memory, writes it in a single call, then flushes and closes bw. The
	 * caller hands over the writer and must not use it afterwards. The keys always come out in the
	 * fixed order below, one per line, each ending with "\n" whatever the platform.
	 */
	public void toConf(BufferedWriter bw) throws IOException {
		
		StringBuilder sb = new StringBuilder();		
		// Only this one section header is written; every following line belongs to it.
		sb.append("[SYSDEF]").append("\n");
		// String values are appended as they are, so an empty setting gives a bare "KEY=" line.
		// Int values are turned to decimal, so the defaults give "UPLOAD_PORT=-1" and
		// "GRANT_PORT=0".
		sb.append("LOG4JCONFIG=").append(this.LOG4JCONFIG).append("\n");
		sb.append("LOG_DIRECTORY=").append(this.LOG_DIRECTORY).append("\n");
		sb.append("LOG_PATTERN=").append(this.LOG_PATTERN).append("\n");
		sb.append("LOG_DELETE_TERM=").append(Integer.toString(this.LOG_DELETE_TERM)).append("\n");
		sb.append("GRANT_DOMAIN=").append(this.GRANT_DOMAIN).append("\n");
		sb.append("GRANT_PORT=").append(Integer.toString(this.GRANT_PORT)).append("\n");
		sb.append("UPLOAD_DOMAIN=").append(this.UPLOAD_DOMAIN).append("\n");
		sb.append("UPLOAD_PORT=").append(Integer.toString(this.UPLOAD_PORT)).append("\n");
		sb.append("GRANT_DIR_PATH=").append(this.GRANT_DIR_PATH).append("\n");
		sb.append("FUPLOAD_DIR_PATH=").append(this.FUPLOAD_DIR_PATH).append("\n");
		sb.append("MMSUPLOAD_DIR_PATH=").append(this.MMSUPLOAD_DIR_PATH).append("\n");
		sb.append("HB_INTERVAL=").append(Integer.toString(this.HB_INTERVAL)).append("\n");
		sb.append("HB_TIMEOUT=").append(Integer.toString(this.HB_TIMEOUT)).append("\n");
		sb.append("SOCK_TIMEOUT=").append(Integer.toString(this.SOCK_TIMEOUT)).append("\n");
		sb.append("DATA_ENCRYPT=").append(Integer.toString(this.DATA_ENCRYPT)).append("\n");
		// From here the output skips the three MPS and upload-size settings held above, so a file
		// written here and read back lacks them.
		sb.append("WAIT_ACK=").append(Integer.toString(this.WAIT_ACK)).append("\n");
		sb.append("WAIT_ACK_PORT=").append(Integer.toString(this.WAIT_ACK_PORT)).append("\n");
		sb.append("MMS_MO_DATA_PATH=").append(this.MMS_MO_DATA_PATH).append("\n");
		sb.append("MMS_MO_MM4_PATH=").append(this.MMS_MO_MM4_PATH).append("\n");
		sb.append("MMS_MO_QUEUE_PATH=").append(this.MMS_MO_QUEUE_PATH).append("\n");
		sb.append("MMS_MO_QUEUE_SIZE=").append(Integer.toString(this.MMS_MO_QUEUE_SIZE)).append("\n");
		sb.append("MMS_MO_QUEUE_COUNT=").append(Integer.toString(this.MMS_MO_QUEUE_COUNT)).append("\n");
		sb.append("MAP_IP_1=").append(this.MAP_IP_1).append("\n");
		sb.append("MAP_IP_2=").append(this.MAP_IP_2).append("\n");
		sb.append("MAP_IP_3=").append(this.MAP_IP_3).append("\n");
		sb.append("MAP_IP_4=").append(this.MAP_IP_4).append("\n");
		sb.append("MAP_IP_5=").append(this.MAP_IP_5).append("\n");
		sb.append("MAP_IP_6=").append(this.MAP_IP_6).append("\n");
		sb.append("MAP_IP_7=").append(this.MAP_IP_7).append("\n");
		sb.append("MAP_IP_8=").append(this.MAP_IP_8).append("\n");
		sb.append("MAP_IP_9=").append(this.MAP_IP_9).append("\n");
		// Nothing reaches bw until this point, so a failure while building the text leaves the
		// writer untouched. An IOException from write, flush or close goes to the caller, and the
		// close on the next lines is then skipped.
		bw.write(sb.toString());
		
		bw.flush();
		// Closing here also closes the stream underneath bw, so toConf can be called only once per
		// writer.
		bw.close();
		
	}
}
