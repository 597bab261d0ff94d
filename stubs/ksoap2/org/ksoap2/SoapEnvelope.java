// Stands in for ksoap2-android's org.ksoap2.SoapEnvelope: only the SOAP version constant the app passes.
package org.ksoap2;

public class SoapEnvelope {

	public static final int VER11 = 110;
}
