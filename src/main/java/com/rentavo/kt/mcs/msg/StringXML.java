/*
 * Extracts elements, text and attributes from an XML string by plain substring search, without
 * parsing. getElement returns a sub-view whose posStart and posEnd record its span in the parent
 * string, and posEnd can serve as the from offset of a later search.
 */
package com.rentavo.kt.mcs.msg;

public class StringXML {
	int posStart = -1;
	int posEnd = -1;
	
	String xml = "";
	
	public StringXML( String xml ) {
		this.xml = xml;		
	}
	
	public StringXML getElement( String tag, int from ) {
		int pos = 0;
		int pos2 = 0;
		pos = xml.indexOf( "<" + tag + ">", from );
		if( pos < 0 )
			return null;
		pos2 = xml.indexOf( "</" + tag + ">", pos );
		if( pos2 < 0 )
			return null;
		// 3 + tag.length() is the length of the closing tag; for Port, "</Port>" is 7 characters,
		// so the span ends just after it.
		StringXML sml = new StringXML( xml.substring( pos, pos2 + 3 + tag.length() ) );
		sml.posStart = pos;
		sml.posEnd = pos2 + 3 + tag.length();
		return sml;
	}
	public String getTextOf( String tag, int from ) {
		int pos = 0;
		int pos_end = -1;
		int pos2 = 0;
		// Matches "<" plus tag as a prefix, so attributes are allowed, but a longer tag name
		// starting with tag also matches. The text runs from the first > after the match to the
		// first closing tag, e.g. <Port>80</Port> gives 80.
		pos = xml.indexOf( "<" + tag, from );
		if( pos >= 0 )
			pos_end = xml.indexOf( ">", pos );
		if( pos < 0 || pos_end < 0 )
			return null;
		pos2 = xml.indexOf( "</" + tag + ">", pos );
		if( pos2 < 0 )
			return null;
		
		return xml.substring( pos_end + 1, pos2 );
		
	}
	public String getAttributeOf( String tag, String attr, int from ) {
		
		int pos = 0;
		pos = xml.indexOf( "<" + tag + " ", from );
		if( pos < 0 )
			return null;
		
		int pos2 = 0;
		pos2 = xml.indexOf( attr + "=\"", pos );
		if( pos2 < 0 ) 
			return null;
		// The value starts after attr and the two characters =" and ends at the next quote; if
		// none follows, pos3 is -1 and substring throws.
		int pos3 = xml.indexOf( "\"", pos2 + attr.length() + 2 );
		return xml.substring( pos2 + attr.length() + 2, pos3 );
	}
	
	public String getNodeString() {
		return xml;
	}
	public int getPosEnd() {
		return posEnd;
	}
	public void setPosEnd(int posEnd) {
		this.posEnd = posEnd;
	}
	public int getPosStart() {
		return posStart;
	}
	public void setPosStart(int posStart) {
		this.posStart = posStart;
	}
	
}
