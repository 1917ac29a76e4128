/*
 * Exposes one operation: render the device's contacts as an XML string.
 */
package com.quarivio.client.kaikai.dao;

public interface ContactDao {
	public String toXmlString();
}
