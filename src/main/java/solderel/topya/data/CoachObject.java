package solderel.topya.data;

import java.io.Serializable;

/**
 * A virtual coach: its href, name and avatar.
 */
public class CoachObject implements Serializable {
    public String href;
    public String name;
    public String avatarURL;
}
