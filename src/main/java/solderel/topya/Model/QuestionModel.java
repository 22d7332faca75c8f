/*
 * Serializable wrapper around a list of QuestionData items.
 */
package solderel.topya.Model;

import java.io.Serializable;
import java.util.ArrayList;

import solderel.topya.data.QuestionData;

public class QuestionModel implements Serializable{
      public ArrayList<QuestionData>items;
}
