/*
 * Serializable upload grant: a token, the upload and completion endpoints, and the upload type.
 */
package solderel.topya.Model;

import java.io.Serializable;

import solderel.topya.utils.UploadType;

public class UploadTokenModel implements Serializable{
    public String token;
    public String uploadEndpoint;
    public String completeEndpoint;
    public UploadType uploadType;
}
