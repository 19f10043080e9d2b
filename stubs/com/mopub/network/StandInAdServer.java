/*
 * Stand-in for MoPub's ad server, which no longer exists; for tests only. An HTTP server on
 * 127.0.0.1 at a free port that answers what MoPub SDK 5.8.0 asks of its host with the ads its
 * caller holds by ad unit id, and records the requests it got. install() points MoPub's request
 * queue at it: MoPub's host is fixed, and the queue's constructors are package-private, hence the
 * package.
 */
package com.mopub.network;

import com.mopub.volley.toolbox.BasicNetwork;
import com.mopub.volley.toolbox.NoCache;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class StandInAdServer {
    private static final String MOPUB_HOST = "https://ads.mopub.com/";

    private final HttpServer server;
    private final Map<String, JSONObject> ads = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile boolean consentApplies;

    public StandInAdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The ad answered for this unit: MoPub's native content keys, such as title, iconimage, clk. */
    public void putAd(String adUnitId, JSONObject content) {
        ads.put(adUnitId, content);
    }

    public void setConsentApplies(boolean consentApplies) {
        this.consentApplies = consentApplies;
    }

    /** Each request got, as its path, a space and its body. */
    public List<String> getRequests() {
        return requests;
    }

    /** Sends MoPub's requests for its own host here; call it before MoPub.initializeSdk. */
    public void install() {
        final PlayServicesUrlRewriter playServices = new PlayServicesUrlRewriter();
        MoPubRequestQueue queue = new MoPubRequestQueue(new NoCache(), new BasicNetwork(
                new RequestQueueHttpStack("stand-in", url -> {
                    String rewritten = playServices.rewriteUrl(url);
                    return rewritten.startsWith(MOPUB_HOST)
                            ? url("/" + rewritten.substring(MOPUB_HOST.length())) : rewritten;
                })));
        queue.start();
        Networking.setRequestQueueForTesting(queue);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(path + " " + body);
        try {
            switch (path) {
                case "/m/gdpr_sync":
                    String privacyPage = url("/privacy");
                    // is_gdpr_region comes only from setConsentApplies, not from where the device
                    // is; the vendor list and privacy policy versions are always "1", and both
                    // links lead to this server's plain /privacy page.
                    answer(exchange, 200, new JSONObject().put("is_gdpr_region", consentApplies ? "1" : "0")
                            .put("is_whitelisted", "0")
                            .put("current_vendor_list_version", "1")
                            .put("current_vendor_list_link", privacyPage)
                            .put("current_privacy_policy_version", "1")
                            .put("current_privacy_policy_link", privacyPage)
                            .put("current_vendor_list_iab_hash", "1").toString());
                    break;
                case "/m/gdpr_consent_dialog":
                    answer(exchange, 200, new JSONObject().put("dialog_html", page("Consent")).toString());
                    break;
                case "/m/ad":
                    JSONArray responses = new JSONArray();
                    // Only ads given to putAd are served, at most one per request, looked up by
                    // the request body's id; an unknown or missing id gives an empty ad-responses
                    // list rather than an error.
                    JSONObject ad = ads.get(new JSONObject(body).optString("id"));
                    if (ad != null) {
                        responses.put(new JSONObject()
                                .put("metadata", new JSONObject().put("x-adtype", "json"))
                                .put("content", ad));
                    }
                    answer(exchange, 200, new JSONObject().put("ad-responses", responses).toString());
                    break;
                case "/click":
                    exchange.getResponseHeaders().add("Location", url("/landing"));
                    answer(exchange, 302, "");
                    break;
                case "/landing":
                case "/privacy":
                    answer(exchange, 200, page(path));
                    break;
                case "/m/open":
                case "/impression":
                case "/clicked":
                    answer(exchange, 200, "");
                    break;
                default:
                    if (path.startsWith("/image/")) {
                        ByteArrayOutputStream png = new ByteArrayOutputStream();
                        // Every /image/ path gets the same blank 8x8 PNG, whatever image the ad
                        // named, where a real image host serves the image asked for.
                        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
                        answer(exchange, 200, png.toByteArray());
                    } else {
                        answer(exchange, 404, "");
                    }
            }
        } catch (Exception e) {
            answer(exchange, 500, String.valueOf(e));
        }
    }

    private static String page(String text) {
        return "<html><body>" + text + "</body></html>";
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        answer(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
