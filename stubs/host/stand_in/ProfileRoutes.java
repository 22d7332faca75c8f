// Part of the stand-in for the app's REST backend: user profiles, avatars, user lookups and lists (group B), and the request helpers of groups A-T.
package stand_in;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Users and players, and the helpers the other groups share. */
final class ProfileRoutes {
    private ProfileRoutes() {
    }

    /** Page size of paged lists that name no "top". */
    static final int PAGE = 10;

    static void register(Backend b) {
        b.route("PUT", "v2/Users/{id}/Player/Profile", c -> updateProfile(c));

        // Raw image bytes; each upload gets a new file name (the client caches images by name).
        b.route("POST", "v2/Users/{id}/Avatar", c -> {
            Data.User caller = c.me(), u = c.user("id");
            if (u != caller && !c.store.kids(caller).contains(u)) return Reply.message(403, "You may only change your own picture.");
            if (c.body().length == 0) return Reply.message(400, "No image was sent.");
            String type = String.valueOf(c.header("Content-Type")).toLowerCase();
            String name = "avatar-" + u.id + "-" + Store.randomText().substring(0, 8) + (type.contains("png") ? ".png" : ".jpg");
            c.store.media.put(name, c.body());
            u.avatarUrl = "{base}img/" + name;
            return Reply.json(200, Render.obj("href", Render.userHref(u), "avatarURL", u.avatarUrl));
        });

        // A user href (e.g. a player's sponsor) read directly.
        b.route("GET", "v2/Users/{id}", c -> {
            Data.User caller = c.me();
            return Reply.json(200, Render.userDetail(c.store, c.user("id"), caller));
        });

        // Active users of a role, optionally of one organization (the coaches a coach may add to a team).
        b.route("GET", "v2/Users", c -> {
            c.me();
            String role = blankToNull(c.query("filter.Role")), org = blankToNull(c.query("filter.OrganizationHref"));
            String name = blankToNull(c.query("filter.name.contains"));
            List<Data.User> found = new ArrayList<Data.User>();
            for (Data.User u : c.store.users) {
                if (!"Active".equals(u.status) || role != null && !u.hasRole(role)) continue;
                if (org != null && (u.organization == null || !u.organization.equals(hrefId(org)))) continue;
                if (name != null && !contains(u.firstName + " " + u.lastName + " " + u.username, name)) continue;
                found.add(u);
            }
            found.sort(Comparator.comparing((Data.User u) -> String.valueOf(u.lastName).toLowerCase())
                    .thenComparing(u -> String.valueOf(u.firstName).toLowerCase()));
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (Data.User u : found) items.add(Render.userSummary(c.store, u));
            return Reply.json(200, page(c, items));
        });
    }

    /** PUT v2/Users/{id}/(Player|Coach|Sponsor)/Profile: the caller edits his own profile. */
    static Reply updateProfile(Call c) {
        Data.User caller = c.me(), u = c.user("id");
        if (u != caller) return Reply.message(403, "You may only edit your own profile.");
        applyProfile(c.store, u, body(c));
        return Reply.json(200, Render.userSummary(c.store, u));
    }

    /**
     * Applies a PlayerUpdateModel (or PlayerRegisterCreate) to a user: only the fields present. Profile
     * screens send EmailAddress/NewPassword, kid screens Email/Password; the always-present booleans
     * are left to the callers that mean them.
     */
    static void applyProfile(Store s, Data.User u, JsonObject b) {
        // Everything is checked before anything changes, so a 400 leaves the user as he was.
        String first = str(b, "FirstName"), last = str(b, "LastName"), username = str(b, "Username");
        if (first != null) first = required(first, "The first name is required.");
        if (last != null) last = required(last, "The last name is required.");
        if (username != null) username = checkUsername(s, username, u);
        String email = str(b, "EmailAddress") != null ? str(b, "EmailAddress") : str(b, "Email");
        if (email != null) email = email.trim().isEmpty() ? "" : checkEmail(s, email, u);
        String password = str(b, "NewPassword") != null ? str(b, "NewPassword") : str(b, "Password");
        if (password != null && !password.isEmpty()) checkPassword(password);
        String country = blankToNull(str(b, "CountryCode"));
        if (country != null && s.country(country) == null) throw Reply.fail(400, "Unknown country code " + country + ".");
        String gender = str(b, "Gender");
        if (gender != null) gender = checkGender(gender);
        String born = str(b, "DateOfBirth");
        if (born != null) born = date(born);
        String coach = blankToNull(str(b, "VirtualCoachHref"));
        if (coach != null && s.virtualCoach(hrefId(coach)) == null) throw Reply.fail(400, "Unknown virtual coach.");
        JsonElement orgs = field(b, "Organizations");
        JsonElement org = orgs != null && orgs.isJsonArray() && orgs.getAsJsonArray().size() > 0 ? orgs.getAsJsonArray().get(0) : null;
        String orgHref = org != null && org.isJsonObject() ? blankToNull(str(org.getAsJsonObject(), "href")) : null;
        if (orgHref != null && s.organization(hrefId(orgHref)) == null) throw Reply.fail(400, "Unknown organization " + orgHref + ".");

        if (first != null) u.firstName = first;
        if (last != null) u.lastName = last;
        if (username != null) u.username = username;
        if (email != null) u.email = email.isEmpty() ? null : email;
        if (password != null && !password.isEmpty()) u.password = password;
        if (country != null) u.country = s.country(country).code;
        if (gender != null) u.gender = gender;
        if (born != null) u.dateOfBirth = born;
        if (coach != null) u.virtualCoach = hrefId(coach);
        Data.Organization o = OrganizationRoutes.resolve(s, org, u.country);
        if (o != null) u.organization = o.id;
    }

    // ---- request helpers ------------------------------------------------------------------------

    /** The JSON object body (an empty one when there is no body); 400 when it is something else. */
    static JsonObject body(Call c) {
        if (c.body().length == 0) return new JsonObject();
        JsonElement e;
        try {
            e = c.json();
        } catch (RuntimeException ex) {
            throw Reply.fail(400, "The request body is not valid JSON.");
        }
        if (e == null || e.isJsonNull()) return new JsonObject();
        if (!e.isJsonObject()) throw Reply.fail(400, "A JSON object was expected.");
        return e.getAsJsonObject();
    }

    /** The JSON array body (empty when there is no body); 400 when it is something else. */
    static JsonArray arrayBody(Call c) {
        if (c.body().length == 0) return new JsonArray();
        JsonElement e;
        try {
            e = c.json();
        } catch (RuntimeException ex) {
            throw Reply.fail(400, "The request body is not valid JSON.");
        }
        if (e == null || e.isJsonNull()) return new JsonArray();
        if (!e.isJsonArray()) throw Reply.fail(400, "A JSON array was expected.");
        return e.getAsJsonArray();
    }

    /** A member of a JSON object, the key matched case-insensitively; null when absent or JSON null. */
    static JsonElement field(JsonObject o, String key) {
        if (o == null) return null;
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (e.getKey().equalsIgnoreCase(key)) return e.getValue() == null || e.getValue().isJsonNull() ? null : e.getValue();
        return null;
    }

    /** A string member (numbers and booleans as their text), or null. */
    static String str(JsonObject o, String key) {
        JsonElement e = field(o, key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static Boolean bool(JsonObject o, String key) {
        JsonElement e = field(o, key);
        return e == null || !e.isJsonPrimitive() ? null : Boolean.valueOf(e.getAsString());
    }

    static String blankToNull(String s) {
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }

    static boolean contains(String text, String part) {
        return text != null && text.toLowerCase().contains(part.toLowerCase());
    }

    /** The id at the end of an href ("v2/Users/12" gives 12), or null. */
    static Integer hrefId(String href) {
        if (href == null) return null;
        String[] parts = href.replaceAll("/+$", "").split("/");
        try {
            return Integer.valueOf(parts[parts.length - 1]);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static int intParam(Call c, String name) {
        try {
            return Integer.parseInt(c.param(name));
        } catch (NumberFormatException e) {
            throw Reply.fail(404, "No resource has the id " + c.param(name) + ".");
        }
    }

    /**
     * One page of a list as every list model has it: {count, items, page: {nextHref, count}}. The page
     * size is the query's "top" or {@link #PAGE}; nextHref repeats the request with the next "page".
     * Values go into nextHref undecoded: the client sends the href as one encoded segment and the
     * server decodes it once.
     */
    static JsonObject page(Call c, List<? extends JsonElement> all) {
        int size = PAGE, number = 1;
        try {
            if (c.query("top") != null) size = Math.max(1, Integer.parseInt(c.query("top")));
        } catch (NumberFormatException ignored) {
        }
        try {
            if (c.query("page") != null) number = Math.max(1, Integer.parseInt(c.query("page")));
        } catch (NumberFormatException ignored) {
        }
        int from = Math.min(all.size(), (number - 1) * size), to = Math.min(all.size(), from + size);
        String next = null;
        if (to < all.size()) {
            StringBuilder href = new StringBuilder(c.path).append('?');
            for (Map.Entry<String, String> q : c.queryMap().entrySet())
                if (!q.getKey().equalsIgnoreCase("page")) href.append(q.getKey()).append('=').append(q.getValue()).append('&');
            next = href.append("page=").append(number + 1).toString();
        }
        List<JsonElement> items = new ArrayList<JsonElement>(all.subList(from, to));
        return Render.obj("count", all.size(), "items", Render.arr(items), "page", Render.obj("nextHref", next, "count", items.size()));
    }

    // ---- validation -----------------------------------------------------------------------------

    static String required(String value, String message) {
        if (value == null || value.trim().isEmpty()) throw Reply.fail(400, message);
        return value.trim();
    }

    /** A free username (also not someone's e-mail address), trimmed; "except" may keep his own. */
    static String checkUsername(Store s, String username, Data.User except) {
        String name = required(username, "The username is required.");
        if (name.matches(".*\\s.*")) throw Reply.fail(400, "The username may not contain spaces.");
        for (Data.User u : s.users)
            if (u != except && (name.equalsIgnoreCase(u.username) || name.equalsIgnoreCase(u.email)))
                throw Reply.fail(400, "The username " + name + " is already taken.");
        return name;
    }

    /** A well-formed e-mail address that no other user has (only the form when the store is null). */
    static String checkEmail(Store s, String email, Data.User except) {
        String e = email.trim();
        if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw Reply.fail(400, "The e-mail address " + e + " is not valid.");
        if (s != null)
            for (Data.User u : s.users)
                if (u != except && (e.equalsIgnoreCase(u.email) || e.equalsIgnoreCase(u.username)))
                    throw Reply.fail(400, "The e-mail address " + e + " is already in use.");
        return e;
    }

    static String checkPassword(String password) {
        if (password == null || password.length() < 6) throw Reply.fail(400, "The password must be at least 6 characters long.");
        return password;
    }

    static String checkGender(String gender) {
        for (String g : new String[]{"Boy", "Girl", "CoEd"}) if (g.equalsIgnoreCase(gender.trim())) return g;
        throw Reply.fail(400, "Unknown gender " + gender + ".");
    }

    private static final Pattern ISO = Pattern.compile("^(\\d{4})-(\\d{1,2})-(\\d{1,2})");
    private static final Pattern US = Pattern.compile("([A-Za-z]{3})[A-Za-z]*\\.?\\s+(\\d{1,2}),?\\s+(\\d{4})");
    private static final String MONTHS = "janfebmaraprmayjunjulaugsepoctnovdec";

    /**
     * The day of a date as the client sends it: Gson's default "Mar 1, 2005 12:00:00 AM" (newer
     * runtimes put a comma after the year and a narrow space before AM) or ISO-8601. Gives "yyyy-MM-dd".
     */
    static String date(String text) {
        String t = text.replace('\u202f', ' ').replace('\u00a0', ' ').trim();
        try {
            Matcher iso = ISO.matcher(t);
            if (iso.find())
                return LocalDate.of(Integer.parseInt(iso.group(1)), Integer.parseInt(iso.group(2)), Integer.parseInt(iso.group(3))).toString();
            Matcher us = US.matcher(t);
            int month = us.find() ? MONTHS.indexOf(us.group(1).toLowerCase()) : -1;
            if (month >= 0 && month % 3 == 0)
                return LocalDate.of(Integer.parseInt(us.group(3)), month / 3 + 1, Integer.parseInt(us.group(2))).toString();
        } catch (RuntimeException ignored) {
        }
        throw Reply.fail(400, "The date " + text + " is not valid.");
    }
}
