/*
 * Pairs a created challenge with the home team's upload token in one serializable object.
 */
package solderel.topya.Model;

import java.io.Serializable;

public class ChallengeCreateModel implements Serializable {

    public ChallengeClass challenge;
    public UploadTokenModel homeTeamUploadToken;

}
