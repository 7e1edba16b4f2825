/*
 * Properties map that also records each key in a LinkedHashSet as put() stores it, and answers
 * keys() and propertyNames() from that record in insertion order.
 */
package com.torberix.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Properties;

/** Properties whose keys come back in the order they were loaded. */
public class OrderedProperties extends Properties {
	private final LinkedHashSet<Object> order = new LinkedHashSet<Object>();

	@Override
	public synchronized Object put(Object key, Object value) {
		// Putting an existing key again keeps its first position, since the set ignores
		// duplicates.
		order.add(key);
		return super.put(key, value);
	}

	@Override
	public synchronized Enumeration<Object> keys() {
		return Collections.enumeration(order);
	}

	@Override
	public Enumeration<?> propertyNames() {
		return Collections.enumeration(order);
	}
}
