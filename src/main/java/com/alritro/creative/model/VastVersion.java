package com.alritro.creative.model;

/**
 * Kind and version of an ad document, such as VAST 2.0.
 */
public class VastVersion {
	private String type;
	private String version;

	public VastVersion(String type, String version) {
		this.type = type;
		this.version = version;
	}

	public String getType() {
		return type;
	}

	public String getVersion() {
		return version;
	}
}
