/*
 * Groups a coach's organizations and teams collections in one object.
 */
package solderel.topya.Model;

import solderel.topya.data.Organizations;
import solderel.topya.data.Teams;

public class Coach {

    public Organizations organizations;
    public Teams teams;

}
