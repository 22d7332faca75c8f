/*
 * One country entry with its flag image URL; flagName returns that URL's last path segment, and
 * toString returns the name.
 */
package solderel.topya.Model;

import java.io.Serializable;

public class CountryData implements Serializable {

  public String href;
  public String flagUrl;
  public String name;
    public String type;
    public String code;

    /**
     * Has no null check, so flagUrl must be set before this is called.
     */
    public  String flagName(){

      String[] imgNames = flagUrl.split("/");

      return imgNames[imgNames.length - 1];
    }

    @Override
    public String toString() {
        return name;
    }
}
