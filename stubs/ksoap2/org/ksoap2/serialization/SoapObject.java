// Stands in for ksoap2-android's org.ksoap2.serialization.SoapObject: an XML element with its child
// elements as named properties. A parsed text element is a String property; a parsed element with
// children, or an empty one, is a SoapObject named "anyType" (so an empty one reads "anyType{}").
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	final String namespace;
	final String name;
	final List<String> names = new ArrayList<String>();
	final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public Object getProperty(int index) {
		return values.get(index);
	}

	public Object getProperty(String name) {
		int index = names.indexOf(name);
		if (index < 0)
			throw new RuntimeException("illegal property: " + name);
		return values.get(index);
	}

	public int getPropertyCount() {
		return values.size();
	}

	public String getPropertyAsString(String name) {
		return getProperty(name).toString();
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(name).append('{');
		for (int i = 0; i < names.size(); i++)
			text.append(names.get(i)).append('=').append(values.get(i)).append("; ");
		return text.append('}').toString();
	}
}
