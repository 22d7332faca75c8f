// Part of the stand-in for the app's REST backend: one request as the handlers see it (parameters, query, form, body, caller).
package stand_in;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/** A normalised request: path parameters, query and form fields (keys case-insensitive), body and bearer token. */
public final class Call {
    public final Store store;
    public final String method;
    public final String path;
    public final String base;
    private final Map<String, String> params;
    private final Map<String, String> query;
    private final Map<String, String> form;
    private final Headers headers;
    private final byte[] body;

    Call(Store store, String method, String path, Map<String, String> params, Map<String, String> query,
         Map<String, String> form, Headers headers, byte[] body, String base) {
        this.store = store;
        this.method = method;
        this.path = path;
        this.params = params;
        this.query = query;
        this.form = form;
        this.headers = headers;
        this.body = body;
        this.base = base;
    }

    public String param(String name) {
        return params.get(name);
    }

    /** Query value (from the real query string or from one recovered out of an encoded href), or null. */
    public String query(String key) {
        return query.get(key);
    }

    public Map<String, String> queryMap() {
        return query;
    }

    /** Form field of an application/x-www-form-urlencoded body, or null. */
    public String form(String key) {
        return form.get(key);
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    public byte[] body() {
        return body;
    }

    public JsonElement json() {
        return new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
    }

    /** The live token named by "Authorization: Bearer ...", or null. */
    public Data.Token token() {
        String auth = header("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        return store.token(auth.substring(7).trim());
    }

    /** The user of the bearer token; anonymous or missing tokens answer 401. */
    public Data.User me() {
        Data.Token token = token();
        Data.User user = token == null || token.user == null ? null : store.user(token.user);
        if (user == null) throw Reply.fail(401, "Authorization has been denied for this request.");
        return user;
    }

    /** The user named by a path parameter: "Me" is the caller, else an id (404 if unknown). Needs a user token. */
    public Data.User user(String param) {
        Data.User caller = me();
        String value = param(param);
        if ("Me".equalsIgnoreCase(value)) return caller;
        Data.User user = null;
        try {
            user = store.user(Integer.parseInt(value));
        } catch (NumberFormatException ignored) {
        }
        if (user == null) throw Reply.fail(404, "User not found.");
        return user;
    }
}
