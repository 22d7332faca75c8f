/*
 * One selectable option with its value, display label, link and selected flag.
 */
package solderel.topya.Model;

import java.io.Serializable;

public class ChoiceData implements Serializable {

  public String href;
  public String value;
  public String label;
  public  boolean selected;

}
