/*
 * Names a club by name and href, with type starting at 1 unless set.
 */
package solderel.topya.Model;

import java.io.Serializable;

public class ClubModel implements Serializable {

 public String name;
 public String href;
 public int type = 1;

}
