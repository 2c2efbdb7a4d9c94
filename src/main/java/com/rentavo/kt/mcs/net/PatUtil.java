/*
 * Translates host and port through "PAT." entries in the global KTProperties. getPatUrl parses a
 * URL, fills in the default http/https port, asks getPatIP for the translated address, and
 * rebuilds the URL; any failure returns the input unchanged. getPatIP prefers a "PAT.host:port"
 * entry of the form "ip:port", then a "PAT.host" entry that replaces only the IP.
 */
package com.rentavo.kt.mcs.net;

import com.rentavo.kt.util.KTProperties;

import java.net.URL;

public final class PatUtil {
	
	public static class PatIP{
		private String ip;
		private int port;
		public PatIP(String ip,int port){
			this.ip=ip;
			this.port=port;
		}
		public String getIp() {
			return ip;
		}
		public void setIp(String ip) {
			this.ip = ip;
		}
		public int getPort() {
			return port;
		}
		public void setPort(int port) {
			this.port = port;
		}
	}
	
	
	/**
	 * 원본 URL 에서 PAT 적용된 주소 획득
	 */
	public static String getPatUrl( String url ){
		try {
			URL directUrl = new URL(url);
			String protocol = directUrl.getProtocol();
			String host = directUrl.getHost();
			int port = directUrl.getPort();
			String path = directUrl.getPath();
			String query = directUrl.getQuery();
			
			// 포트가 없으면 프로토콜 기본 포트 적용
			if ( port == -1 ){
				// Other protocols keep port -1, so the lookup key and the rebuilt URL both contain
				// ":-1".
				if(protocol.equalsIgnoreCase("http"))
					port = 80;
				if( protocol.equalsIgnoreCase("https"))
					port = 443;
			}
			
			PatIP patIP = getPatIP(host, port);
			StringBuilder sb = new StringBuilder();
			sb.append(protocol).append("://").append(patIP.getIp());
			sb.append(":").append(patIP.getPort());
			// User info and fragment are not carried into the rebuilt URL.
			sb.append(path);
			if ( query != null && !query.trim().equals("")){
				sb.append("?").append( query );
			}
			return sb.toString();
		} catch ( Exception e )
		{
			return url;
		}
	}
	
	
	public static PatIP getPatIP( String ip, int port ){
		String pat = KTProperties.global.getProperty("PAT."+ip+":"+port , "");
		if( pat.equals("") ){
			pat = KTProperties.global.getProperty("PAT."+ip, "");
			if( pat.equals("") ){
				return new PatIP(ip, port);
			}else{
				return new PatIP(pat, port);
			}
		}else{
			// The value must be "ip:port"; without a port part, the array index throws, and
			// getPatUrl then returns the original URL.
			String[] split = pat.split(":");
			String tranIp = split[0];
			int tranPort = Integer.parseInt(split[1]);
			return new PatIP(tranIp, tranPort);
		}
	}
	

}
