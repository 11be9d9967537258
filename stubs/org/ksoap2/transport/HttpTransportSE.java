// Stand-in for ksoap2's HttpTransportSE: posts the envelope to the URL over HttpURLConnection and
// checks that the answer is a SOAP response without a fault.
package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {

	private static final int TIMEOUT = 20000;

	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/**
	 * Sends the envelope. Throws IOException when the connection fails, the server answers with
	 * a non-2xx status or a SOAP fault, and XmlPullParserException when the answer is not XML.
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException,
			XmlPullParserException {
		byte[] request = envelope.toXml().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			conn.setRequestProperty("SOAPAction", quote(soapAction));
			conn.setRequestProperty("Accept", "text/xml");
			conn.setFixedLengthStreamingMode(request.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(request);
			} finally {
				out.close();
			}

			int code = conn.getResponseCode();
			if (code < 200 || code > 299) {
				InputStream err = conn.getErrorStream();
				if (err != null) {
					readAll(err);
				}
				throw new IOException("HTTP request failed, HTTP status: " + code);
			}
			byte[] response = readAll(conn.getInputStream());
			// The answer is only checked and then dropped, unlike ksoap2, which parses it into the
			// envelope so the caller can read the result from it.
			checkResponse(response);
		} finally {
			conn.disconnect();
		}
	}

	private static String quote(String soapAction) {
		if (soapAction == null) {
			return "\"\"";
		}
		if (soapAction.startsWith("\"")) {
			return soapAction;
		}
		return "\"" + soapAction + "\"";
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * Parses the whole answer; a SOAP Fault becomes an IOException carrying its faultstring. An
	 * empty answer (e.g. 202 for a one-way call) is accepted.
	 */
	private static void checkResponse(byte[] response) throws IOException,
			XmlPullParserException {
		if (response.length == 0) {
			return;
		}
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new ByteArrayInputStream(response), null);
		boolean envelope = false;
		boolean inFault = false;
		String faultString = null;
		int event;
		while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			if (parser.getDepth() == 1) {
				if (!"Envelope".equals(parser.getName())) {
					throw new XmlPullParserException("expected SOAP Envelope, got "
							+ parser.getName(), parser, null);
				}
				envelope = true;
			} else if ("Fault".equals(parser.getName())
					&& SoapEnvelope.ENV.equals(parser.getNamespace())) {
				inFault = true;
			} else if (inFault && "faultstring".equals(parser.getName())) {
				faultString = parser.nextText();
			}
		}
		if (!envelope) {
			throw new XmlPullParserException("empty SOAP response");
		}
		if (inFault) {
			throw new IOException("SOAP fault: " + faultString);
		}
	}
}
