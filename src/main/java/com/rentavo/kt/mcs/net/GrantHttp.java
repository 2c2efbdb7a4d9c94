/*
 * Requests a server address from a grant service over HTTP GET, reads the reply body as UTF-8, and
 * pulls Address and Port with StringXML into the given RESSVR_RES. Configuration chooses how the
 * address is mapped: PAT translation through PatUtil for both the URL and the reply, a per-address
 * NAT override property, or the reply values unchanged. A system property can also force the port.
 * grant returns true only when a non-blank host results; any exception is printed and yields
 * false.
 */
package com.rentavo.kt.mcs.net;

import com.rentavo.kt.mcs.msg.RESSVR_RES;
import com.rentavo.kt.mcs.msg.StringXML;
import com.rentavo.kt.util.KTProperties;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class GrantHttp {
	
	public static boolean grant( String url, RESSVR_RES res ) {
		
		boolean bReal = true;
		
		
		String natIPMode = "false";
		
		if( bReal ) {
			try {
				// NAT mode stays off unless the property parses as true; Boolean.parseBoolean
				// treats anything other than case-insensitive "true" as false.
				natIPMode = KTProperties.global.getProperty("com.rentavo.kt.mcs.net.GrantHttp.natIPEnable", natIPMode);
				
				String patIpEnabled = KTProperties.global.getProperty("PAT.enabled", "false");
				// With PAT enabled, the request URL itself is translated before connecting, and
				// the same flag later routes the reply through PAT mapping.
				if(patIpEnabled.trim().equalsIgnoreCase("true")) {
					String patUrl = PatUtil.getPatUrl(url);
					System.out.println("PAT Change GrantUrl : " + url + " => " + patUrl);
					url = patUrl;
				}
				
				URL urlConn = new URL( url );
				HttpURLConnection http = (HttpURLConnection)urlConn.openConnection();
				// Timeouts of 2 s to connect and 3 s per read surface as IOException, ending in a
				// false return.
				http.setConnectTimeout( 2000 );
				http.setReadTimeout( 3000 );
				http.setRequestMethod("GET");
				http.connect();
				
	
				// An HTTP error status of 400 or above makes getInputStream throw, so such replies
				// also return false.
				InputStream in = http.getInputStream();
				byte[] bs = new byte[ 1024 ];
				ByteArrayOutputStream bstream = new ByteArrayOutputStream( 1024 );
				int rBytes = 0;
				// The whole body is buffered before parsing because a tag may span two 1024-byte
				// reads.
				while( ( rBytes = in.read( bs ) ) > 0 ) {
					bstream.write( bs, 0, rBytes );
				}
				http.disconnect();
				String txt = bstream.toString( "UTF-8" );
				StringXML sml = new StringXML( txt );
				if(patIpEnabled.trim().equalsIgnoreCase("true")) {
					String host = sml.getTextOf("Address", 0);
					String port = sml.getTextOf("Port", 0);
					
					// A missing Port element reaches parseInt as null and throws
					// NumberFormatException, which is caught below as a failure.
					PatUtil.PatIP patIp = PatUtil.getPatIP(host, Integer.parseInt(port));
					res.setHost(patIp.getIp());
					res.setPort( Integer.toString(patIp.getPort()) );
					System.out.println("PAT Change GrantResult : " + host + ":" + port + " => " + patIp.getIp() + ":" + patIp.getPort());
				}
				else if( !Boolean.parseBoolean( natIPMode ) ) {
					res.setHost( sml.getTextOf( "Address", 0 ) );
				} else {
					System.out.println( "NAT IP MODE SET" );
					
					String hostAddress = sml.getTextOf( "Address", 0 );
					// Looks up com.rentavo.kt.mcs.net.GrantHttp.natIP.<Address>; with no such
					// property, the address maps to itself.
					String mappingIP = KTProperties.global.getProperty( "com.rentavo.kt.mcs.net.GrantHttp.natIP." + hostAddress, hostAddress );
					// A property set to blank falls back to the raw reply address.
					if( !mappingIP.trim().equals( "" ) ) {
						res.setHost( mappingIP );
						System.out.println( "RES IP = " + hostAddress + ", mappingIP = " + mappingIP );
					} else {
						res.setHost( hostAddress );
						System.out.println( "com.rentavo.kt.mcs.net.GrantHttp.natIP." + hostAddress + "설정 공백 확인" );
					}
				}
				// The m1.port.forward system property overrides the port in every mode. Without
				// it, PAT mode keeps the translated port and the other modes use the reply's Port.
				String port = System.getProperty( "m1.port.forward", null );
				if( port != null ) {
					res.setPort( port );
					System.out.println( "PORT FORWARDING.  80 -> " + port );
				}
				else if( !patIpEnabled.trim().equalsIgnoreCase("true") )
					res.setPort( sml.getTextOf( "Port", 0 ) );
				System.out.println( "GRANT INFO " + res.getHost() + ":" + res.getPort() );
				// Only the host is checked, so a null port still yields true.
				if( res.getHost() != null && !res.getHost().trim().equals( "" ) )
					return true;
				else
					return false;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return false;
		} else {
			res.setHost( "203.0.113.10" );
			res.setPort( "80" );
			return true;
		}

	}
	
	public static void main( String[] args ) {
		RESSVR_RES res = new RESSVR_RES( "" );
		
		// Runs one grant against a sample catalog URL; the outcome is visible only in the printed
		// log.
		GrantHttp.grant( "http://grant.example/catalogs/MAS/recommended/0", res );
	}
}
