// Part of the stand-in for the app's REST backend: one HTTP answer (JSON, bytes or empty) and the error that carries one.
package stand_in;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/** An answer. JSON text may hold "{base}", replaced by the server's base URL when it is written. */
public final class Reply {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    public static final String JSON = "application/json; charset=utf-8";

    public final int status;
    public final String type;
    private final String text;
    private final byte[] data;

    private Reply(int status, String type, String text, byte[] data) {
        this.status = status;
        this.type = type;
        this.text = text;
        this.data = data;
    }

    /** A JsonElement, a map or a plain object, serialised with Gson (nulls left out). */
    public static Reply json(int status, Object value) {
        return new Reply(status, JSON, GSON.toJson(value), null);
    }

    /** The error body most callers read: {"message": text}. */
    public static Reply message(int status, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return json(status, o);
    }

    public static Reply bytes(int status, String type, byte[] data) {
        return new Reply(status, type, null, data);
    }

    /** Thrown from a handler to answer with {"message": text} at once. */
    public static Fail fail(int status, String text) {
        return new Fail(message(status, text));
    }

    byte[] bytes(String base) {
        if (text != null) return text.replace("{base}", base).getBytes(StandardCharsets.UTF_8);
        return data != null ? data : new byte[0];
    }

    public static final class Fail extends RuntimeException {
        public final Reply reply;

        public Fail(Reply reply) {
            super("HTTP " + reply.status, null, false, false);
            this.reply = reply;
        }
    }
}
