// Part of the stand-in for the app's REST backend: all of its state, built from seed.json and changed by the handlers.
package stand_in;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The whole in-memory state. The seed sections map onto the public lists by name; tokens, reset
 * requests and uploaded media exist only at run time. Handlers run one at a time (synchronized on
 * the store), so tests that read it while the server runs should synchronize on it too.
 */
public final class Store {
    public List<Data.Country> countries = new ArrayList<Data.Country>();
    public List<Data.Organization> organizations = new ArrayList<Data.Organization>();
    public List<Data.VirtualCoach> virtualCoaches = new ArrayList<Data.VirtualCoach>();
    public List<Data.User> users = new ArrayList<Data.User>();
    public List<Data.Team> teams = new ArrayList<Data.Team>();
    public List<Data.Fan> fans = new ArrayList<Data.Fan>();
    public List<Data.Path> paths = new ArrayList<Data.Path>();
    public List<Data.PlayerPath> playerPaths = new ArrayList<Data.PlayerPath>();
    public List<Data.PlayerSkill> playerSkills = new ArrayList<Data.PlayerSkill>();
    public List<Data.Product> products = new ArrayList<Data.Product>();
    public List<Data.Banner> banners = new ArrayList<Data.Banner>();
    public List<Data.VimeoVideo> vimeo = new ArrayList<Data.VimeoVideo>();
    public List<Data.Notification> notifications = new ArrayList<Data.Notification>();
    public List<Data.Purchase> purchases = new ArrayList<Data.Purchase>();
    /** the age groups a team may be given, in the order they are offered */
    public List<String> teamAges = new ArrayList<String>();
    public List<Data.Highlight> highlights = new ArrayList<Data.Highlight>();
    public List<Data.ChallengeTeam> challengeTeams = new ArrayList<Data.ChallengeTeam>();
    public List<Data.Challenge> challenges = new ArrayList<Data.Challenge>();
    public List<Data.Nomination> nominations = new ArrayList<Data.Nomination>();
    /** upload slots by token (v2/Content/{token}) */
    public transient Map<String, Data.Upload> uploads = new LinkedHashMap<String, Data.Upload>();

    public transient Map<String, Data.Token> tokens = new LinkedHashMap<String, Data.Token>();
    public transient List<Data.ForgotRequest> forgotRequests = new ArrayList<Data.ForgotRequest>();
    /** uploaded files by name, served under img/{name} before any generated placeholder */
    public transient Map<String, byte[]> media = new LinkedHashMap<String, byte[]>();

    private static final SecureRandom RANDOM = new SecureRandom();

    public static Store load(Path seed) throws IOException {
        return Reply.GSON.fromJson(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8), Store.class);
    }

    public Data.User user(int id) {
        for (Data.User u : users) if (u.id == id) return u;
        return null;
    }

    /** By username or e-mail address, case-insensitively. */
    public Data.User userByLogin(String login) {
        if (login == null) return null;
        for (Data.User u : users) if (login.trim().equalsIgnoreCase(u.username)) return u;
        for (Data.User u : users) if (u.email != null && login.trim().equalsIgnoreCase(u.email)) return u;
        return null;
    }

    public Data.Country country(String code) {
        for (Data.Country c : countries) if (c.code.equalsIgnoreCase(String.valueOf(code))) return c;
        return null;
    }

    public Data.Organization organization(Integer id) {
        if (id != null) for (Data.Organization o : organizations) if (o.id == id) return o;
        return null;
    }

    public Data.VirtualCoach virtualCoach(Integer id) {
        if (id != null) for (Data.VirtualCoach c : virtualCoaches) if (c.id == id) return c;
        return null;
    }

    public Data.Skill skill(int id) {
        for (Data.Path p : paths) for (Data.Skill s : p.skills) if (s.id == id) return s;
        return null;
    }

    public Data.VimeoVideo vimeoVideo(String id) {
        for (Data.VimeoVideo v : vimeo) if (v.id.equals(id)) return v;
        return null;
    }

    /** Players whose sponsor links name this user. */
    public List<Data.User> kids(Data.User sponsor) {
        List<Data.User> kids = new ArrayList<Data.User>();
        for (Data.User u : users)
            for (Data.SponsorLink l : u.sponsors)
                if (l.user != null && l.user == sponsor.id && !kids.contains(u)) kids.add(u);
        return kids;
    }

    public Data.Challenge challenge(int id) {
        for (Data.Challenge c : challenges) if (c.id == id) return c;
        return null;
    }

    public Data.ChallengeTeam challengeTeam(int id) {
        for (Data.ChallengeTeam t : challengeTeams) if (t.id == id) return t;
        return null;
    }

    public Data.Fan fan(int fan, int player) {
        for (Data.Fan f : fans) if (f.fan == fan && f.player == player) return f;
        return null;
    }

    public int nextId(List<?> records) {
        int max = 0;
        for (Object r : records) {
            try {
                max = Math.max(max, r.getClass().getField("id").getInt(r));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return max + 1;
    }

    public Data.Token issueToken(Integer user) {
        Data.Token t = new Data.Token();
        t.access = randomText();
        t.refresh = randomText();
        t.user = user;
        t.issued = System.currentTimeMillis();
        tokens.put(t.access, t);
        return t;
    }

    /** A token that has not been revoked, or null. */
    public Data.Token token(String access) {
        Data.Token t = tokens.get(access);
        return t == null || t.revoked ? null : t;
    }

    public Data.Token tokenByRefresh(String refresh) {
        if (refresh != null) for (Data.Token t : tokens.values()) if (!t.revoked && refresh.equals(t.refresh)) return t;
        return null;
    }

    public static String randomText() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }
}
