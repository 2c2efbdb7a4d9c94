package com.rentavo.kt.mcs.net;

import com.rentavo.kt.mcs.msg.RESSVR_RES;
import com.rentavo.kt.mcs.msg.StringXML;
import com.rentavo.kt.util.KTProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UploadHttp {
	/**
	 * Read once when the class loads, so later property changes are not seen.
	 */
	static Object proxy = KTProperties.global.get("com.rentavo.kt.mcs.net.UploadHttp.proxy.ip");
	static Object proxyPort = KTProperties.global.get("com.rentavo.kt.mcs.net.UploadHttp.proxy.port");
	public static boolean grant(String url,RESSVR_RES res)
	{
		String proxyPrefix = "proxy://";
		if(url.startsWith(proxyPrefix)){
			String proxyUrl = url.substring(proxyPrefix.length());
			String proxyHostName = "";
			String proxyPortNum = "80";
			String [] pieces = proxyUrl.split(":");
			if(pieces.length >= 1){
				proxyHostName = pieces[0].trim();
			}
			if(pieces.length >= 2){
				proxyPortNum = pieces[1].trim();
			}
			if(proxyHostName.equals("")){
				proxyHostName = "localhost";
			}
			res.setHost(proxyHostName);
			res.setPort(proxyPortNum);
			System.out.println("UPLOAD SERVER INFO " + res.getHost() + ":" + res.getPort());
			return true;
		}
		
		if(proxy != null && !proxy.toString().equals("")){
			res.setHost(proxy.toString());
			res.setPort(proxyPort == null ? "80" : proxyPort.toString());
			System.out.println("UPLOAD SERVER INFO " + res.getHost() + ":" + res.getPort());
			return true;
		}
		
		try {
		       // The same flag decides both the grant URL rewrite here and how the reply's Address
		       // and Port are applied below.
		       String patIpEnabled = KTProperties.global.getProperty("PAT.enabled", "false");
		       if(patIpEnabled.trim().equalsIgnoreCase("true")){
		              String patUrl = PatUtil.getPatUrl(url);
		              System.out.println("PAT Change GrantUrl : " + url + " => " + patUrl);
		              url = patUrl;
		       }
		       
			URL urlConn = new URL(url);
			HttpURLConnection http = (HttpURLConnection) urlConn.openConnection();
			http.setConnectTimeout(2000);
			http.setReadTimeout(3000);
			http.setRequestMethod("GET");
			http.connect();
			InputStream in = http.getInputStream();
			byte [] bs = new byte[1024];
			ByteArrayOutputStream bstream = new ByteArrayOutputStream(1024);
			int rBytes = 0;
			// Reads until end of stream; the 3-second read timeout bounds each wait.
			while((rBytes = in.read(bs)) > 0){
				bstream.write(bs, 0, rBytes);
			}
			http.disconnect();
			String txt = bstream.toString("UTF-8");
			StringXML sml = new StringXML(txt);
			
			if(patIpEnabled.trim().equalsIgnoreCase("true")){
			       String host = sml.getTextOf("Address", 0);
			       String port = sml.getTextOf("Port",0);
			       // In PAT mode the reply's address and port are both translated and stored, so
			       // the port branch below does not set Port from the reply.
			       PatUtil.PatIP patIp = PatUtil.getPatIP(host, Integer.parseInt(port));
			       res.setHost(patIp.getIp());
			       res.setPort(Integer.toString(patIp.getPort()));
			       System.out.println("PAT Change GrantResult : "+host+":"+port+" => "+patIp.getIp()+":"+patIp.getPort());
			}else{
			       res.setHost(sml.getTextOf("Address", 0));
			}
			
			// When set, this property replaces the port from any branch above, including the PAT
			// port.
			String port=System.getProperty("m1.port.forward",null);
			
			if(port!=null){
				res.setPort(port);
				System.out.println("PORT FORWARDING.  80 -> "+port);
			}
			else if(!patIpEnabled.trim().equalsIgnoreCase("true")) res.setPort(sml.getTextOf("Port", 0));
			
			System.out.println("UPLOAD SERVER INFO " + res.getHost() + ":" + res.getPort());
			
			return true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Returns the number of bytes sent, -1 if the file is missing, -2 if grant fails, and -5 on
	 * URL or I/O errors; the server's Result text is only printed.
	 */
	static int upload(String grantUrl,String path,String authTicket,String file)
	{
		try {
			File f = new File(file);
			if(!f.exists()) return -1;
			
			RESSVR_RES res = new RESSVR_RES("");
			if(!grant(grantUrl,res))
				return -2;
			String url = "http://" + res.getHost() + ":" + res.getPort() + path;
			URL urlConn = new URL(url);
			HttpURLConnection http = (HttpURLConnection) urlConn.openConnection();
			http.setConnectTimeout(2000);
			// The read timeout is longer than grant's because the reply comes only after the whole
			// file has been received.
			http.setReadTimeout(30000);
			http.setRequestMethod("POST");
			// The auth ticket is passed unchanged in this request header.
			http.addRequestProperty("X-FUS-Authentication", authTicket);
			
			http.setDoOutput(true);
			http.connect();
			byte [] bs = new byte[1024];
			int rBytes = 0;
			OutputStream out = http.getOutputStream();
			
			FileInputStream fin = new FileInputStream(f);
			int sz = 0;
			while((rBytes = fin.read(bs)) > 0){
				out.write(bs, 0, rBytes);
				sz += rBytes;
			}
			fin.close();
			// Closing the output stream ends the request body before the response is read.
			out.close();
			
			InputStream in = http.getInputStream();
			ByteArrayOutputStream bstream = new ByteArrayOutputStream(1024);
			while((rBytes = in.read(bs)) > 0){
				bstream.write(bs, 0, rBytes);
			}
			http.disconnect();
			String txt = bstream.toString("UTF-8");
			StringXML sml = new StringXML(txt);
			
			String result = sml.getTextOf("Result", 0);
			System.out.println("UPLOAD  " + result);
			
			return sz;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -5;
	}
	/**
	 * Returns the absolute local path, or an empty string when the target leaves localDir, the
	 * protocol is not HTTP or HTTPS, or an error occurs.
	 */
	public static String download(String surl,String localDir,long cacheTTL)
	{
		try {
			URL urlConn = new URL(surl);
			File dirLocal = new File(localDir);
			File fLocal = new File(dirLocal,urlConn.getPath());
			// Rejects paths that resolve outside localDir, such as ones climbing out with "..".
			if(!isInside(new File(dirLocal, ""), fLocal))
				return "";
			// A file modified less than cacheTTL milliseconds ago is returned with no network
			// access; a TTL of 0 never hits for files with past timestamps.
			if(fLocal.exists() && (System.currentTimeMillis() - fLocal.lastModified() < cacheTTL))
				return fLocal.getAbsolutePath();
			// Checked after the cache test, so a cached file is returned whatever the scheme; both
			// HTTP and HTTPS pass this prefix test.
			if(!urlConn.getProtocol().toUpperCase().startsWith("HTTP"))
				return "";
			HttpURLConnection http = (HttpURLConnection) urlConn.openConnection();
			http.setConnectTimeout(2000);
			http.setReadTimeout(3000);
			http.setRequestMethod("GET");
			http.connect();
			InputStream in = http.getInputStream();
			// Missing parent directories are created, and failure to create them returns an empty
			// string.
			if(fLocal.getParentFile() != null && !fLocal.getParentFile().exists()
					&& !fLocal.getParentFile().mkdirs())	return "";
			byte [] bs = new byte[1024];
			FileOutputStream fos = new FileOutputStream(fLocal);
			int rBytes = 0;
			while((rBytes = in.read(bs)) > 0){
				fos.write(bs, 0, rBytes);
			}
			fos.close();
			in.close();
			http.disconnect();
			
			return fLocal.getAbsolutePath();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return "";
	}
	private static boolean isInside(File base, File f) throws IOException
	{
		// Canonical paths resolve ".." and links before comparing.
		String b = base.getCanonicalPath();
		String p = f.getCanonicalPath();
		// Requiring a separator after the base keeps a sibling such as cache2 from counting as
		// inside cache.
		return p.equals(b) || p.startsWith(b.endsWith(File.separator) ? b : b + File.separator);
	}
	/**
	 * Manual run of the download steps for a fixed sample URL, saving under the working directory.
	 */
	public static void main(String [] args)
	{
		String surl = "https://www.sample-cms.example/CMSimages/new/top_bg.gif";
		try {
			URL urlConn = new URL(surl);
			if(!urlConn.getProtocol().toUpperCase().startsWith("HTTP"))
				return;
			System.out.println(urlConn.getPath());
			String base = ".";
			HttpURLConnection http = (HttpURLConnection) urlConn.openConnection();
			http.setConnectTimeout(2000);
			http.setReadTimeout(3000);
			http.setRequestMethod("GET");
			http.connect();
			InputStream in = http.getInputStream();
			File fLocal = new File(new File(base),urlConn.getPath());
			if(fLocal.getParentFile() != null && !fLocal.getParentFile().exists()
					&& !fLocal.getParentFile().mkdirs())	return;
			byte [] bs = new byte[1024];
			FileOutputStream fos = new FileOutputStream(fLocal);
			int rBytes = 0;
			while((rBytes = in.read(bs)) > 0){
				fos.write(bs, 0, rBytes);
			}
			fos.close();
			in.close();
			http.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
