// Stand-in for the ksoap2 SOAP client (not served by any registry): posts a SOAP 1.1 envelope over HTTP.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {
	private final String url;

	public boolean debug;
	public String requestDump;
	public String responseDump;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		String request = toXml((SoapObject) envelope.bodyOut);
		if (debug)
			requestDump = request;
		byte[] body = request.getBytes(StandardCharsets.UTF_8);

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			conn.setFixedLengthStreamingMode(body.length);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body);
			}
			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String response = "";
			if (in != null) {
				try (InputStream r = in) {
					response = new String(r.readAllBytes(), StandardCharsets.UTF_8);
				}
			}
			// The response is kept only as text, and only when debug is set; ksoap2's
			// HttpTransportSE parses it into the envelope's bodyIn, which this stub never fills.
			if (debug)
				responseDump = response;
			if (status >= 400)
				throw new IOException("HTTP " + status + " from " + url);
		} finally {
			conn.disconnect();
		}
	}

	private static String toXml(SoapObject body) {
		StringBuilder sb = new StringBuilder();
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>");
		sb.append("<n0:").append(body.getName()).append(" xmlns:n0=\"").append(escape(body.getNamespace())).append("\">");
		for (int i = 0; i < body.getPropertyCount(); i++) {
			String name = body.getPropertyName(i);
			Object value = body.getProperty(i);
			sb.append('<').append(name).append('>');
			sb.append(escape(value == null ? "" : value.toString()));
			sb.append("</").append(name).append('>');
		}
		sb.append("</n0:").append(body.getName()).append(">");
		sb.append("</soapenv:Body></soapenv:Envelope>");
		return sb.toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
