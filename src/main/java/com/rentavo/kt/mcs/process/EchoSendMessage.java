/*
 * Holds ten text fields of one message, set one by one through the setters and read back only as a
 * whole through toJsonObject, which copies each field into JSON under a key equal to the field's
 * name.
 */
package com.rentavo.kt.mcs.process;

import org.json.simple.JSONObject;

/**
 * The last message the MAS echo took (NewMASSocketEcho fills it; numbers and content decrypted),
 * served by the web port as JSON.
 */
public class EchoSendMessage
{
	private String callbackNumber;
	private String receiveNumber;
	private String cdrId;
	private String content;
	private String subject;
	private String messageType;
	private String messageSubType;
	private String customMessageID;
	private String packet;
	private String mType;

	public void setCallbackNumber(String callbackNumber) { this.callbackNumber = callbackNumber; }
	public void setReceiveNumber(String receiveNumber) { this.receiveNumber = receiveNumber; }
	public void setCdrId(String cdrId) { this.cdrId = cdrId; }
	public void setContent(String content) { this.content = content; }
	public void setSubject(String subject) { this.subject = subject; }
	public void setMessageType(String messageType) { this.messageType = messageType; }
	public void setMessageSubType(String messageSubType) { this.messageSubType = messageSubType; }
	public void setCustomMessageID(String customMessageID) { this.customMessageID = customMessageID; }
	public void setPacket(String packet) { this.packet = packet; }
	public void setmType(String mType) { this.mType = mType; }

	/**
	 * In json-simple, JSONObject extends a raw HashMap, so every put is an unchecked call.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject toJsonObject()
	{
		// A new object is built on each call, so a caller may change or serialise it without
		// touching these fields. A field that was never set stays null and is written by
		// json-simple as JSON null.
		JSONObject result = new JSONObject();
		result.put("callbackNumber", callbackNumber);
		result.put("receiveNumber", receiveNumber);
		result.put("cdrId", cdrId);
		result.put("content", content);
		result.put("subject", subject);
		result.put("messageType", messageType);
		result.put("messageSubType", messageSubType);
		result.put("customMessageID", customMessageID);
		result.put("packet", packet);
		result.put("mType", mType);
		return result;
	}
}
