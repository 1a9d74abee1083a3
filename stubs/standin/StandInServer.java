// Stand-in for the ad server, video hosting, beacon and mediation endpoints (placement settings and
// event tracking) that the SDK calls: one in-process HTTPS server (JDK only) on 127.0.0.1:443 with
// stubs/server.jks. stubs/hosts maps every host name to 127.0.0.1. It answers from the request and
// from what addZone / addPlacement give it, records every request and prints one line per request.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String BEACON = "https://beacon.vendor.example/";
    private static final Pattern ZONE_ID = Pattern.compile("\"zone_id\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Pattern IMP_IDS = Pattern.compile("\"impids\"\\s*:\\s*\\[([^\\]]*)\\]");
    private static final Pattern STRING = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");
    // A minimal MP4: an "ftyp" box (isom, with isom and mp41 brands) and an empty "mdat" box.
    private static final byte[] VIDEO = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1', 0, 0, 0, 8, 'm', 'd', 'a', 't'};
    private static final String END_CARD = "<html><body><p>end card</p></body></html>";
    private static final String DETAIL = "<html><body><p>detail</p></body></html>";

    private static final Map<String, Integer> zones = new ConcurrentHashMap<>();
    private static final Map<String, String> placements = new ConcurrentHashMap<>();
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private static final AtomicInteger impCounter = new AtomicInteger();
    private static HttpsServer server;

    /** Idempotent. The key store is the trust store that the JVM was given (stubs/server.jks). */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "stubs/server.jks"))) {
                keyStore.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-server");
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/", StandInServer::handle);
            server.start();
        } catch (Exception e) {
            throw new RuntimeException("stand-in server did not start", e);
        }
    }

    /** posId is the SugarPosId ordinal (REWARD=1, INTERSTITIAL=2, BILL_BOARD=3, FEED=4). */
    public static void addZone(String zoneId, int posId) {
        zones.put(zoneId, posId);
    }

    public static void addPlacement(String appId, int adType, String networkAppId, String zoneId, String allZoneIds, int noFillIntervalSeconds) {
        StringBuilder events = new StringBuilder();
        for (String type : new String[]{"start", "load", "ready", "nofill", "queue_filled", "error"}) {
            events.append(events.length() == 0 ? "" : ",").append("{\"type\":").append(q(type))
                    .append(",\"url\":").append(q("https://event.mediation.example/" + type))
                    .append(",\"interval\":").append(type.equals("nofill") ? noFillIntervalSeconds : 0).append("}");
        }
        placements.put(appId, "{\"app_id\":" + q(appId) + ",\"ad_type\":" + adType + ",\"events\":[" + events
                + "],\"adnetworks\":[{\"adnetwork_key\":\"6000\",\"params\":{\"app_id\":" + q(networkAppId)
                + ",\"zone_id\":" + q(zoneId) + ",\"all_zone_ids\":" + q(allZoneIds) + "}}]}");
    }

    /** Lines "<METHOD> <host><path>[?<query>][ <body>]" in arrival order. */
    public static List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Forgets the recorded requests (zones and placements stay). */
    public static void clear() {
        requests.clear();
    }

    private static void handle(HttpExchange exchange) {
        try {
            String method = exchange.getRequestMethod();
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String target = host + path + (query == null ? "" : "?" + query);
            requests.add(method + " " + target + (body.isEmpty() ? "" : " " + body));
            System.out.println("[server] " + method + " https://" + target + (body.isEmpty() ? "" : " " + (body.length() > 200 ? body.substring(0, 200) + "..." : body)));

            if ((host.equals("adreq.vendor.example") || host.equals("stg-adreq.vendor.example")) && method.equals("POST") && path.equals("/load_ad")) {
                String trimmed = body.trim();
                Matcher m = ZONE_ID.matcher(trimmed);
                String zoneId = m.find() ? m.group(1).replace("\\/", "/") : null;
                if (!trimmed.startsWith("{") || !trimmed.endsWith("}")) {
                    send(exchange, 400, "application/json", "{\"message\":\"bad request\"}");
                } else if (zoneId == null || !zones.containsKey(zoneId)) {
                    send(exchange, 404, "application/json", "{\"message\":" + q("unknown zone " + zoneId) + "}");
                } else {
                    // The impids the zone holds are played again in their order; a new ad only when it holds none.
                    List<String> playOrder = new ArrayList<>();
                    Matcher held = IMP_IDS.matcher(trimmed);
                    for (Matcher id = STRING.matcher(held.find() ? held.group(1) : ""); id.find(); ) {
                        playOrder.add(id.group());
                    }
                    String ads = "";
                    if (playOrder.isEmpty()) {
                        String impId = zoneId + "-" + impCounter.incrementAndGet();
                        ads = ad(zoneId, impId);
                        playOrder.add(q(impId));
                    }
                    send(exchange, 200, "application/json", "{\"message\":\"\",\"ads\":[" + ads + "],\"play_order\":" + playOrder + "}");
                }
            } else if (host.equals("video.vendor.example") && method.equals("GET") && path.endsWith(".mp4")) {
                send(exchange, 200, "video/mp4", VIDEO);
            } else if (host.equals("video.vendor.example") && method.equals("GET") && path.endsWith("/endcard.html")) {
                send(exchange, 200, "text/html", END_CARD);
            } else if (host.equals("video.vendor.example") && method.equals("GET") && path.endsWith("/detail.html")) {
                send(exchange, 200, "text/html", DETAIL);
            } else if (host.equals("beacon.vendor.example") && method.equals("GET")) {
                send(exchange, 200, "text/plain", new byte[0]);
            } else if (host.equals("settings.mediation.example") && method.equals("GET") && path.equals("/getinfo")
                    && placements.containsKey(param(query, "app_id"))) {
                send(exchange, 200, "application/json", placements.get(param(query, "app_id")));
            } else if (host.equals("event.mediation.example") && method.equals("POST")) {
                send(exchange, 200, "text/plain", new byte[0]);
            } else {
                send(exchange, 404, "application/json", "{\"message\":\"not found\"}");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private static String ad(String zoneId, String impId) {
        String imp = "?impid=" + impId;
        return "{\"impid\":" + q(impId)
                + ",\"iurl\":" + q("https://video.vendor.example/" + impId + ".mp4")
                + ",\"nurl\":" + q(BEACON + "dlstart_video" + imp)
                + ",\"ext\":{\"posid\":" + zones.get(zoneId)
                + ",\"video_size\":" + VIDEO.length
                + ",\"start_video\":" + q(BEACON + "start_video" + imp)
                + ",\"finish_video\":" + q(BEACON + "finish_video" + imp)
                + ",\"dlfinish_video\":" + q(BEACON + "dlfinish_video" + imp)
                + ",\"stop_video\":" + q(BEACON + "stop_video" + imp)
                + ",\"fail_video\":" + q(BEACON + "fail_video" + imp)
                + ",\"resume_video\":" + q(BEACON + "resume_video" + imp)
                + ",\"played_video\":" + q(BEACON + "played_video" + imp + "&point=__PLAYED_POINT__")
                + ",\"direction\":0"
                // btn_type 1 = TYPE1 and btn_pos 1 = RIGHT_BOTTOM; "after" in seconds; "to" 0 shows the end card.
                + ",\"skip\":{\"bc\":" + q(BEACON + "skip_video" + imp + "&sec=__EVENT_SEC__")
                + ",\"btn_type\":1,\"btn_pos\":1,\"after\":1,\"to\":0}"
                // btn_pos 1 = RIGHT_BOTTOM; an http(s) url opens in the ad's detail view.
                + ",\"hover\":{\"url\":\"https://video.vendor.example/detail.html\",\"btn_pos\":1}"
                + ",\"endcard\":{\"url\":\"https://video.vendor.example/endcard.html\"}"
                + ",\"played_points\":[{\"name\":\"1sec\",\"sec\":1},{\"name\":\"2sec\",\"sec\":2}]}}";
    }

    private static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name)) {
                return java.net.URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static String q(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws java.io.IOException {
        send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws java.io.IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }
}
