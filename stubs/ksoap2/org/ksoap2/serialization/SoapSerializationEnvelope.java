// Stands in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope.
// Wire contract with the recipe server (SOAP 1.1, UTF-8):
//   request:  <soap:Envelope><soap:Body><Method xmlns="namespace"><Param>value</Param>...</Method></soap:Body></soap:Envelope>
//             parameters in addProperty order, a null value as <Param xsi:nil="true"/>;
//   response: <soap:Envelope><soap:Body><MethodResponse><MethodResult>...</MethodResult></MethodResponse></soap:Body></soap:Envelope>
//             getResponse() is MethodResult; namespaces and attributes of the response are ignored;
//   fault:    <soap:Body><soap:Fault><faultcode/><faultstring/></soap:Fault></soap:Body> (HTTP 500) makes call() throw.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SoapSerializationEnvelope extends SoapEnvelope {

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	// The request is always written the way an .asmx service reads it; the flag is kept for the callers.
	public boolean dotNet;
	private SoapObject bodyOut;
	private Object response;

	// Only SOAP 1.1 is written, whatever the version.
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = (SoapObject) soapObject;
	}

	public Object getResponse() {
		return response;
	}

	public byte[] write() throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<soap:Envelope xmlns:soap=\"" + ENV
				+ "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n<soap:Body>\n");
		xml.append('<').append(bodyOut.name).append(" xmlns=\"").append(escape(bodyOut.namespace)).append("\">");
		for (int i = 0; i < bodyOut.getPropertyCount(); i++) {
			String name = bodyOut.names.get(i);
			Object value = bodyOut.getProperty(i);
			if (value == null)
				xml.append('<').append(name).append(" xsi:nil=\"true\"/>");
			else
				xml.append('<').append(name).append('>').append(escape(value.toString())).append("</").append(name).append('>');
		}
		xml.append("</").append(bodyOut.name).append(">\n</soap:Body>\n</soap:Envelope>\n");
		return xml.toString().getBytes("UTF-8");
	}

	// httpError is null for an HTTP 200 answer; otherwise the answer can only be a fault.
	public void parse(InputStream in, String httpError) throws IOException {
		Element envelope;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			envelope = builder.parse(in).getDocumentElement();
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException(httpError != null ? httpError : "Response is not XML", e);
		}
		Element body = null;
		if (ENV.equals(envelope.getNamespaceURI()) && "Envelope".equals(envelope.getLocalName()))
			for (Element child : elements(envelope))
				if (ENV.equals(child.getNamespaceURI()) && "Body".equals(child.getLocalName()))
					body = child;
		if (body == null)
			throw new IOException(httpError != null ? httpError : "Response is not a SOAP 1.1 envelope");
		List<Element> content = elements(body);
		// A fault is thrown here from parse as a plain IOException, while ksoap2 keeps it as the
		// body and throws a SoapFault, an IOException subclass, from getResponse.
		if (!content.isEmpty() && ENV.equals(content.get(0).getNamespaceURI()) && "Fault".equals(content.get(0).getLocalName()))
			throw new IOException("SOAP fault " + read(content.get(0)));
		if (httpError != null)
			throw new IOException(httpError);
		List<Element> result = content.isEmpty() ? content : elements(content.get(0));
		response = result.isEmpty() ? null : read(result.get(0));
	}

	private static Object read(Element element) {
		List<Element> children = elements(element);
		String text = element.getTextContent();
		// A text-only element comes back as a plain String, where ksoap2 gives a SoapPrimitive;
		// both give the text through toString.
		if (children.isEmpty() && text.trim().length() > 0)
			return text;
		SoapObject object = new SoapObject(null, "anyType");
		for (Element child : children)
			object.addProperty(child.getLocalName(), read(child));
		return object;
	}

	private static List<Element> elements(Element parent) {
		List<Element> elements = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
			if (node.getNodeType() == Node.ELEMENT_NODE)
				elements.add((Element) node);
		return elements;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
