/*
 * Serializable pair of a skill's name and description.
 */
package solderel.topya.Model;

import java.io.Serializable;

public class SkillUpdate implements Serializable{
    public String description;
    public String name;
}
