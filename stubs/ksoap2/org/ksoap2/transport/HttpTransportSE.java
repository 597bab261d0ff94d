// Stands in for ksoap2-android's org.ksoap2.transport.HttpTransportSE: POSTs the envelope to the URL as given
// (query included) with Content-Type text/xml; charset=utf-8 and SOAPAction: "<namespace><Method>", through
// HttpURLConnection (so the JVM's proxy settings apply), and reads the answer into the envelope; a non-200
// status or a SOAP fault throws IOException. Envelope shapes: see SoapSerializationEnvelope.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {

	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		byte[] request = envelope.write();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			connection.setFixedLengthStreamingMode(request.length);
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();
			int status = connection.getResponseCode();
			String httpError = status == HttpURLConnection.HTTP_OK ? null : "HTTP " + status + " " + connection.getResponseMessage();
			InputStream in = httpError == null ? connection.getInputStream() : connection.getErrorStream();
			if (in == null)
				throw new IOException(httpError);
			try {
				envelope.parse(in, httpError);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
