package com.alritro.creative.model;

/**
 * Holds the creativeType attribute of a StaticResource.
 */
public class ResourceType {
	
	/**
	 * Creative type of a static resource.
	 */
	public String creativeType;
}
