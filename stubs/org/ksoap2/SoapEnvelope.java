// Stand-in for the ksoap2 SOAP client (not served by any registry): the envelope holding the request body.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;

	public Object bodyOut;

	public SoapEnvelope(int version) {
	}
}
