package solderel.topya.data;

import java.io.Serializable;

/**
 * One playable media file of a video, with its type, URL and content type.
 */
public class VideoMediaClass implements Serializable {
	
	public String type;
	public String mediaUrl;
	public String contentType;
}
