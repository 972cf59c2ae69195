/*
 * Pairs a string key with a string value, both publicly mutable.
 */
package com.alritro.creative.model;

public class KeyValue {

	public String key;
	public String value;
	
	public KeyValue(String key, String value) {
		super();
		this.key = key;
		this.value = value;
	}
	
	
}
