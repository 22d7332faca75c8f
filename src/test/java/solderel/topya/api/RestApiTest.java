/*
 * Checks that RestApi swaps an expired stored token for a new one before an authenticated call,
 * and keeps a fresh token as it is. Each test gets a token from the backend, stores it through
 * PreferencesManager, calls getUserDetail, and then compares the stored access token with the
 * original.
 */
package solderel.topya.api;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import retrofit2.Response;

import solderel.topya.AppTest;
import solderel.topya.Model.Token;
import solderel.topya.Model.User;
import solderel.topya.managers.PreferencesManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class RestApiTest extends AppTest {
    private Activity activity;
    private RestApi api;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        api = new RestApi(activity);
    }

    @Test
    public void expiredTokenIsRefreshedBeforeTheCall() throws Exception {
        Token token = api.getToken("player1", "player1pass").execute().body();
        // A timestamp one second in the past; the assertions below expect this token to be
        // replaced in preferences by the time getUserDetail returns.
        token.timestamp = System.currentTimeMillis() - 1000;
        PreferencesManager.getInstance(activity).addToken(token);

        Response<User> res = api.getUserDetail().execute();

        assertEquals(200, res.code());
        assertEquals("player1", res.body().username);
        Token stored = PreferencesManager.getInstance(activity).getToken();
        // A different stored access token shows a refresh took place, while the 200 response shows
        // the call still succeeded.
        assertNotEquals(token.access_token, stored.access_token);
    }

    @Test
    public void freshTokenIsUsedAsItIs() throws Exception {
        Token token = api.getToken("parent1", "parent1pass").execute().body();
        PreferencesManager.getInstance(activity).addToken(token);

        assertEquals("parent1", api.getUserDetail().execute().body().username);
        // The same access token afterwards shows no refresh took place.
        assertEquals(token.access_token, PreferencesManager.getInstance(activity).getToken().access_token);
    }
}
