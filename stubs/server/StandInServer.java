// Stand-in for the app's analytics REST backend (webstat_restFacade_v1.14), which can't be had here.
// Serves over HTTPS on 127.0.0.1:443 login/logout, account metadata and the reports the app asks for
// (PageImpressions, Visit, DirectVisit, TopPages, VisitReferredBySite, VisitReferredBySearchengine),
// computed from an accounts file and a visit log; and over plain HTTP on 127.0.0.1:80 the logged
// sites' pages with their titles (the app fetches each popular page's <title>).
//
// Run: java stubs/server/StandInServer.java [--accounts FILE] [--log FILE] [--keystore P12] [--storepass PASS]
// Data files (tab-separated, '#' starts a comment line):
//   accounts: domain  password  webstatId  mandator        (an account's data = log lines of its domain)
//   log:      daysAgo  visitId  pageUrl (host/path, no scheme)  pageTitle  referrer
//             referrer is "-" (direct), "search:ENGINE", "search:unknown", "site:HOST" or "site:unknown";
//             a visit counts by its first line. A line's time is 12:00 UTC of (today UTC - daysAgo).

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.time.*;
import java.time.temporal.TemporalAdjusters;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;
import java.util.regex.*;
import java.util.stream.Collectors;

import javax.net.ssl.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {

    static final String BASE = "/webstat_restFacade_v1.14/";

    record Hit(int daysAgo, String visit, String url, String title, String referrer) {}

    record Account(String domain, String password, String webstatId, String mandator, List<Hit> hits, List<Hit> visits) {}

    record Session(String tokenId, String token, Account account) {}

    static final Map<String, Account> accounts = new HashMap<>();            // by lower-case domain
    static final Map<String, Session> sessions = new ConcurrentHashMap<>(); // live sessions by tokenId
    static final Map<String, String> titles = new HashMap<>();              // "host/path" -> page title
    static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(System.getProperty("jdk.launcher.sourcefile", "stubs/server/StandInServer.java"))
                .toAbsolutePath().getParent();
        Map<String, String> opt = new HashMap<>(Map.of(
                "--accounts", dir.resolve("accounts.tsv").toString(),
                "--log", dir.resolve("visits.tsv").toString(),
                "--keystore", dir.resolve("../../target/stubs/server.p12").normalize().toString(),
                "--storepass", "changeit"));
        for (int i = 0; i < args.length; i += 2) {
            if (!opt.containsKey(args[i]) || i + 1 == args.length) {
                System.err.println("usage: java StandInServer.java [--accounts FILE] [--log FILE] [--keystore P12] [--storepass PASS]");
                System.exit(2);
            }
            opt.put(args[i], args[i + 1]);
        }
        load(Path.of(opt.get("--accounts")), Path.of(opt.get("--log")));

        char[] pass = opt.get("--storepass").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(opt.get("--keystore")))) {
            keyStore.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        ExecutorService pool = Executors.newCachedThreadPool();
        HttpsServer api = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        api.setHttpsConfigurator(new HttpsConfigurator(ssl));
        api.createContext(BASE, StandInServer::api);
        api.setExecutor(pool);
        api.start();

        // A raw socket, not com.sun's HttpServer: that one sends "Content-type", and the app
        // accepts only the exact header key "Content-Type".
        ServerSocket pages = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            while (true) {
                try {
                    Socket socket = pages.accept();
                    pool.execute(() -> page(socket));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, "pages").start();

        System.out.println("StandInServer ready: https://127.0.0.1:443" + BASE + " (" + accounts.size()
                + " accounts), http://127.0.0.1:80 (" + titles.size() + " pages)");
    }

    // ---- data files ----

    static void load(Path accountFile, Path logFile) throws IOException {
        List<Hit> log = new ArrayList<>();
        for (String[] f : rows(logFile, 5)) {
            Hit hit = new Hit(Integer.parseInt(f[0]), f[1], f[2], f[3], f[4]);
            log.add(hit);
            titles.putIfAbsent(pageKey(hit.url()), hit.title());
        }
        for (String[] f : rows(accountFile, 4)) {
            List<Hit> hits = log.stream().filter(h -> pageKey(h.url()).startsWith(f[0].toLowerCase() + "/")).toList();
            Map<String, Hit> firstHits = new LinkedHashMap<>();
            hits.forEach(h -> firstHits.putIfAbsent(h.visit(), h));
            accounts.put(f[0].toLowerCase(), new Account(f[0], f[1], f[2], f[3], hits, List.copyOf(firstHits.values())));
        }
    }

    static List<String[]> rows(Path file, int columns) throws IOException {
        List<String[]> rows = new ArrayList<>();
        List<String> lines = Files.readAllLines(file, UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).isBlank() || lines.get(i).startsWith("#")) {
                continue;
            }
            String[] fields = lines.get(i).split("\t");
            if (fields.length != columns) {
                throw new IllegalArgumentException(file + ":" + (i + 1) + ": expected " + columns + " tab-separated fields");
            }
            rows.add(fields);
        }
        return rows;
    }

    /** "Host/path" with the host in lower case and "/" for an empty path. */
    static String pageKey(String url) {
        int slash = url.indexOf('/');
        return slash < 0 ? url.toLowerCase() + "/" : url.substring(0, slash).toLowerCase() + url.substring(slash);
    }

    // ---- REST API on 443 ----

    static void api(HttpExchange x) throws IOException {
        try {
            String[] seg = x.getRequestURI().getRawPath().substring(BASE.length()).split("/");
            for (int i = 0; i < seg.length; i++) {
                seg[i] = URLDecoder.decode(seg[i], UTF_8);
            }
            String method = x.getRequestMethod();
            if (method.equals("POST") && seg.length >= 3 && seg[0].equals("authentication") && seg[1].equals("byDomain")) {
                login(x, String.join("/", List.of(seg).subList(2, seg.length)));
                return;
            }
            Session session = session(x);
            if (session == null) {
                reply(x, 401, error("no live session for this Authorization"));
            } else if (method.equals("DELETE") && seg.length == 1 && seg[0].equals(session.tokenId())) {
                sessions.remove(session.tokenId());
                reply(x, 204, null);
            } else if (method.equals("GET") && seg.length == 3 && seg[0].equals("webstat") && seg[2].equals("metadata")) {
                if (!seg[1].equals(session.account().webstatId())) {
                    reply(x, 401, error("webstatId is not this session's"));
                } else {
                    int oldest = session.account().hits().stream().mapToInt(Hit::daysAgo).max().orElse(0);
                    reply(x, 200, "{\"earliestDataDate\":" + q(today().minusDays(oldest).toString())
                            + ",\"mandator\":" + q(session.account().mandator()) + "}");
                }
            } else if (method.equals("GET") && seg.length == 5 && seg[0].equals("data") && seg[3].equals("report")) {
                if (!seg[1].equals(session.account().webstatId())) {
                    reply(x, 401, error("webstatId is not this session's"));
                } else if (!seg[2].equalsIgnoreCase(session.account().domain())) {
                    reply(x, 404, error("unknown user " + seg[2]));
                } else {
                    reply(x, 200, report(session.account(), seg[4], query(x.getRequestURI().getRawQuery())));
                }
            } else {
                reply(x, 404, error("no such resource"));
            }
        } catch (IllegalArgumentException | DateTimeException e) {
            reply(x, 400, error(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(x, 500, error(e.toString()));
        }
    }

    static void login(HttpExchange x, String domain) throws IOException {
        String body = new String(x.getRequestBody().readAllBytes(), UTF_8);
        Account account = accounts.get(domain.toLowerCase());
        if (account == null) {
            reply(x, 404, error("unknown domain " + domain));
        } else if (!"admin".equals(jsonString(body, "username")) || !account.password().equals(jsonString(body, "password"))) {
            reply(x, 403, error("wrong user name or password"));
        } else {
            Session s = new Session(hex(8), hex(16), account);
            sessions.put(s.tokenId(), s);
            reply(x, 200, "{\"tokenId\":" + q(s.tokenId()) + ",\"token\":" + q(s.token())
                    + ",\"webstatId\":" + q(account.webstatId()) + "}");
        }
    }

    /** The session named by "Authorization: Basic b64(tokenId:token)", b64 in the standard alphabet; or null. */
    static Session session(HttpExchange x) {
        String header = x.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String[] idAndToken;
        try {
            idAndToken = new String(Base64.getDecoder().decode(header.substring(6).trim()), UTF_8).split(":", 2);
        } catch (IllegalArgumentException e) {
            return null;
        }
        Session s = idAndToken.length == 2 ? sessions.get(idAndToken[0]) : null;
        return s != null && s.token().equals(idAndToken[1]) ? s : null;
    }

    static String report(Account account, String metric, Map<String, String> q) {
        long start = Long.parseLong(need(q, "startTime"));
        long end = Long.parseLong(need(q, "endTime"));
        String granularity = need(q, "granularity");
        ZoneId zone = ZoneId.of(need(q, "timezone"));
        DayOfWeek firstDay = DayOfWeek.valueOf(q.getOrDefault("firstdayofweek", "MONDAY"));
        int limit = Integer.parseInt(q.getOrDefault("limit", "10"));

        List<Hit> rows = account.visits();
        Predicate<Hit> filter = h -> true;
        Function<Hit, String> key = null; // set for entry reports
        switch (metric) {
            case "PageImpressions" -> rows = account.hits();
            case "Visit" -> { }
            case "DirectVisit" -> filter = h -> h.referrer().equals("-");
            case "TopPages" -> { rows = account.hits(); key = Hit::url; }
            case "VisitReferredBySite" -> {
                filter = h -> h.referrer().startsWith("site:");
                key = h -> h.referrer().substring(5);
            }
            case "VisitReferredBySearchengine" -> {
                filter = h -> h.referrer().startsWith("search:");
                key = h -> h.referrer().substring(7);
            }
            default -> throw new IllegalArgumentException("unsupported report " + metric);
        }
        LocalDate today = today();
        List<Hit> inRange = rows.stream().filter(filter)
                .filter(h -> time(h, today) >= start && time(h, today) <= end).toList();
        String head = "{\"reportType\":" + q(metric) + ",\"startTimestamp\":" + start + ",\"endTimestamp\":" + end
                + ",\"total\":" + inRange.size();
        if (key != null) {
            return head + entries(inRange, key, limit) + "}";
        }
        List<Long> times = inRange.stream().map(h -> time(h, today)).toList();
        return head + ",\"data\":" + series(times, granularity, start, end, zone, firstDay) + "}";
    }

    /**
     * One point per DAY or WEEK (weeks begin on firstDay) of the request's zone, for the calendar days
     * from startTime's to endTime's (UTC dates: the app sends UTC day bounds); empty ones count 0.
     * A point's timestamp is the start of its day or week in that zone. NO_GRANULARITY: one point.
     */
    static String series(List<Long> times, String granularity, long start, long end, ZoneId zone, DayOfWeek firstDay) {
        if (granularity.equals("NO_GRANULARITY")) {
            return "[" + point(start, times.size()) + "]";
        }
        boolean week = granularity.equals("WEEK");
        if (!week && !granularity.equals("DAY")) {
            throw new IllegalArgumentException("unsupported granularity " + granularity);
        }
        UnaryOperator<LocalDate> bucket = d -> week ? d.with(TemporalAdjusters.previousOrSame(firstDay)) : d;
        TreeMap<LocalDate, Integer> counts = new TreeMap<>();
        LocalDate last = utcDate(end);
        for (LocalDate d = bucket.apply(utcDate(start)); !d.isAfter(last); d = d.plusDays(week ? 7 : 1)) {
            counts.put(d, 0);
        }
        for (long t : times) {
            counts.computeIfPresent(bucket.apply(Instant.ofEpochMilli(t).atZone(zone).toLocalDate()), (d, n) -> n + 1);
        }
        return counts.entrySet().stream()
                .map(e -> point(e.getKey().atStartOfDay(zone).toInstant().toEpochMilli(), e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }

    /** The top `limit` keys by count as "data":{"entry":[...]}, the rest summed as "other", key "unknown" apart. */
    static String entries(List<Hit> rows, Function<Hit, String> key, int limit) {
        Map<String, Long> counts = rows.stream().collect(Collectors.groupingBy(key, Collectors.counting()));
        Long unknown = counts.remove("unknown");
        List<Map.Entry<String, Long>> sorted = counts.entrySet().stream()
                .sorted(Map.Entry.<String, Long>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
                .toList();
        String entries = sorted.stream().limit(limit)
                .map(e -> "{\"key\":" + q(e.getKey()) + ",\"value\":" + named(e.getKey(), e.getValue()) + "}")
                .collect(Collectors.joining(",", "{\"entry\":[", "]}"));
        long other = sorted.stream().skip(limit).mapToLong(Map.Entry::getValue).sum();
        return ",\"data\":" + entries
                + (unknown != null ? ",\"unknown\":" + named("unknown", unknown) : "")
                + (other > 0 ? ",\"other\":" + named("Other", other) : "");
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static String point(long timestamp, long count) {
        return "{\"timestamp\":" + timestamp + ",\"count\":" + count + "}";
    }

    static String named(String name, long total) {
        return "{\"name\":" + q(name) + ",\"total\":" + total + "}";
    }

    static LocalDate today() {
        return LocalDate.now(ZoneOffset.UTC);
    }

    static LocalDate utcDate(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate();
    }

    static long time(Hit hit, LocalDate today) {
        return today.minusDays(hit.daysAgo()).atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], UTF_8), kv.length == 2 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return q;
    }

    static String need(Map<String, String> q, String name) {
        String value = q.get(name);
        if (value == null) {
            throw new IllegalArgumentException("missing query parameter " + name);
        }
        return value;
    }

    // ---- JSON ----

    static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    static String error(String message) {
        return "{\"error\":" + q(String.valueOf(message)) + "}";
    }

    /** The string value of a top-level key in a flat JSON object, unescaped; null if absent. */
    static String jsonString(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) {
            return null;
        }
        String s = m.group(1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                c = s.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if ("bfnrt".indexOf(c) >= 0) {
                    c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    static void reply(HttpExchange x, int code, String json) throws IOException {
        System.out.println(x.getRequestMethod() + " " + x.getRequestURI() + " -> " + code);
        byte[] body = json == null ? new byte[0] : json.getBytes(UTF_8);
        if (json != null) {
            x.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        }
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    // ---- site pages on 80 ----

    static void page(Socket socket) {
        try (socket) {
            socket.setSoTimeout(10_000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), ISO_8859_1));
            String[] request = String.valueOf(in.readLine()).split(" ");
            String host = "";
            for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
                if (line.regionMatches(true, 0, "Host:", 0, 5)) {
                    host = line.substring(5).trim().replaceFirst(":\\d+$", "");
                }
            }
            String path = request.length > 1 ? request[1].replaceFirst("[?#].*", "") : "/";
            String title = request[0].equals("GET") ? titles.get(pageKey(host + path)) : null;
            String status = title == null ? "404 Not Found" : "200 OK";
            String type = title == null ? "text/plain" : "text/html";
            byte[] body = (title == null ? "Not found\n" : "<html><head><title>" + title + "</title></head><body><h1>"
                    + title + "</h1><p>Stand-in page of " + host + path + "</p></body></html>\n").getBytes(UTF_8);
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "; charset=UTF-8\r\nContent-Length: "
                    + body.length + "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (IOException e) {
            System.out.println("page request failed: " + e);
        }
    }
}
