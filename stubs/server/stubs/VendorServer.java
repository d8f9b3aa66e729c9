/*
 * Stand-in for the app vendor's server www.appvendor.example: answers the version check
 * (/update/app.json) from stubs/vendor.json and records feedback posts (/api/iphone_mail.php), answering an accepted
 * post with 200 and an empty body, a post without e-mail address or message with an error text.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VendorServer extends StubServers {

    private final List<Map<String, String>> feedback = new CopyOnWriteArrayList<Map<String, String>>();

    VendorServer() {
        super("www.appvendor.example", "stubs/vendor.json");
    }

    /** Accepted feedback posts, each with the fields emailaddress, subject and message. */
    public List<Map<String, String>> feedback() {
        return new ArrayList<Map<String, String>>(feedback);
    }

    /** Sets the offered version until the data file is read again. */
    public synchronized void setVersion(String version) {
        try {
            data().put("version", version);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected synchronized void clear() {
        feedback.clear();
        super.clear();
    }

    @Override
    protected void serve(HttpExchange exchange, String path, Map<String, String> params) throws Exception {
        if (path.equals("/update/app.json")) {
            JSONObject android = new JSONObject();
            synchronized (this) {
                JSONObject data = data();
                StringBuilder text = new StringBuilder("Elérhető az alkalmazás " + data.getString("version") + " verziója.");
                JSONArray changes = data.optJSONArray("changes");
                for (int i = 0; changes != null && i < changes.length(); i++) {
                    text.append("\n- ").append(changes.getString(i));
                }
                android.put("version", data.getString("version")).put("mandatory", data.optBoolean("mandatory"))
                        .put("link", data.getString("link")).put("text", text.toString());
            }
            send(exchange, 200, "application/json; charset=utf-8", new JSONObject().put("android", android).toString());
        } else if (path.equals("/api/iphone_mail.php") && "POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String missing = "";
            for (String field : new String[] {"emailaddress", "message"}) {
                if (!form.containsKey(field) || form.get(field).trim().isEmpty()) {
                    missing = "Hiányzó mező: " + field;
                }
            }
            if (missing.isEmpty()) {
                feedback.add(form);
            }
            send(exchange, 200, "text/plain; charset=utf-8", missing);
        } else {
            send(exchange, 404, "text/plain; charset=utf-8", "Az oldal nem található");
        }
    }
}
