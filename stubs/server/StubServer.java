// Stand-in for the app's back end, which can't be had here: its JSON-RPC api (the methods of
// ro.pelletix.music.sync.ApiMethod), the settings document, the search index's query call, the DASH and plain
// media hosts, the licence host (which always refuses) and the cover images. A small working replacement on
// loopback, answering from the data of seed.json kept in memory (Store, Rpc).
package server;

import static server.Store.o;
import static server.Store.str;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Paths: POST api (and any other POST) JSON-RPC; GET settings.json; POST 1/indexes/&lt;index&gt;/query search;
 * streaming/dash/{song,radio}/&lt;id&gt;?auth=&lt;jwt&gt; DASH manifests, streaming/dash/seg/... their segments;
 * media/&lt;id&gt;.audio.mp3[.hi|.lo] plain audio; live/&lt;id&gt;.mp3 the live radio; drm/ licences (refused);
 * cover/&lt;kind&gt;/&lt;id&gt;/&lt;size&gt; PNG covers.
 */
public final class StubServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    /** The sound: silent MPEG-1 layer III frames, 32 kHz mono, 1152 samples (36 ms) each. */
    private static final int SAMPLE_RATE = 32000;
    private static final int FRAME_SAMPLES = 1152;
    private static final int FRAMES_PER_SEGMENT = 250;

    private static HttpServer sServer;
    private static ExecutorService sExecutor;
    private static Store sStore;
    private static Rpc sRpc;

    private StubServer() {
    }

    /** Starts on the loopback port (0 picks a free one) with fresh seed data; returns the base URL, ending in "/". */
    public static synchronized String start(int port) throws IOException {
        stop();
        try (InputStream seed = StubServer.class.getResourceAsStream("seed.json")) {
            if (seed == null) {
                throw new FileNotFoundException("server/seed.json is not on the class path");
            }
            sStore = new Store(seed);
        }
        sRpc = new Rpc(sStore);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        sServer = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        sExecutor = Executors.newCachedThreadPool();
        sServer.setExecutor(sExecutor);
        sServer.createContext("/", StubServer::handle);
        sServer.start();
        String host = loopback.getHostAddress();
        return "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + sServer.getAddress().getPort() + "/";
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sExecutor.shutdownNow();
            sServer = null;
        }
    }

    /** The data of the running server. */
    public static synchronized Store store() {
        return sStore;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Server replacement at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "localhost:" + ex.getLocalAddress().getPort()) + "/";
            if (path.startsWith("/cover/")) {
                send(ex, 200, "image/png", png(path));
            } else if (path.startsWith("/streaming/dash/seg/")) {
                segment(ex, path.split("/"));
            } else if (path.startsWith("/streaming/dash/")) {
                manifest(ex, path.split("/"), query, base);
            } else if (path.startsWith("/media/")) {
                media(ex, path.substring(7), query);
            } else if (path.startsWith("/live/")) {
                live(ex, path.substring(6).replace(".mp3", ""));
            } else if (path.startsWith("/drm/")) {
                send(ex, 403, "text/plain", "No licence can be issued here.".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/1/indexes/")) {
                search(ex, path.split("/"), query, base);
            } else if (path.startsWith("/settings")) {
                JsonObject search = sStore.seed.getAsJsonObject("search");
                sendJson(ex, 200, o("search", o("services", o("algolia", o("index", str(search, "index"),
                        "key", str(search, "key"), "app", base, "cover_url", base + "cover/",
                        "media_url", o("android", base + "media/[id].audio.mp3"))), "service", o("android", "algolia"))));
            } else if ("POST".equals(ex.getRequestMethod())) {
                JsonElement body;
                try {
                    body = new JsonParser().parse(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8));
                } catch (RuntimeException e) {
                    body = null;
                }
                sendJson(ex, 200, body != null && body.isJsonObject()
                        ? sRpc.handle(body.getAsJsonObject(), session(ex, query), base)
                        : o("jsonrpc", "2.0", "id", null, "result", null, "error",
                        o("code", "invalid_request", "message", "invalid_request", "human", "Bad request.")));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    /** The session token: the Pelletix-Api-Session header, else the zongasess cookie, else ?zongasess=. */
    private static String session(HttpExchange ex, Map<String, String> query) {
        String token = ex.getRequestHeaders().getFirst("Pelletix-Api-Session");
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        Matcher m = Pattern.compile("(?:^|;\\s*)zongasess=([^;]*)").matcher(cookie == null ? "" : cookie);
        if ((token == null || token.isEmpty()) && m.find()) {
            token = m.group(1);
        }
        if (token == null || token.isEmpty()) {
            token = query.get("zongasess");
        }
        return token == null || token.isEmpty() ? null : token;
    }

    // ---- search index: POST /1/indexes/<index>/query {"params": "query=..&filters=brands:\"..\"&..."}

    private static void search(HttpExchange ex, String[] parts, Map<String, String> query, String base) throws IOException {
        JsonObject index = sStore.seed.getAsJsonObject("search");
        // Credentials pass only when the application id header equals this server's own base URL
        // and the key equals the seed's search key; Algolia itself expects its short application
        // id in that header, not a URL.
        if (!base.equals(ex.getRequestHeaders().getFirst("X-Algolia-Application-Id"))
                || !str(index, "key").equals(ex.getRequestHeaders().getFirst("X-Algolia-API-Key"))) {
            sendJson(ex, 403, o("message", "Invalid Application-ID or API key", "status", 403));
            return;
        }
        if (parts.length < 4 || !str(index, "index").equals(parts[3])) {
            sendJson(ex, 404, o("message", "Index does not exist", "status", 404));
            return;
        }
        Map<String, String> params = new HashMap<>(query);
        if ("POST".equals(ex.getRequestMethod())) {
            try {
                params.putAll(form(str(new JsonParser().parse(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8))
                        .getAsJsonObject(), "params")));
            } catch (RuntimeException e) {
                sendJson(ex, 400, o("message", "Invalid JSON", "status", 400));
                return;
            }
        }
        // Only a brands:"…" clause is read from filters, and every other clause is ignored in this
        // stub, whereas Algolia's query evaluates the whole filters expression.
        Matcher brand = Pattern.compile("brands:\"?([^\"]*)\"?").matcher(params.getOrDefault("filters", ""));
        JsonArray hits = new JsonArray();
        if (!brand.find() || index.getAsJsonArray("brands").contains(Store.json(brand.group(1)))) {
            synchronized (sStore) {
                for (String type : new String[]{"artist", "song", "album", "playlist"}) {
                    for (JsonObject e : sStore.search(type, params.get("query"), base)) {
                        hits.add(Store.hit(type, e));
                    }
                }
            }
        }
        List<String> attributes = Arrays.asList(params.getOrDefault("attributesToRetrieve", "*")
                .replaceAll("[\\[\\]\"\\s]", "").split(","));
        int page = number(params.get("page"), 0);
        int perPage = number(params.get("hitsPerPage"), 20);
        JsonArray shown = new JsonArray();
        for (int i = page * perPage; i < hits.size() && i < (page + 1) * perPage; i++) {
            JsonObject hit = hits.get(i).getAsJsonObject();
            if (!attributes.contains("*")) {
                JsonElement objectId = hit.get("objectID");
                hit.keySet().retainAll(attributes);
                hit.add("objectID", objectId);
            }
            shown.add(hit);
        }
        // processingTimeMS is always 1 here, whereas Algolia reports the time the query actually
        // took.
        sendJson(ex, 200, o("hits", shown, "nbHits", hits.size(), "page", page, "nbPages", (hits.size() + perPage - 1) / perPage,
                "hitsPerPage", perPage, "processingTimeMS", 1, "query", params.getOrDefault("query", "")));
    }

    // ---- DASH: a static manifest per song with absolute segment URLs; fragmented MP4 segments of MP3 frames

    private static void manifest(HttpExchange ex, String[] parts, Map<String, String> query, String base) throws IOException {
        String kind = parts.length > 4 ? parts[3] : "";
        String id = parts.length > 4 ? parts[4] : "";
        JsonObject song;
        boolean signedIn;
        boolean access;
        synchronized (sStore) {
            song = sStore.songs.get(id);
            signedIn = sStore.jwts.containsKey(query.get("auth"));
            access = id.equals(sStore.radioAccess.get(query.get("Pelletix-Radio-Access")));
        }
        if (song == null || !"song".equals(kind) && !"radio".equals(kind)) {
            send(ex, 404, "text/plain", "No such stream".getBytes(StandardCharsets.UTF_8));
        } else if (!signedIn || "radio".equals(kind) && !access) {
            send(ex, signedIn ? 403 : 401, "text/plain", "Not allowed".getBytes(StandardCharsets.UTF_8));
        } else {
            int frames = frames(song.get("duration").getAsInt());
            String segments = base + "streaming/dash/seg/" + id + "/";
            String mpd = String.format(Locale.US, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" profiles=\"urn:mpeg:dash:profile:isoff-live:2011\""
                    + " minBufferTime=\"PT2S\" mediaPresentationDuration=\"PT%.3fS\">\n"
                    + " <Period id=\"0\" start=\"PT0S\">\n"
                    + "  <AdaptationSet contentType=\"audio\" mimeType=\"audio/mp4\" lang=\"und\" segmentAlignment=\"true\">\n"
                    + "   <Representation id=\"%s\" codecs=\"mp4a.6B\" bandwidth=\"32000\" audioSamplingRate=\"%d\">\n"
                    + "    <AudioChannelConfiguration schemeIdUri=\"urn:mpeg:dash:23003:3:audio_channel_configuration:2011\" value=\"1\"/>\n"
                    + "    <SegmentTemplate timescale=\"%d\" duration=\"%d\" startNumber=\"1\" initialization=\"%sinit.mp4\""
                    + " media=\"%s$Number$.m4s\"/>\n"
                    + "   </Representation>\n  </AdaptationSet>\n </Period>\n</MPD>\n",
                    frames * (double) FRAME_SAMPLES / SAMPLE_RATE, id, SAMPLE_RATE, SAMPLE_RATE,
                    FRAMES_PER_SEGMENT * FRAME_SAMPLES, segments, segments);
            send(ex, 200, "application/dash+xml", mpd.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void segment(HttpExchange ex, String[] parts) throws IOException {
        JsonObject song;
        synchronized (sStore) {
            song = parts.length > 5 ? sStore.songs.get(parts[4]) : null;
        }
        int frames = song == null ? 0 : frames(song.get("duration").getAsInt());
        int number = song == null ? -1 : number(parts[5].replace(".m4s", ""), 0) - 1;
        if (song != null && "init.mp4".equals(parts[5])) {
            send(ex, 200, "audio/mp4", init());
        } else if (number >= 0 && number * FRAMES_PER_SEGMENT < frames) {
            send(ex, 200, "audio/mp4", fragment(number, Math.min(FRAMES_PER_SEGMENT, frames - number * FRAMES_PER_SEGMENT)));
        } else {
            send(ex, 404, "text/plain", "No such segment".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] init() {
        byte[] matrix = ints(0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000);
        byte[] esds = {3, 21, 0, 1, 0, 4, 13, 0x6B, 0x15, 0, 0, 0, 0, 0, 0x7D, 0, 0, 0, 0x7D, 0, 6, 1, 2};
        byte[] mp4a = box("mp4a", ints(0, 1, 0, 0, 0x00010010, 0, SAMPLE_RATE << 16), box("esds", ints(0), esds));
        byte[] stbl = box("stbl", box("stsd", ints(0, 1), mp4a), box("stts", ints(0, 0)), box("stsc", ints(0, 0)),
                box("stsz", ints(0, 0, 0)), box("stco", ints(0, 0)));
        byte[] minf = box("minf", box("smhd", ints(0, 0)), box("dinf", box("dref", ints(0, 1), box("url ", ints(1)))), stbl);
        byte[] mdia = box("mdia", box("mdhd", ints(0, 0, 0, SAMPLE_RATE, 0, 0x55C40000)),
                box("hdlr", ints(0, 0), "soun".getBytes(StandardCharsets.US_ASCII), ints(0, 0, 0),
                        "SoundHandler\0".getBytes(StandardCharsets.US_ASCII)), minf);
        byte[] trak = box("trak", box("tkhd", ints(7, 0, 0, 1, 0, 0, 0, 0, 0, 0x01000000), matrix, ints(0, 0)), mdia);
        byte[] mvhd = box("mvhd", ints(0, 0, 0, 1000, 0, 0x00010000, 0x01000000, 0, 0), matrix, ints(0, 0, 0, 0, 0, 0, 2));
        return concat(box("ftyp", "iso6".getBytes(StandardCharsets.US_ASCII), ints(0), "iso6mp41".getBytes(StandardCharsets.US_ASCII)),
                box("moov", mvhd, trak, box("mvex", box("trex", ints(0, 1, 1, 0, 0, 0)))));
    }

    private static byte[] fragment(int number, int count) {
        byte[] frame = frame(32);
        long time = (long) number * FRAMES_PER_SEGMENT * FRAME_SAMPLES;
        int moofSize = 0;
        byte[] moof = null;
        for (int pass = 0; pass < 2; pass++) {
            moof = box("moof", box("mfhd", ints(0, number + 1)), box("traf", box("tfhd", ints(0x020018, 1, FRAME_SAMPLES, frame.length)),
                    box("tfdt", ints(0x01000000, (int) (time >>> 32), (int) time)), box("trun", ints(1, count, moofSize + 8))));
            moofSize = moof.length;
        }
        byte[][] frames = new byte[count][];
        Arrays.fill(frames, frame);
        return concat(moof, box("mdat", frames));
    }

    private static byte[] box(String type, byte[]... parts) {
        byte[] content = concat(parts);
        return concat(ints(content.length + 8), type.getBytes(StandardCharsets.US_ASCII), content);
    }

    private static byte[] ints(int... values) {
        byte[] bytes = new byte[values.length * 4];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (values[i / 4] >>> (24 - 8 * (i % 4)));
        }
        return bytes;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    // ---- plain audio

    private static int frames(int seconds) {
        return (int) (((long) seconds * SAMPLE_RATE + FRAME_SAMPLES - 1) / FRAME_SAMPLES);
    }

    /** One silent frame: MPEG-1 layer III, 32 kHz, mono, zero side info and main data. */
    private static byte[] frame(int kbps) {
        byte[] frame = new byte[144 * kbps * 1000 / SAMPLE_RATE];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) ((kbps == 64 ? 5 : 1) << 4 | 0x08);
        frame[3] = (byte) 0xC0;
        return frame;
    }

    /** media_url + ".hi" (64 kbit/s) or ".lo" (32 kbit/s), with Content-Length, and byte ranges. */
    private static void media(HttpExchange ex, String name, Map<String, String> query) throws IOException {
        String token = session(ex, query);
        JsonObject song;
        boolean signedIn;
        synchronized (sStore) {
            song = sStore.songs.get(name.split("\\.")[0]);
            signedIn = token != null && sStore.sessions.containsKey(token);
        }
        if (song == null || !name.matches("[^.]+\\.audio\\.mp3(\\.hi|\\.lo)?")) {
            send(ex, 404, "text/plain", "No such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!signedIn) {
            sendJson(ex, 403, o("error", o("status", "not_logged_in")));
            return;
        }
        byte[] frame = frame(name.endsWith(".lo") ? 32 : 64);
        long length = (long) frames(song.get("duration").getAsInt()) * frame.length;
        long start = 0;
        long end = length - 1;
        Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        if (range.matches()) {
            start = Long.parseLong(range.group(1));
            end = range.group(2).isEmpty() ? end : Math.min(end, Long.parseLong(range.group(2)));
            if (start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(range.matches() ? 206 : 200, end - start + 1);
        OutputStream out = ex.getResponseBody();
        for (long position = start; position <= end; ) {
            int offset = (int) (position % frame.length);
            int count = (int) Math.min(frame.length - offset, end - position + 1);
            out.write(frame, offset, count);
            position += count;
        }
    }

    /** The live radio: silent frames sent in real time until the listener goes away. */
    private static void live(HttpExchange ex, String id) throws IOException {
        JsonObject radio;
        synchronized (sStore) {
            radio = sStore.radios.get(id);
        }
        if (radio == null || !"radiostream".equals(str(radio, "class"))) {
            send(ex, 404, "text/plain", "No such stream".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[][] second = new byte[SAMPLE_RATE / FRAME_SAMPLES + 1][];
        Arrays.fill(second, frame(32));
        byte[] chunk = concat(second);
        ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
        ex.sendResponseHeaders(200, 0);
        try {
            while (true) {
                ex.getResponseBody().write(chunk);
                ex.getResponseBody().flush();
                Thread.sleep(1000L * second.length * FRAME_SAMPLES / SAMPLE_RATE);
            }
        } catch (IOException | InterruptedException e) {
            // the listener left, or the server stops
        }
    }

    // ---- covers: one solid colour per entity, <size> pixels square

    private static byte[] png(String path) throws IOException {
        Matcher m = Pattern.compile("(.*?)/*(\\d{1,4})?$").matcher(path);
        m.matches();
        int size = m.group(2) == null ? 300 : Math.max(1, Math.min(1000, Integer.parseInt(m.group(2))));
        int rgb = m.group(1).hashCode() & 0x7F7F7F | 0x303030;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + size * 3];
            for (int x = 0; x < size; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < size; y++) {
                deflater.write(row);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", concat(ints(size, size), new byte[]{8, 2, 0, 0, 0}));
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    // ---- HTTP helpers

    private static Map<String, String> form(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static int number(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void sendJson(HttpExchange ex, int code, JsonObject body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
