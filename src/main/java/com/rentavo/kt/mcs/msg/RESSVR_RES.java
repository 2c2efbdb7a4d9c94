package com.rentavo.kt.mcs.msg;

/**
 * The server a grant reply names: host and port as text, from its <Address> and <Port>.
 */
public class RESSVR_RES {
	String host;
	String port;

	public RESSVR_RES(String xml) {
		StringXML sml = new StringXML(xml);
		host = sml.getTextOf("Address", 0);
		port = sml.getTextOf("Port", 0);
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}
}
