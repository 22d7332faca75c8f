/*
 * Thumbnail metadata for a video, with dimensions kept as strings and a media URL.
 */
package solderel.topya.data;

import java.io.Serializable;

public class ThumbnailsClass implements Serializable {
	public String height;
	public String width;
	public String aspectRatio;
	public String mediaUrl;
	public String contentType;

	/**
	 * Returns the file name after the last "/" in mediaUrl, or "" if the URL is null.
	 */
	public String getImageName() {
		String imageName = "";
		if (mediaUrl != null) {
			String[] imgName = mediaUrl.split("/");
			imageName = imgName[imgName.length - 1];
		}
		return imageName;
	}
}
