/*
 * A single high five: the user who gave it and its date string, serializable so it can travel
 * inside Intents and Bundles.
 */
package solderel.topya.data;

import java.io.Serializable;

import solderel.topya.Model.User;

public class HighFiveData implements Serializable {
	public String date;
	public User user;
}
