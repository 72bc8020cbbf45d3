/*
 * Part of the backend stand-in (see BackendServer): the offline form submissions and reading back
 * what was uploaded. A page's form that the app replays later (OfflineFetchManager) is kept for the
 * signed-in user and counted; uploads (daily records, logs) can be read back by kind.
 */
package server;

import static server.AuthRoutes.withUser;
import static server.BackendServer.route;
import static server.Store.of;
import static server.Store.ok;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class UploadRoutes {

    private UploadRoutes() {
    }

    static void register() {
        route("ejs/offline/submit", c -> withUser(c, u -> {
            JsonObject record = c.body.deepCopy();
            record.addProperty("kind", "offline");
            record.addProperty("contenttype", c.headers.get("content-type"));
            record.addProperty("uploader", u.guid);
            record.addProperty("receivedat", Store.time(Store.now()));
            Store.UPLOADS.add(record);
            long mine = Store.UPLOADS.stream().filter(r -> "offline".equals(r.has("kind") ? r.get("kind").getAsString() : null)
                    && u.guid.equals(r.has("uploader") ? r.get("uploader").getAsString() : null)).count();
            return ok(of("count", mine));
        }));
    }

    /** The records stored by the upload routes of one kind ("offline", "errorlog", ...), oldest first. */
    public static synchronized List<JsonObject> uploads(String kind) {
        List<JsonObject> list = new ArrayList<>();
        synchronized (Store.class) {
            for (JsonObject r : Store.UPLOADS) {
                if (r.has("kind") && kind.equals(r.get("kind").getAsString())) list.add(r.deepCopy());
            }
        }
        return list;
    }

    /** The text of a file that an upload stored (its record's "file:<part>" id). */
    public static String uploadedText(String fileId) {
        synchronized (Store.class) {
            byte[] data = Store.FILES.get(fileId);
            return data == null ? null : new String(data, StandardCharsets.UTF_8);
        }
    }
}
