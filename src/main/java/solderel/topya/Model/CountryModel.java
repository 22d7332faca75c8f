/*
 * One page of countries; items starts as an empty list, so it is non-null until replaced.
 */
package solderel.topya.Model;

import java.io.Serializable;
import java.util.ArrayList;

import solderel.topya.data.NextPageObject;

public class CountryModel implements Serializable{
   public int count;
  public ArrayList<CountryData> items = new ArrayList<CountryData>();
    public NextPageObject page;
}
