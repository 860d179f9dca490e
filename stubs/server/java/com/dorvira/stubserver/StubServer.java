/*
 * Stand-in for the app's outside servers, on 127.0.0.1 only: the REST backend (api/..., activity,
 * see Api), the media host (/media), the terms page (/terms), path-style S3 uploads (/s3), the
 * SoundCloud API (/soundcloud) and the kit's model API (/content/models, /models).
 * Tests: StubServer s = StubServer.start(18080); ... s.state ...; s.stop();
 * Standalone: java -cp <classes>:<gson.jar> com.dorvira.stubserver.StubServer [port]
 */
package com.dorvira.stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /** A request: method, decoded path segments (no empty ones), query and form parameters, body. */
    static class Req {
        final String method;
        final String[] seg;
        final Map<String, List<String>> q = new LinkedHashMap<>();
        final byte[] body;
        final HttpExchange ex;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            List<String> s = new ArrayList<>();
            for (String p : ex.getRequestURI().getPath().split("/")) if (!p.isEmpty()) s.add(p);
            seg = s.toArray(new String[0]);
            body = readAll(ex.getRequestBody());
            parse(ex.getRequestURI().getRawQuery());
        }

        void parse(String query) throws IOException {
            if (query == null) return;
            for (String kv : query.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
                String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8");
                q.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }

        String p(String k) { List<String> l = q.get(k); return l == null ? null : l.get(0); }

        long l(String k, long d) {
            try { return p(k) == null ? d : Long.parseLong(p(k).trim()); } catch (NumberFormatException e) { throw bad(k); }
        }

        int i(String k, int d) { return (int) l(k, d); }

        double d(String k) {
            try { return p(k) == null ? 0 : Double.parseDouble(p(k)); } catch (NumberFormatException e) { throw bad(k); }
        }

        List<Long> longs(String k) {
            List<Long> l = new ArrayList<>();
            if (q.containsKey(k)) for (String v : q.get(k)) {
                try { l.add(Long.parseLong(v.trim())); } catch (NumberFormatException e) { throw bad(k); }
            }
            return l;
        }

        long id(int i) {
            try { return Long.parseLong(seg[i]); } catch (NumberFormatException e) { throw new HttpError(404, Api.env("errors", "Not found")); }
        }

        private static HttpError bad(String k) { return new HttpError(422, Api.env("errors", "Bad value for " + k)); }
    }

    static class HttpError extends RuntimeException {
        final int status;
        final Object body;

        HttpError(int status, Object body) {
            super("HTTP " + status);
            this.status = status;
            this.body = body;
        }
    }

    public final State state = new State();
    public final int port;
    private final String base;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Api api = new Api(state);
    private final Gson gson = new Gson();
    private final Map<String, TreeMap<Integer, byte[]>> multipart = new HashMap<>();

    private StubServer(int port) throws IOException {
        this.port = port;
        base = "http://127.0.0.1:" + port;
        state.loadSeed(seedDir(), base);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("stub server listening on " + s.base);
    }

    /** stubs/server (seed.json, models/) from -Dstubserver.seed, or found above the working directory. */
    private static File seedDir() {
        if (System.getProperty("stubserver.seed") != null) return new File(System.getProperty("stubserver.seed"));
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile())
            if (new File(d, "stubs/server/seed.json").isFile()) return new File(d, "stubs/server");
        return new File("stubs/server");
    }

    private void handle(HttpExchange ex) {
        try {
            Req r = new Req(ex);
            String first = r.seg.length == 0 ? "" : r.seg[0];
            if (first.equals("api") || first.equals("activity")) {
                String json;
                synchronized (state) {
                    json = gson.toJson(api.dispatch(r));
                }
                send(ex, 200, "application/json", json.getBytes("UTF-8"));
            } else if (first.equals("s3")) {
                s3(r);
            } else if (first.equals("media")) {
                media(r);
            } else if (first.equals("soundcloud")) {
                soundcloud(r);
            } else if (first.equals("content") || first.equals("models")) {
                models(r);
            } else if (first.equals("terms") && r.seg.length == 1) {
                send(ex, 200, "text/html; charset=utf-8", ("<html><body><h1>Terms of Service</h1><p>Local test service terms.</p>"
                        + "<h2 id=\"privacy\">Privacy Policy</h2><p>Data stays on this machine.</p></body></html>").getBytes("UTF-8"));
            } else {
                throw new HttpError(404, Api.env("errors", "Not found"));
            }
        } catch (HttpError e) {
            // Errors on every route, /s3 included, go out as JSON envelopes, whereas S3 itself
            // answers errors with an XML document.
            try { send(ex, e.status, "application/json", gson.toJson(e.body).getBytes("UTF-8")); } catch (IOException ignored) { }
        } catch (Throwable t) {
            t.printStackTrace();
            try { send(ex, 500, "application/json", gson.toJson(Api.env("errors", t.toString())).getBytes("UTF-8")); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Sends bytes, honouring a single "Range: bytes=a-b" (players ask for parts of videos). */
    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        int from = 0, to = data.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
        // Only one range is honoured: a header such as "bytes=0-9,20-29" does not match the
        // pattern, so the whole body goes out with status 200. A real HTTP server may instead
        // answer a multi-range request with a multipart/byteranges reply.
        if (status == 200 && m != null && m.matches() && data.length > 0) {
            if (!m.group(1).isEmpty()) from = Integer.parseInt(m.group(1));
            if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
            if (m.group(1).isEmpty()) from = Math.max(0, data.length - Integer.parseInt(m.group(2)));
            if (m.group(1).isEmpty()) to = data.length - 1;
            if (from > to) { ex.sendResponseHeaders(416, -1); return; }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            status = 206;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int len = data.length == 0 ? 0 : to - from + 1;
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(len));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, len == 0 ? -1 : len);
        if (len > 0) try (OutputStream o = ex.getResponseBody()) { o.write(data, from, len); }
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    // ---- S3, path style: /s3/<bucket>/<key>

    private void s3(Req r) throws Exception {
        // A bare bucket path gets 400 here, while S3 lists the bucket's objects on such a GET.
        if (r.seg.length < 3) throw new HttpError(400, Api.env("errors", "Bucket and key required"));
        // Objects are stored under the key alone, and the bucket segment is only echoed back in
        // XML replies. So the same key in two buckets shares one object, unlike S3, where each
        // bucket keeps its own objects.
        String key = String.join("/", Arrays.copyOfRange(r.seg, 2, r.seg.length)), id = r.p("uploadId");
        HttpExchange ex = r.ex;
        if (r.method.equals("PUT")) {
            byte[] data = r.body;
            String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256"), enc = ex.getRequestHeaders().getFirst("Content-Encoding");
            // Chunk signatures are stripped without being verified, and no request signature is
            // checked anywhere in this stub. S3, by contrast, rejects a request whose signature
            // does not match.
            if ((sha != null && sha.startsWith("STREAMING-")) || (enc != null && enc.contains("aws-chunked"))) data = unchunk(data);
            synchronized (state) {
                if (id != null) {
                    if (!multipart.containsKey(id)) throw new HttpError(404, Api.env("errors", "NoSuchUpload"));
                    multipart.get(id).put(r.i("partNumber", 1), data);
                } else {
                    state.objects.put(key, data);
                }
            }
            ex.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
            send(ex, 200, "application/xml", new byte[0]);
        } else if (r.method.equals("POST") && r.q.containsKey("uploads")) {
            String upload = state.randomHex(12);
            synchronized (state) { multipart.put(upload, new TreeMap<Integer, byte[]>()); }
            send(ex, 200, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><InitiateMultipartUploadResult><Bucket>" + r.seg[1]
                    + "</Bucket><Key>" + key + "</Key><UploadId>" + upload + "</UploadId></InitiateMultipartUploadResult>").getBytes("UTF-8"));
        } else if (r.method.equals("POST") && id != null) {
            // Completion ignores the part list sent in the request body and joins every stored
            // part in part-number order. S3 assembles only the parts the request lists.
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            synchronized (state) {
                TreeMap<Integer, byte[]> parts = multipart.remove(id);
                if (parts == null) throw new HttpError(404, Api.env("errors", "NoSuchUpload"));
                for (byte[] p : parts.values()) all.write(p);
                state.objects.put(key, all.toByteArray());
            }
            // This ETag is the MD5 of the whole joined object. S3 instead gives a multipart object
            // an ETag built from the part digests, with a "-<part count>" suffix.
            send(ex, 200, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><CompleteMultipartUploadResult><Location>" + base + "/s3/"
                    + r.seg[1] + "/" + key + "</Location><Bucket>" + r.seg[1] + "</Bucket><Key>" + key + "</Key><ETag>\"" + md5(all.toByteArray())
                    + "\"</ETag></CompleteMultipartUploadResult>").getBytes("UTF-8"));
        } else if (r.method.equals("DELETE")) {
            synchronized (state) { if (id != null) multipart.remove(id); else state.objects.remove(key); }
            send(ex, 204, "application/xml", new byte[0]);
        } else if (id != null) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ListPartsResult><Bucket>" + r.seg[1] + "</Bucket><Key>"
                    + key + "</Key><UploadId>" + id + "</UploadId><IsTruncated>false</IsTruncated>");
            synchronized (state) {
                if (!multipart.containsKey(id)) throw new HttpError(404, Api.env("errors", "NoSuchUpload"));
                for (Map.Entry<Integer, byte[]> p : multipart.get(id).entrySet())
                    xml.append("<Part><PartNumber>").append(p.getKey()).append("</PartNumber><ETag>\"").append(md5(p.getValue()))
                            .append("\"</ETag><Size>").append(p.getValue().length).append("</Size></Part>");
            }
            send(ex, 200, "application/xml", xml.append("</ListPartsResult>").toString().getBytes("UTF-8"));
        } else {
            byte[] data;
            synchronized (state) { data = state.objects.get(key); }
            if (data == null) throw new HttpError(404, Api.env("errors", "NoSuchKey"));
            ex.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
            send(ex, 200, "application/octet-stream", data);
        }
    }

    /** Strips aws-chunked framing: "<hex size>;chunk-signature=...\r\n<data>\r\n", ending with a 0-size chunk. */
    static byte[] unchunk(byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < b.length) {
            int eol = i;
            while (eol + 1 < b.length && !(b[eol] == '\r' && b[eol + 1] == '\n')) eol++;
            String header = new String(b, i, eol - i, java.nio.charset.StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            i = eol + 2;
            if (size == 0) break;
            out.write(b, i, size);
            i += size + 2;
        }
        return out.toByteArray();
    }

    // ---- media: uploads, generated beat audio and plain placeholder images

    private void media(Req r) throws Exception {
        String[] s = r.seg;
        byte[] data = null;
        String type = "application/octet-stream";
        synchronized (state) {
            if (s.length == 4 && s[1].equals("users")) {
                State.User u = state.users.get(r.id(2));
                Matcher m = Pattern.compile("recording_(\\d+)(.*)\\.(mp4|jpg)").matcher(s[3]);
                if (u != null && s[3].equals("large.jpg") && u.avatarKey != null) {
                    data = state.objects.get(u.avatarKey);
                    type = "image/jpeg";
                } else if (u != null && m.matches()) {
                    State.Recording x = state.recordings.get(Long.parseLong(m.group(1)));
                    if (x != null && x.user == u.id && m.group(3).equals("mp4") && m.group(2).equals(x.secretKey)) {
                        data = state.objects.get(x.videoKey);
                        type = "video/mp4";
                    } else if (x != null && x.user == u.id && m.group(3).equals("jpg") && m.group(2).isEmpty() && x.thumbKey != null) {
                        data = state.objects.get(x.thumbKey);
                        type = "image/jpeg";
                    }
                }
            } else if (s.length == 3 && s[2].matches("\\d+\\.(wav|png)")) {
                long id = Long.parseLong(s[2].substring(0, s[2].indexOf('.')));
                if (s[1].equals("tracks") && state.tracks.containsKey(id)) data = tone(220 + 20 * (id % 20), 2);
                if (s[1].equals("previews") && state.songs.containsKey(id)) data = tone(440 + 20 * (id % 20), 1);
                if ((s[1].equals("packs") && state.packs.containsKey(id)) || (s[1].equals("sections") && state.sections.containsKey(id)))
                    data = png(new Color(Color.HSBtoRGB((id % 12) / 12f, 0.6f, 0.9f)));
                type = s[2].endsWith(".wav") ? "audio/wav" : "image/png";
            }
        }
        if (data == null) throw new HttpError(404, Api.env("errors", "Not found"));
        send(r.ex, 200, type, data);
    }

    /** A mono 16-bit 8 kHz WAV sine tone. */
    static byte[] tone(double hz, double seconds) {
        int rate = 8000, n = (int) (rate * seconds);
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * n);
        for (int i = 0; i < n; i++) b.putShort((short) (Math.sin(2 * Math.PI * hz * i / rate) * 8000));
        return b.array();
    }

    static byte[] png(Color c) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- SoundCloud: connect page, token exchange, me, me/tracks

    private void soundcloud(Req r) throws Exception {
        String path = String.join("/", Arrays.copyOfRange(r.seg, 1, r.seg.length));
        Object answer;
        synchronized (state) {
            // Any username is accepted with no password, and client_id is never checked;
            // redirect_uri only has to be present. A real OAuth2 authorize step authenticates the
            // user and validates the client and its redirect URI.
            if (path.equals("connect") && r.p("username") != null && r.p("redirect_uri") != null) {
                String code = "sc-code-" + state.randomHex(8);
                state.soundcloudCodes.put(code, r.p("username"));
                String to = r.p("redirect_uri");
                r.ex.getResponseHeaders().set("Location", to + (to.contains("?") ? "&" : "?") + "code=" + code);
                send(r.ex, 302, "text/plain", new byte[0]);
                return;
            } else if (path.equals("connect")) {
                StringBuilder form = new StringBuilder("<html><body><form method=\"get\">");
                for (String k : r.q.keySet())
                    form.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(r.p(k).replace("\"", "&quot;")).append("\">");
                form.append("Username <input name=\"username\"><input type=\"submit\" value=\"Connect\"></form></body></html>");
                send(r.ex, 200, "text/html; charset=utf-8", form.toString().getBytes("UTF-8"));
                return;
            } else if (path.equals("oauth2/token") && r.method.equals("POST")) {
                r.parse(new String(r.body, "UTF-8")); // form body
                String name = r.p("code") == null ? null : state.soundcloudCodes.remove(r.p("code"));
                // Only the code and grant_type are checked here. Any client_id, client_secret or
                // redirect_uri in the form is ignored, whereas a real OAuth2 token endpoint
                // verifies the client. Each code works once, because remove takes it out of the
                // map.
                if (name == null || !"authorization_code".equals(r.p("grant_type"))) throw new HttpError(401, Api.env("error", "invalid_grant"));
                String token = "sc-tok-" + state.randomHex(12);
                state.soundcloudTokens.put(token, name);
                // The token never expires and no refresh token is issued, so a client's refresh
                // path is never exercised against this stub.
                answer = Api.env("access_token", token, "scope", "non-expiring");
            } else if (path.matches("tracks/\\d+/(stream|artwork\\.png)")) {
                long id = Long.parseLong(r.seg[2]);
                for (List<Map<String, Object>> l : state.soundcloudTracks.values())
                    for (Map<String, Object> t : l)
                        if (t.get("id").equals(id)) {
                            boolean png = path.endsWith(".png");
                            send(r.ex, 200, png ? "image/png" : "audio/wav", png ? png(Color.ORANGE) : tone(330, 2));
                            return;
                        }
                throw new HttpError(404, Api.env("error", "not found"));
            } else if (path.equals("me") || path.equals("me/tracks")) {
                String name = state.soundcloudTokens.get(r.p("oauth_token"));
                if (name == null) throw new HttpError(401, Api.env("error", "invalid_token"));
                List<Map<String, Object>> tracks = state.soundcloudTracks.get(name);
                answer = path.equals("me") ? Api.env("id", Math.abs((long) name.hashCode()), "username", name)
                        : tracks == null ? new ArrayList<>() : tracks;
            } else {
                throw new HttpError(404, Api.env("error", "not found"));
            }
        }
        send(r.ex, 200, "application/json", gson.toJson(answer).getBytes("UTF-8"));
    }

    /** Adds a finished, downloadable track to a SoundCloud account (for tests). */
    public Map<String, Object> addSoundcloudTrack(String username, String title) {
        synchronized (state) {
            long id = state.nextId();
            String url = base + "/soundcloud/tracks/" + id;
            Map<String, Object> t = Api.env("id", id, "title", title, "original_format", "wav", "artwork_url", url + "/artwork.png",
                    "state", "finished", "stream_url", url + "/stream", "download_url", url + "/stream",
                    "user", Api.env("username", username, "avatar_url", url + "/artwork.png"));
            state.soundcloudTracks.computeIfAbsent(username, k -> new ArrayList<>()).add(t);
            return t;
        }
    }

    // ---- kit model API: status at /content/models/<name>, files at /models/<name>-<version>.model

    private void models(Req r) throws Exception {
        synchronized (state) {
            if (r.seg.length == 3 && r.seg[0].equals("content") && r.seg[1].equals("models")) {
                State.Model m = state.models.get(r.seg[2]);
                if (m == null) throw new HttpError(404, Api.env("errors", "No such model"));
                send(r.ex, 200, "application/json", gson.toJson(Api.env("shouldUpdate", m.version > r.i("client_cached_version", -1),
                        "modelUrl", base + "/models/" + m.name + "-" + m.version + ".model", "modelVersion", m.version)).getBytes("UTF-8"));
                return;
            }
            if (r.seg.length == 2 && r.seg[0].equals("models"))
                for (State.Model m : state.models.values())
                    if (r.seg[1].equals(m.name + "-" + m.version + ".model")) {
                        send(r.ex, 200, "application/octet-stream", m.data);
                        return;
                    }
        }
        throw new HttpError(404, Api.env("errors", "Not found"));
    }
}
