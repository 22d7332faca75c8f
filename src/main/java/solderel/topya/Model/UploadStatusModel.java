/*
 * Serializable pair of an upload status and the last byte position.
 */
package solderel.topya.Model;

import java.io.Serializable;

import solderel.topya.utils.UploadStatus;

public class UploadStatusModel implements Serializable {
    public UploadStatus uploadStatus;
    public int lastByte;
}
