// Stand-in for the ksoap2 SOAP client (not served by any registry): envelope for SoapObject bodies.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public SoapSerializationEnvelope(int version) {
		super(version);
	}
}
