// Stand-in for ksoap2's SoapSerializationEnvelope: an envelope whose body is a SoapObject.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/**
 * Adds nothing to SoapEnvelope, unlike ksoap2's class, which adds type mapping and response
 * reading.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	public SoapSerializationEnvelope(int version) {
		super(version);
	}
}
