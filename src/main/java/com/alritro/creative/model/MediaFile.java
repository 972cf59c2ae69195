/*
 * Describes one media file of a creative. scalable and maintainAspectRatio start true, and
 * toString prints every field on one line, with null fields printed as null.
 */
package com.alritro.creative.model;

public class MediaFile {

	public String url;
	
	public String mediaId;
	
	public String type;

	public String delivery;

	public int width;
	public int height;
	
	public boolean scalable = true;
	public boolean maintainAspectRatio = true;
	
	public String apiFramework;
	public int bitrate;
	
	@Override
	public String toString() {
		return "MediaFile [ source="+url+" id="+mediaId+" type="+type+" delivery="+delivery+" width="+width+" height="+height+" scalable="+scalable+" maintainAspectRatio="+maintainAspectRatio+" apiFramework="+apiFramework+" bitrate="+bitrate+ "]";
	}
}
