package com.rentavo.kt.mcs.net;

import com.rentavo.kt.mcs.msg.REQ_CONVERT;
import com.rentavo.kt.mcs.msg.REQ_FINISH_UPLOAD;
import com.rentavo.kt.mcs.msg.REQ_STORAGE;
import com.rentavo.kt.mcs.msg.RES_STORAGE;
import com.rentavo.kt.util.KTProperties;
import com.rentavo.m1.frwx.message.MSG_FWXHEADER;
import com.rentavo.m1.frwx.message.MSG_FWXREQUEST_MMS;

import java.io.File;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Object to manage uploading attached files
 */
public class MCSAttachedFileUploader {
    /**
     * To save server-info of uploaded
     */
    public static class ServerFileCache {
	/** Absolute path of a file which is in client's file system */
	public String filePath = "";
	/** md5 HEX code */
	public String summaryCode = "";
	/** encrypted path at storage server */
	public String storedEncryptedPath = "";
	/** plain path at storage server */
	public String storedPath = "";
	/** cache-mseconds when the cache was created */
	long timeCached = 0;
	/** how many times this cache accessed */
	long sentByCache = 0;
	/** AuthTicket used for uploading to the storage server */
	String authTicket = "";
	/** file size, unit: byte */
	public String fileSize = "";
	/** if it is one of cached file */
	boolean cached = false;
	/** customMessageID to identify a file at workflow of uploading process */
	String customMessageID = "";
	/** if a file need converting by VMS server */
	boolean bNeedConvert = false;
	/** if a file needs converting, check if it is done. */
	boolean bConverted = false;
	/** plain stored path for FAX */
	public String faxStoredPath = "";
	/** encrypted stored path for FAX */
	public String faxStoredEncryptedPath = "";
    }

    private REQ_FINISH_UPLOAD reqUploaded = null;
    private SyncStringSocketHandler hdlr = null;
    private MSG_FWXREQUEST_MMS req = null;
    MSG_FWXHEADER header = null;
    private ArrayList<ServerFileCache> uploadToDo = new ArrayList<ServerFileCache>();
    /**
     * Not emptied by clear(), so uploads are reused across requests handled by the same instance.
     */
    Hashtable<String, ServerFileCache> fUploadCache = new Hashtable<String, ServerFileCache>();
    private int countAttached = 0;
    public String faxPageCount = "0";
    private String errMsg = "";
    String baseDir = KTProperties.global.getProperty("kt.mms.http.download.dir", "./download_images");
    /**
     * Read once per instance. A non-numeric value throws NumberFormatException during
     * construction.
     */
    long cacheTTL = Long.parseLong(KTProperties.global.getProperty("kt.mms.http.cacheTTL", "30000").trim());

    /**
     * look up if specified md5 hex code is already in cache
     * 
     * @param md5 md5 hex code
     * @return null in case of no caching; not null if found
     */
    private ServerFileCache lookupCache(String md5) {
	long now = System.currentTimeMillis();
	ServerFileCache cache = fUploadCache.get(md5);
	if (cache != null) {
	    cache.sentByCache += 1;
	    // An entry expires 10000 ms after its upload finished, no matter what kt.mms.http.cacheTTL
	    // says. Because the counter is raised first, the 101st lookup of the same md5 evicts it.
	    if (cache.timeCached < now - 10000) {
		fUploadCache.remove(md5);
		hdlr.INFO("[CCL] 캐시 무효화 " + cache.filePath + " ,시간초과 used " + cache.sentByCache);
		cache = null;
	    } else if (cache.sentByCache > 100) {
		fUploadCache.remove(md5);
		hdlr.INFO("[CCL] 캐시 무효화 " + cache.filePath + " ,횟수초과  used " + cache.sentByCache);
		cache = null;
	    }
	}
	// Over 1000 entries, only stale ones are swept out, so the table can stay above 1000 while
	// every entry is younger than 10 s.
	if (fUploadCache.size() > 1000) {
	    Iterator<ServerFileCache> itr = fUploadCache.values().iterator();
	    while (itr.hasNext()) {
		ServerFileCache c = itr.next();
		if (c.timeCached < now - 10000)
		    itr.remove();
	    }
	}
	return cache;
    }

    public ServerFileCache uncached() {
	for (int i = 0; i < uploadToDo.size(); i++) {
	    ServerFileCache cache = uploadToDo.get(i);
	    if (!cache.cached)
		return cache;
	}
	return null;
    }

    public ServerFileCache unconverted() {
	for (int i = 0; i < uploadToDo.size(); i++) {
	    ServerFileCache cache = uploadToDo.get(i);
	    if (cache.bNeedConvert && !cache.bConverted)
		return cache;
	}
	return null;
    }

    public String getErrMsg() {
	return errMsg;
    }

    /**
     * MCSAttachedFileUploader의 object member들을 초기화한다.
     */
    public void clear() {
	uploadToDo.clear();
	countAttached = 0;
	header = null;
	req = null;
	reqUploaded = null;
	errMsg = "";
    }

    /**
     * 이 MCSAttachedFileUploader가 관리하고 있는 file들의 total개수를 얻습니다.
     * 
     * @return 파일 개수
     */
    public int getAttachedCount() {
	return countAttached;
    }

    /**
     * set attached files to manage uploading progresses
     * 
     * @param hdlr socket handler
     * @param header request header
     * @param src_req request
     * @param pathes list of file paths
     * @param isFaxFiles if the files are FAX files
     * @return number of files to do uploading; -1 if none, -2 if a file could not be read
     */
    public int setFilesToDo(SyncStringSocketHandler hdlr, MSG_FWXHEADER header, MSG_FWXREQUEST_MMS src_req,
	    String[] pathes, boolean isFaxFiles) {
	clear();
	this.hdlr = hdlr;
	this.req = src_req;
	this.header = header;

	for (int i = 0; i < pathes.length; i++) {
	    String fn = pathes[i];
	    // An empty path ends the list; later paths are ignored. An HTTP path whose download
	    // returns "" fails the whole call with -2.
	    if (fn.equals(""))
		break;
	    if (fn.toUpperCase().startsWith("HTTP")) {
		fn = UploadHttp.download(fn, baseDir, cacheTTL);
		if (fn.equals("")) {
		    errMsg = ",없음." + pathes[i];
		    return -2;
		}
	    }
	    ServerFileCache cache = new ServerFileCache();
	    cache.filePath = fn;

	    // FAX: TIF files for type X and PCM files for type V need no conversion
	    if (isFaxFiles) {
		// Type X needs no conversion for a .TIF file and type V none for a .PCM file. Everything
		// else is converted. Non-fax files keep bNeedConvert false.
		cache.bNeedConvert = !((src_req.getCodeMsgType().equals("X") && fn.toUpperCase().endsWith(".TIF")) || (src_req
			.getCodeMsgType().equals("V") && fn.toUpperCase().endsWith(".PCM")));
		if (!cache.bNeedConvert)
		    cache.bConverted = true;
	    }

	    uploadToDo.add(cache);
	}
	// Counted before cache replacement, so it equals the number of non-empty paths read.
	countAttached = this.uploadToDo.size();
	if (uploadToDo.size() == 0)
	    return -1;

	for (int i = 0; i < uploadToDo.size(); i++) {
	    ServerFileCache cache = uploadToDo.get(i);
	    String fn = cache.filePath;
	    String md5 = MCSCert.md5hex(fn);
	    cache.summaryCode = md5;
	    // Ids follow input order, e.g. seq "123" and the third file give "123f2". The md5 check
	    // runs after the id is set, so a later unreadable file still fails the whole call with -2.
	    cache.customMessageID = req.getSeqLocal().trim() + "f" + i;
	    if (md5.equals("")) {
		errMsg = ",없음." + fn;
		return -2;
	    }
	}

	for (int i = 0; i < this.uploadToDo.size(); i++) {
	    ServerFileCache cache = uploadToDo.get(i);
	    if (cache.cached)
		continue;
	    ServerFileCache cached = lookupCache(cache.summaryCode);
	    if (cached != null && cached.bNeedConvert == cache.bNeedConvert) {
		// The cached entry replaces the new one in the same slot, keeping path order and count. It
		// is already marked cached, so uncached() skips it and it is never uploaded again. One
		// uploaded without conversion does not stand in for a file that needs converting.
		uploadToDo.remove(i);
		uploadToDo.add(i, cached);
		hdlr.INFO("[CCH] ," + req.getSeqLocal() + "," + cache.filePath
			+ (cache.filePath.equals(cached.filePath) ? "" : " << " + cached.filePath));
	    }
	}
	return this.uploadToDo.size();
    }

    public boolean cachedAll() {
	for (int i = 0; i < uploadToDo.size(); i++) {
	    ServerFileCache cache = uploadToDo.get(i);
	    if (!cache.cached)
		return false;
	}
	return true;
    }

    public boolean convertedAll() {
	for (int i = 0; i < uploadToDo.size(); i++) {
	    ServerFileCache cache = uploadToDo.get(i);
	    if (cache.bNeedConvert && !cache.bConverted)
		return false;
	}
	return true;
    }

    /**
     * Converting이나 Uploading 문제로 완료되기 전에는 얻을 수 없다.
     * 
     * @return this 객체 생성시에 입력받은 file path list에 각각 서버측에 저장된 encrypted filepath를 얻습니다.
     */
    public String[] getStoredEncryptedPathes() {
	// Same order as the input paths. Entries not yet uploaded hold "".
	String[] ps = new String[this.uploadToDo.size()];
	for (int i = 0; i < uploadToDo.size(); i++) {
	    ServerFileCache cache = uploadToDo.get(i);
	    ps[i] = cache.storedEncryptedPath;
	}
	return ps;
    }

    /**
     * 이 객체가 업로드하고 있는 모든 파일들의 전체 크기(byte)를 얻는다. 단, 업로드가 완료되지 않은 file의 경우에는 size가 zero이기 때문에 부족한 결과를
     * 돌려준다.
     * 
     * @return 전체 크기(byte)
     */
    public long totalSize() {
	long tot = 0;
	for (int i = 0; i < uploadToDo.size(); i++) {
	    ServerFileCache cache = uploadToDo.get(i);
	    // A file not yet uploaded has size "" and adds 0.
	    tot += cache.fileSize.equals("") ? 0 : Long.parseLong(cache.fileSize);
	}
	return tot;
    }

    /**
     * 업로드할 첨부 파일들중에 아직 업로드가 시작되지 않은 첫번째의 file을 대상으로 storage서버에 대해 업로드를 시작합니다.
     * 
     * @param sockchnnl
     * @return always 0
     */
    public int startStorage(SocketChannel sockchnnl) {
	if (cachedAll()) {
	    hdlr.ERROR("[ERR] 잘못된 STORAGE 시도.");
	    return 0;
	}
	// Only one file is in flight at a time: storage, HTTP upload and FINISH_UPLOAD all act on the
	// first entry not yet cached, until endUpload marks it cached.
	ServerFileCache cache = uncached();
	if (cache == null) {
	    hdlr.ERROR("[ERR] 잘못된 STORAGE 시도(cache).");
	    return 0;
	}
	REQ_STORAGE file_req = new REQ_STORAGE();
	String fn = cache.filePath;
	String md5 = cache.summaryCode;
	// Keeps the file name's extension, e.g. "a.tif" sends md5 + ".tif"; a name without one sends md5.
	int dot = fn.lastIndexOf('.');
	String fnSave = md5 + (dot <= fn.lastIndexOf(File.separatorChar) ? "" : fn.substring(dot));
	file_req.setFileName(fnSave);
	file_req.setCustomMessageID(cache.customMessageID);
	hdlr.sendSyncMessage(sockchnnl, file_req.toBytes(), "REQ_STORAGE", false);
	hdlr.INFO("[STR] ," + file_req.getCustomMessageID() + "," + fn);
	return 0;
    }

    public int endStorage(String customMessageID) {
	ServerFileCache cache = uncached();
	if (cache == null) {
	    hdlr.ERROR("[ERR] 잘못된 STORAGE(end) 시도.");
	    return -1;
	}
	if (cache.customMessageID.equals(customMessageID))
	    return 0;
	else
	    return -2;
    }

    public int startConvert(SocketChannel sockchnnl) {
	if (convertedAll()) {
	    hdlr.ERROR("[ERR] 잘못된 CONVERT 시도.");
	    return 0;
	}
	ServerFileCache cache = this.unconverted();
	if (cache == null) {
	    hdlr.ERROR("[ERR] 잘못된 CONVERT 시도(cache).");
	    return 0;
	}
	// Conversion works on the stored encrypted path, so the file has to be uploaded first.
	if (!cache.cached) {
	    hdlr.ERROR("[ERR] 잘못된 CONVERT 시도(not uploaded).");
	    return 0;
	}
	REQ_CONVERT file_req = new REQ_CONVERT();
	if (req.getCodeMsgType().equals("V"))
	    file_req.setVmsType(REQ_CONVERT.VMS_FEMALE);
	file_req.setPath(cache.storedEncryptedPath);
	// The convert id is the file id plus "C", e.g. "123f0C". endConvert expects the same suffix.
	file_req.setCustomMessageID(cache.customMessageID + "C");

	hdlr.sendSyncMessage(sockchnnl, file_req.toBytes(), "REQ_CONVERT", false);
	hdlr.INFO("[CVT] " + file_req.getVmsType() + "," + file_req.getCustomMessageID() + "," + cache.filePath);
	return 0;
    }

    public int endConvert(String customMessageID) {
	ServerFileCache cache = this.unconverted();
	if (cache == null) {
	    hdlr.ERROR("[ERR] 잘못된 CONVERT(end) 시도.");
	    return -1;
	}
	if ((cache.customMessageID + "C").equals(customMessageID)) {
	    cache.bConverted = true;
	    return 0;
	} else
	    return -2;
    }

    /**
     * Called when a STORAGE result is received: uploads the pending file to the storage server via HTTP and sends
     * FINISH_UPLOAD.
     * 
     * @param sockchnnl socket channel connected to the STORAGE server
     * @param res response to the STORAGE request sent before
     * @param cert used to decrypt the stored path
     * @param grantStorageURL comma separated storage URLs
     * @return 0 on success; negative on error
     */
    public int startUploadToStorage(SocketChannel sockchnnl, RES_STORAGE res, MCSCert cert, String grantStorageURL) {

	String customMessageID = res.getCustomMessageID().trim();

	ServerFileCache uploadingCache = this.uncached();
	if (uploadingCache == null) {
	    hdlr.ERROR("[ERR] 잘못된 END_STORAGE 수신.");
	    return -1;
	}
	if (!uploadingCache.customMessageID.equals(customMessageID)) {
	    hdlr.ERROR("[ERR] 잘못된 END_STORAGE 키." + uploadingCache.customMessageID + "," + customMessageID);
	    return -2;
	}
	int sz = -1;
	uploadingCache.storedEncryptedPath = res.getPath();
	uploadingCache.storedPath = cert.decryptData(uploadingCache.storedEncryptedPath);
	uploadingCache.authTicket = res.getAuthTicket();

	String storageUrlList[] = grantStorageURL.split(",");

	// split(",") returns an empty array only when the setting holds nothing but commas. An empty
	// setting yields one empty URL, which reaches the upload loop.
	if (storageUrlList.length > 0) {
	    int count = 1;

	    if (storageUrlList.length > 1) {
		hdlr.INFO("MULTIPLE STORAGE UPLOAD MODE... @index=["+count + " / " + storageUrlList.length + "] START.");
	    }

	    // try each storage URL until one upload succeeds
	    for (String storageUrl1 : storageUrlList) {
		hdlr.INFO("@storedPath=["+uploadingCache.storedPath + "] @filePath=["+uploadingCache.filePath + "]");
		sz = UploadHttp.upload(storageUrl1, uploadingCache.storedPath, uploadingCache.authTicket, uploadingCache.filePath);
		// Only a positive byte count counts as success. A zero-byte result moves on to the next
		// URL.
		if (sz > 0) {
		    break;
		}

		count++;
	    }

	    if (sz <= 0) {
		hdlr.ERROR("MMS FILE UPLOAD ERROR " + req.getSeqLocal() + " ," + uploadingCache.filePath);
		return -3;
	    }
	} else {
	    hdlr.ERROR("[ERR] storage서버 접속정보가 잘못되었습니다. @grantStorageURL=["+ grantStorageURL+"]");
	    return -4;
	}

	hdlr.INFO("[HTTP UPLD] ok sz=" + uploadingCache.filePath);
	uploadingCache.fileSize = "" + sz;
	REQ_FINISH_UPLOAD reqf = new REQ_FINISH_UPLOAD();
	// The FINISH_UPLOAD id is the same for every file of one request, e.g. seq "123" gives "123u".
	// endUpload matches it against reqUploaded, so only one finish may be pending.
	reqf.setCustomMessageID(req.getSeqLocal().trim() + "u");
	reqf.setPath(res.getPath());
	reqf.setFileSize("" + sz);
	reqUploaded = reqf;
	hdlr.sendSyncMessage(sockchnnl, reqf.toBytes(), "REQ_FINISH_UPLOAD", false);
	hdlr.INFO("[UPL] FINISHED " + sz + " < " + uploadingCache.filePath);
	return 0;
    }

    /**
     * Called when a FINISH_UPLOAD result is received: marks the pending file as uploaded and caches it.
     * 
     * @param customMessageID customMessageID of the received result
     * @return 0이면 성공. 다른값이면 오류.
     */
    public int endUpload(String customMessageID) {
	ServerFileCache uploadingCache = this.uncached();
	if (uploadingCache == null) {
	    hdlr.ERROR("[ERR] 잘못된 UPLOAD FIN 수신.");
	    return -1;
	}
	if (!reqUploaded.getCustomMessageID().equals(customMessageID)) {
	    hdlr.ERROR("[ERR] 잘못된 UPLOAD FIN 키." + reqUploaded.getCustomMessageID() + "," + customMessageID);
	    return -2;
	}
	// The 10 s lifetime in lookupCache counts from this moment.
	uploadingCache.timeCached = System.currentTimeMillis();
	uploadingCache.cached = true;
	// Files needing no conversion are sent as stored, so their fax paths are the upload paths.
	if (!uploadingCache.bNeedConvert) {
	    uploadingCache.faxStoredEncryptedPath = uploadingCache.storedEncryptedPath;
	    uploadingCache.faxStoredPath = uploadingCache.storedPath;
	}
	// Keyed by content md5, so a later file with identical content replaces this entry.
	this.fUploadCache.put(uploadingCache.summaryCode, uploadingCache);
	return 0;
    }

    public MSG_FWXREQUEST_MMS getReq() {
	return req;
    }

    /**
     * @return header
     */
    public MSG_FWXHEADER getHeader() {
	return header;
    }

    public String getFaxPageCount() {
	return faxPageCount;
    }

    public String getFaxStoredPath() {
	// Fax paths live only on the first file.
	ServerFileCache c = uploadToDo.size() > 0 ? uploadToDo.get(0) : null;
	return c == null ? "" : c.faxStoredPath;
    }

    public String getFaxStoredEncryptedPath() {
	ServerFileCache c = uploadToDo.size() > 0 ? uploadToDo.get(0) : null;
	return c == null ? "" : c.faxStoredEncryptedPath;
    }

    public void setFaxPageCount(String count) {
	faxPageCount = count;
    }

    public void setFaxStoredEncryptedPath(String path) {
	ServerFileCache c = uploadToDo.size() > 0 ? uploadToDo.get(0) : null;
	if (c != null)
	    c.faxStoredEncryptedPath = path;
    }
}
