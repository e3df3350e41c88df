/*
 * Answers form POSTs by reading the fields with BackendServer.readForm, refusing any request whose
 * application field is not "1", then choosing a branch by the query field. Each branch builds its
 * JSON by string concatenation, passes text values through BackendServer.quote, and sends the
 * result with BackendServer.sendJson. All data comes through the shared BackendServer: the
 * discount type, the order store, and cards.properties and geozones.csv from its data directory.
 * An IOException, RuntimeException or InterruptedException, such as one from a malformed
 * geozones.csv line, is printed and answered with HTTP 500 and a success "0" body holding the
 * exception text.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the query script of the delivery company's server (GetRequestURLValue, /request).
 * It takes form POSTs with application=1 and a query, and answers JSON with the keys the app's
 * AsyncTasks read; "success" and the other values read with getString are JSON strings:
 * <ul>
 * <li>query=discount_type: {"success":"1","error":"","discount_type":"outsum" or "card"}
 * (MainAsyncTask).</li>
 * <li>query=bonuses, phone: {"success":"1","error":"","count":"N","bonuses":[{"bonus_id":"1",
 * "counter":3}, ...]} with every bonus of bonuses.xml, or {"success":"0","error":...} for an unknown
 * phone (MainAsyncTask, BonusLoaderAsyncTask).</li>
 * <li>query=discount, phone: {"success":"1","error":"","discount":"10","card_number":...,
 * "card_url":...} from cards.properties, or success 0 (MainAsyncTask, DiscountLoader).</li>
 * <li>query=update_bonus: applies the orders received over FTP since the last call (OrderStore)
 * and answers {"success":"1","error":"","count":"N"}, N orders (RetrieveFeedTask reads no
 * answer).</li>
 * <li>query=geo_zones: {"success":"1","error":"","points":[{"id":1,"point":{"lat":..,"lon":..,
 * "radius":"150"},"product_id":"101","action_id":"","name":..,"text":..}, ...]} from
 * geozones.csv (GeoZonesRequest, ServiceFirstStartAppAddGeo).</li>
 * </ul>
 */
class RequestHandler implements HttpHandler {

    private final BackendServer mServer;

    RequestHandler(BackendServer server) {
        mServer = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> form = BackendServer.readForm(exchange);
            String query = form.get("query");
            if (!"1".equals(form.get("application"))) {
                BackendServer.sendJson(exchange, failure("unknown application"));
            } else if ("discount_type".equals(query)) {
                BackendServer.sendJson(exchange, "{\"success\":\"1\",\"error\":\"\",\"discount_type\":"
                        + BackendServer.quote(mServer.getDiscountType()) + "}");
            } else if ("bonuses".equals(query)) {
                BackendServer.sendJson(exchange, bonuses(form.get("phone")));
            } else if ("discount".equals(query)) {
                BackendServer.sendJson(exchange, discount(form.get("phone")));
            } else if ("update_bonus".equals(query)) {
                int applied = mServer.getOrderStore().applyReceivedOrders();
                BackendServer.sendJson(exchange, "{\"success\":\"1\",\"error\":\"\",\"count\":\"" + applied + "\"}");
            } else if ("geo_zones".equals(query)) {
                BackendServer.sendJson(exchange, geoZones());
            } else {
                BackendServer.sendJson(exchange, failure("unknown query"));
            }
        } catch (IOException | RuntimeException | InterruptedException e) {
            e.printStackTrace();
            byte[] body = failure(String.valueOf(e)).getBytes(StandardCharsets.UTF_8);
            BackendServer.send(exchange, 500, "application/json; charset=utf-8", body);
        }
    }

    private static String failure(String error) {
        return "{\"success\":\"0\",\"error\":" + BackendServer.quote(error) + "}";
    }

    private String bonuses(String phone) throws IOException {
        Map<String, Integer> counters = mServer.getOrderStore().getCounters(phone);
        if (counters == null) {
            return failure("unknown phone");
        }
        StringBuilder array = new StringBuilder("[");
        for (Map.Entry<String, Integer> counter : counters.entrySet()) {
            if (array.length() > 1) {
                array.append(',');
            }
            array.append("{\"bonus_id\":").append(BackendServer.quote(counter.getKey()))
                    .append(",\"counter\":").append(counter.getValue()).append('}');
        }
        array.append(']');
        return "{\"success\":\"1\",\"error\":\"\",\"count\":\"" + counters.size() + "\",\"bonuses\":" + array + "}";
    }

    /**
     * The card of cards.properties whose phone is this one, by digits.
     */
    private String discount(String phone) throws IOException {
        String digits = BackendServer.normalisePhone(phone);
        Properties cards = mServer.loadProperties("cards.properties");
        for (String key : cards.stringPropertyNames()) {
            if (key.endsWith(".discount") && !digits.isEmpty()
                    && BackendServer.normalisePhone(key.substring(0, key.length() - ".discount".length())).equals(digits)) {
                String prefix = key.substring(0, key.length() - ".discount".length());
                return "{\"success\":\"1\",\"error\":\"\""
                        + ",\"discount\":" + BackendServer.quote(cards.getProperty(key).trim())
                        + ",\"card_number\":" + BackendServer.quote(cards.getProperty(prefix + ".card_number", "").trim())
                        + ",\"card_url\":" + BackendServer.quote(cards.getProperty(prefix + ".card_url", "").trim()) + "}";
            }
        }
        return failure("no discount card for this phone");
    }

    /**
     * geozones.csv: id;lat;lon;radius;product_id;action_id;name;text, # starts a comment line.
     */
    private String geoZones() throws IOException {
        StringBuilder points = new StringBuilder("[");
        File file = new File(mServer.getDataDir(), "geozones.csv");
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            String[] f = line.split(";", -1);
            if (f.length < 8) {
                throw new IOException("geozones.csv: 8 fields needed in: " + line);
            }
            if (points.length() > 1) {
                points.append(',');
            }
            points.append("{\"id\":").append(Integer.parseInt(f[0].trim()))
                    .append(",\"point\":{\"lat\":").append(Double.parseDouble(f[1].trim()))
                    .append(",\"lon\":").append(Double.parseDouble(f[2].trim()))
                    .append(",\"radius\":").append(BackendServer.quote(f[3].trim())).append('}')
                    .append(",\"product_id\":").append(BackendServer.quote(f[4].trim()))
                    .append(",\"action_id\":").append(BackendServer.quote(f[5].trim()))
                    .append(",\"name\":").append(BackendServer.quote(f[6].trim()))
                    .append(",\"text\":").append(BackendServer.quote(f[7].trim())).append('}');
        }
        points.append(']');
        return "{\"success\":\"1\",\"error\":\"\",\"points\":" + points + "}";
    }
}
