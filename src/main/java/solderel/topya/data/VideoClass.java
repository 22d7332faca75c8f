/*
 * Named video with its playable media entries and its thumbnail images.
 */
package solderel.topya.data;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoClass implements Serializable {
	public String name;
	public ArrayList<VideoMediaClass> videoMedia;
	public ArrayList<ThumbnailsClass> thumbnails;
}
