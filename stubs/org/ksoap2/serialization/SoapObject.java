// Stand-in for ksoap2's SoapObject: a method call (or structure) in a namespace with named
// properties in the order they were added.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	private final String namespace;
	private final String name;
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	/**
	 * Appends this object as an element in its namespace, each property as a child element
	 * holding the escaped value text, a nested SoapObject, or i:nil for null.
	 */
	public void write(StringBuilder sb) {
		boolean qualified = namespace != null && namespace.length() > 0;
		String tag = qualified ? "n0:" + name : name;
		sb.append('<').append(tag);
		if (qualified) {
			sb.append(" xmlns:n0=\"").append(SoapEnvelope.escape(namespace)).append('"');
		}
		sb.append('>');
		for (int i = 0; i < names.size(); i++) {
			String child = names.get(i);
			Object value = values.get(i);
			if (value == null) {
				sb.append('<').append(child).append(" i:nil=\"true\" />");
			} else if (value instanceof SoapObject) {
				sb.append('<').append(child).append('>');
				((SoapObject) value).write(sb);
				sb.append("</").append(child).append('>');
			} else {
				// Values are written as bare text, without the i:type attributes that ksoap2's
				// serialization envelope adds unless implicitTypes is set.
				sb.append('<').append(child).append('>')
						.append(SoapEnvelope.escape(value.toString()))
						.append("</").append(child).append('>');
			}
		}
		sb.append("</").append(tag).append('>');
	}
}
