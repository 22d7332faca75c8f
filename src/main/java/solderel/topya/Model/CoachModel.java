/*
 * Serializable list of coach entries together with their total count.
 */
package solderel.topya.Model;

import java.io.Serializable;
import java.util.ArrayList;

import solderel.topya.data.CoachObject;

public class CoachModel implements Serializable{

 public int count;
 public ArrayList<CoachObject> items;

}
