/*
 * Holds a token response (access and refresh tokens, lifetime in seconds, error fields) and
 * decides when it has expired. The expiry instant is fixed and saved through PreferencesManager
 * the first time isExpired runs.
 */
package solderel.topya.Model;

import android.app.Activity;
import android.util.Log;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import solderel.topya.managers.PreferencesManager;

public class Token implements Serializable {
    public String error;
    public String error_description;
    public String access_token;
    public String refresh_token;
    public String expires_in = "0";
    public long timestamp = 0;


    /**
     * Treats timestamp as the expiry instant in milliseconds. When timestamp is 0 it is set to now
     * plus expires_in seconds, so "3600" gives now + 3,600,000 ms, and the token is stored so
     * later calls reuse that instant. Returns true once the current time is no longer before it. A
     * non-numeric expires_in makes parseInt throw NumberFormatException.
     */
    public boolean isExpired(Activity activity) {
        DateFormat df = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss 'GMT'");
        Date date;
        if (timestamp != 0) {
            date = new Date(timestamp);
        } else {
            // The 1000L literal makes the multiplication long, so a large expires_in cannot
            // overflow int.
            date = new Date(System.currentTimeMillis() + Integer.parseInt(expires_in) * 1000L);
            timestamp = date.getTime();
            PreferencesManager.getInstance(activity).addToken(this);
        }
        Date cdate = new Date(System.currentTimeMillis());
        // Whole days between expiry and now, used only by the log lines below.
        long varsta = (Math.abs(date.getTime() - cdate.getTime())) / (24 * 60 * 60 * 1000);

        Log.d("Datee without format: ", "" + date );
        Log.d("Datee ExpireDate is: ", "" + df.format(date));
        Log.d("Datee CurrentDate  is: ", "" + df.format(cdate));
        Log.d("Datee DaysDiffere is ", "" + varsta);
        Log.d("Datee timestamp ", "" + timestamp);
        return cdate.before(date) ? false : true;
    }
}
