/*
 * Mirrors a nested Vimeo video response, where request.files.progressive holds the stream URLs and
 * video.thumbs.base holds a thumbnail base. To reach a URL, code walks each level, and any level
 * may be null.
 */
package solderel.topya.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class VimeoModel implements Serializable {
    public RequestObject request;
    public VideoVimeoClass video;

    public class VideoVimeoClass implements Serializable {
        public ThumbsClass thumbs;
        public class ThumbsClass implements Serializable {
            public String base;
        }
    }

    public class RequestObject implements Serializable {
        public FilesObject files;
        public class FilesObject implements Serializable {
            public ArrayList<ProgressiveObject> progressive;
            public class ProgressiveObject implements Serializable {
                public String url;
            }
        }
    }
}
