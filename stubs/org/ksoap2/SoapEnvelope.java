// Stand-in for ksoap2's SoapEnvelope: the SOAP 1.1 envelope around bodyOut, written as XML text.
package org.ksoap2;

import org.ksoap2.serialization.SoapObject;

public class SoapEnvelope {

	/** SOAP 1.0 style; written with the SOAP 1.1 envelope namespace. */
	public static final int VER10 = 100;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public final int version;

	/** The request body: a SoapObject, or any value written as escaped text. */
	public Object bodyOut;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/**
	 * The whole request document.
	 */
	public String toXml() {
		// toXml exists only in this stub; ksoap2 writes an envelope through write(XmlSerializer).
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
				.append("\" xmlns:v=\"").append(ENV).append("\">");
		sb.append("<v:Header />");
		sb.append("<v:Body>");
		if (bodyOut instanceof SoapObject) {
			((SoapObject) bodyOut).write(sb);
		} else if (bodyOut != null) {
			sb.append(escape(bodyOut.toString()));
		}
		sb.append("</v:Body>");
		sb.append("</v:Envelope>");
		return sb.toString();
	}

	/**
	 * Escapes text for use in element content and double-quoted attributes.
	 */
	public static String escape(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
