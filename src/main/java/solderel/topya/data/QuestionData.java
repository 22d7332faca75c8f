package solderel.topya.data;

import java.io.Serializable;
import java.util.ArrayList;

import solderel.topya.Model.ChoiceData;

/**
 * Quiz question made of its type string, its stem text and its list of choices.
 */
public class QuestionData implements Serializable {
	public String questionType;
	public ArrayList<ChoiceData> choices;
	public String stem;
}
