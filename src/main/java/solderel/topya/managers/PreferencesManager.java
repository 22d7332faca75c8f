/*
 * Stores session and lookup data in the "topya_player" SharedPreferences file. User, token and
 * country objects are saved as Gson JSON strings, and ages as a JSON array. Countries and ages are
 * sorted by priority comparators each time they are read. The first Context passed to getInstance
 * is kept for the life of the singleton. Each getter returns its default when its key is absent.
 */
package solderel.topya.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import solderel.topya.Model.CountryData;
import solderel.topya.Model.CountryModel;
import solderel.topya.Model.Token;
import solderel.topya.Model.User;

public class PreferencesManager {
	private static PreferencesManager instance;
	private SharedPreferences mPrefs;
	private Context c;
	
	/**
	 * Lazily creates one shared instance; later calls ignore their Context argument. The public
	 * constructor can still create separate instances over the same file.
	 */
	public static PreferencesManager getInstance (Context c) {
		if (instance == null) {
			instance = new PreferencesManager(c);
		}
		return instance;
	}
	
	public PreferencesManager (Context c) {

		this.c=c;
		mPrefs = c.getSharedPreferences("topya_player", 0);
	}
	

	//Add and get user
	public void addUser (User user) {
 	    Gson gson = new Gson();
	 	String mapString = gson.toJson(user);
        mPrefs.edit().putString("user", mapString).apply();
	}
	/**
	 * Reads back the JSON written by addUser; when the key is absent, Gson receives "".
	 */
	public User getUser () {
		Gson gson = new Gson();		
 	    return gson.fromJson(mPrefs.getString("user", ""), User.class);
	}
	/**
	 * Checks only that the key exists, not that its JSON can be parsed into a User.
	 */
	public boolean hasUser () {
		return mPrefs.contains("user");
	}	
	//Utility for listing prefs (internal debugging)
	public void listPrefs() {
		Map<String,?> keys = mPrefs.getAll();
		Log.d("prefs LISTING", mPrefs+" "+keys.size());
		for(Map.Entry<String,?> entry : keys.entrySet()){
		    String key = entry.getKey();
			// Credentials are masked so they never reach the log
			Object value = "userPassword".equals(key) || "token".equals(key) ? "***" : entry.getValue();
			Log.d("prefs",key+" : "+value.toString());
		}
	}
	/**
	 * Also clears the stored username and password, but leaves the token, role, locale and cached
	 * lists in place.
	 */
	public void removeUser () {
	    mPrefs.edit().remove("user").apply();
	    mPrefs.edit().remove("username").apply();
	    mPrefs.edit().remove("userPassword").apply();

	}
	//Add and get token
	public void addToken (Token token) {
 	    Gson gson = new Gson();
	 	String mapString = gson.toJson(token);
        mPrefs.edit().putString("token", mapString).apply();

	}
	
	public void setLocale(String locale) {
		mPrefs.edit().putString("locale", locale).apply();
	}
	
	public String getLocale() {
        return mPrefs.getString("locale", "en");
	}
	
	public void addCountries(CountryModel countryModel) {
 	    Gson gson = new Gson();
	 	String mapString = gson.toJson(countryModel);
        mPrefs.edit().putString("countries", mapString).apply();
	}
	public boolean hasCountruies() {
		return mPrefs.contains("countries");
	}
	// India, the United States and the United Kingdom come first, the rest alphabetically
	public static Comparator<CountryData> getIndiaUKAndUSAForward = new Comparator<CountryData>() {
		public int compare(CountryData s1, CountryData s2) {
			String countryName1 = s1.name;
			String countryName2 = s2.name;

			if (countryName2.equalsIgnoreCase("India") || countryName2.equalsIgnoreCase("United States") || countryName2.equalsIgnoreCase("United Kingdom")) {
				if (countryName1.equalsIgnoreCase("India") || countryName1.equalsIgnoreCase("United States") || countryName1.equalsIgnoreCase("United Kingdom")) {
					return countryName1.compareTo(countryName2);
				}
				return 1;
			} else {
				if (countryName1.equalsIgnoreCase("India") || countryName1.equalsIgnoreCase("United States") || countryName1.equalsIgnoreCase("United Kingdom")) {
					return -1;
				} else {
					//ascending order
					return countryName1.compareTo(countryName2);
				}
			}
		}
	};

	/**
	 * Sorts the decoded items on every read. A sort failure, such as a country with a null name,
	 * is printed, and the model is still returned.
	 */
	public CountryModel getCountries() {
		Gson gson = new Gson();		
 	    CountryModel countryModel = gson.fromJson(mPrefs.getString("countries", ""), CountryModel.class);
		if (countryModel != null && countryModel.items != null) {
			try {
				Collections.sort(countryModel.items, getIndiaUKAndUSAForward);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return countryModel;
	}	
	public void addAges(String[] ages) {
 	    Gson gson = new Gson();
	 	String mapString = gson.toJson(ages);
	    // Uses commit, which writes synchronously, unlike the other setters, which use apply.
	    mPrefs.edit().putString("ages", mapString).commit();
	}

	// "Multiple Age Groups" comes first, the rest alphabetically
	public static Comparator<String> getMultipleAgeForward = new Comparator<String>() {
		public int compare(String s1, String s2) {
			String countryName1 = s1;
			String countryName2 = s2;

			// "Multiple Age Groups" sorts before any other value, ignoring case. For example,
			// against "U10" the comparison returns -1.
			if (countryName2.equalsIgnoreCase("Multiple Age Groups")) {
				return 1;
			} else {
				if (countryName1.equalsIgnoreCase("Multiple Age Groups")) {
					return -1;
				} else {
					//ascending order
					return countryName1.compareTo(countryName2);
				}
			}
		}
	};

	/**
	 * Returns an empty array when nothing is stored, so callers never get null from an absent key.
	 */
	public String[] getAges() {
		String agesString = mPrefs.getString("ages","");
        String[] agesModel = new String[]{};
		if(!agesString.isEmpty()){
			Gson gson = new Gson();

			agesModel = gson.fromJson(mPrefs.getString("ages", ""), String[].class);
			try {
				Arrays.sort(agesModel, getMultipleAgeForward);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return agesModel;
	}
	public boolean hasToken () {
		return mPrefs.contains("token");
	}
	public Token getToken () {
		Gson gson = new Gson();		
 	    return gson.fromJson(mPrefs.getString("token", ""), Token.class);
	}
	public void removeToken () {
        mPrefs.edit().remove("token").apply();
	}

	public void setUsername (String username) {
        mPrefs.edit().putString("username", username).apply();
    }
    public String getUsername () {
        return mPrefs.getString("username", "");
    }
	public void setCoachSignup (boolean steps) {
		mPrefs.edit().putBoolean("coachSignup", steps).apply();
	}
	/**
	 * The quiz id is appended to the key, so each quiz keeps its own flag, which defaults to
	 * false.
	 */
	public void setQuizSeccondRetakeFail (String quizId,boolean QuizSeccondRetakeFail) {
		mPrefs.edit().putBoolean("QuizSeccondRetakeFail"+quizId, QuizSeccondRetakeFail).apply();
	}
	public boolean isQuizSeccondRetakeFail (String quiId) {
		return mPrefs.getBoolean("QuizSeccondRetakeFail"+quiId, false);
	}
	public boolean isCoachSignup () {
		return mPrefs.getBoolean("coachSignup", false);
	}
	public void setUserPassword (String username) {
        mPrefs.edit().putString("userPassword", username).apply();
    }
    public String getUserPassword () {
        return mPrefs.getString("userPassword", "");
    }
    public void setUserRole (String userRole) {
        mPrefs.edit().putString("userRole", userRole).apply();
    }
    /**
     * Returns "Player" until a role has been stored.
     */
    public String getUserRole () {
        return mPrefs.getString("userRole", "Player");
    }
}
