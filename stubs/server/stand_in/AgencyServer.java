/*
 * Serves the app's booking web service over HTTP and HTTPS and its message feed over a raw socket,
 * building each answer from data files and settings. start() binds all three listeners plus a
 * daemon thread that accepts message connections. handle() routes each web request by its
 * normalised path while holding the class lock, so the shared token, request and sold-seat maps
 * are touched by one request at a time. A login token must come back as a Bearer header on later
 * calls. GetCaptcha opens a Request, and Reservation must match its code before seats are added to
 * sold; stop() clears all of that state.
 */
package stand_in;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the travel agency's booking web service and its message server, which can't be
 * had here. Written from the app's callers in ws_job/ (their Gson classes are the contract), it
 * computes every answer from the request and the small files in stubs/server/data/:
 * <ul>
 * <li>https api.flights.example:443 — magoyan.aspx (a fresh token as the whole reply body),
 * ResponsePage/CheckVersion.aspx and ResponsePage/advSearch.aspx (?idA=agency);</li>
 * <li>https api.flightbooking.example:443 — APi/WebService/Airportlist, Available, Available15Days,
 * GetCaptcha, Reservation (Authorization: Bearer token), and the pictures it hands out:
 * /captcha/&lt;id_request&gt;.png, /ads/&lt;file&gt;;</li>
 * <li>booking.example:40005 — the message server: a raw HTTP/1.0 POST whose body
 * ({"AgencyID":"..","last_id_message":n}, as CometService sends it) ends with "&lt;&lt;EOF&gt;&gt;", answered with the newer messages
 * as a JSON array and a reply ending with "&lt;&lt;EOF&gt;&gt;".</li>
 * </ul>
 * The names reach 127.0.0.1 through stubs/server/hosts (-Djdk.net.hosts.file); the https side uses
 * stubs/server/agency.p12 (password changeit), which is also the app's trust store. Settings:
 * -Dstandin.home (default stubs/server), -Dstandin.data (default home/data), and -Dstandin.key for
 * any key of data/settings.properties, read on every request.
 */
public final class AgencyServer {
    static final ZoneId TEHRAN = ZoneId.of("Asia/Tehran");
    // schedule.csv columns
    static final int FROM = 0, TO = 1, DAYS = 2, TIME = 3, AIRLINE = 4, IATA = 5, NUMBER = 6, TYPE = 7,
            CABIN = 8, LABEL = 9, CARRIER = 10, SEATS = 11, ADULT = 12, WHEELCHAIR = 15;
    static final String END = "<<EOF>>";

    private static HttpServer http;
    private static HttpsServer https;
    private static ServerSocket comet;
    private static final SecureRandom random = new SecureRandom();
    /**
     * Token -> expiry time; "number@yyyy-MM-dd" -> seats sold; id_request -> open request.
     */
    private static final Map<String, Long> tokens = new HashMap<>();
    private static final Map<String, Integer> sold = new HashMap<>();
    private static final Map<String, Request> requests = new HashMap<>();

    /**
     * A reservation request that GetCaptcha opens for one flight on one day; each reservation
     * attempt uses up its captcha code and a new one takes its place.
     */
    private static final class Request {
        final String id = newId();
        final String[] flight;
        final LocalDate day;
        String code;
        long codeExpires;
        String faktor;

        Request(String[] flight, LocalDate day) {
            this.flight = flight;
            this.day = day;
            newCode();
        }

        void newCode() {
            code = String.format("%05d", random.nextInt(100000));
            codeExpires = System.currentTimeMillis() + Long.parseLong(setting("captchaSeconds")) * 1000;
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("Stand-in agency server: https://api.flights.example/ (443), "
                + "https://api.flightbooking.example/ (443, also http on 80), booking.example:40005; data in " + data(""));
    }

    /**
     * Starts the three listeners on the address the hosts file gives the app's names (127.0.0.1);
     * does nothing when they already run.
     */
    public static synchronized void start() {
        if (http != null) return;
        System.setProperty("java.awt.headless", "true");
        try {
            InetAddress local = InetAddress.getByName("api.flights.example");
            // Each server starts as soon as it is made: stop() frees the port of a started one only.
            SSLContext tls = tls();
            http = HttpServer.create(new InetSocketAddress(local, 80), 0);
            http.createContext("/", AgencyServer::handle);
            http.start();
            https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.createContext("/", AgencyServer::handle);
            https.start();
            comet = new ServerSocket();
            comet.setReuseAddress(true);
            comet.bind(new InetSocketAddress(local, 40005));
            ServerSocket listener = comet;
            Thread accept = new Thread(() -> serveMessages(listener), "stand-in messages");
            accept.setDaemon(true);
            accept.start();
        } catch (IOException | GeneralSecurityException e) {
            stop();
            throw new IllegalStateException("the stand-in could not start", e);
        }
    }

    /**
     * Frees the ports and forgets tokens, requests and sold seats.
     */
    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        try {
            if (comet != null) comet.close();
        } catch (IOException ignored) {
        }
        http = https = null;
        comet = null;
        tokens.clear();
        sold.clear();
        requests.clear();
    }

    /**
     * The code a person would read off the request's captcha picture, for tests; null if no such
     * request.
     */
    public static synchronized String captchaCode(String idRequest) {
        Request r = requests.get(idRequest);
        return r == null ? null : r.code;
    }

    private static SSLContext tls() throws IOException, GeneralSecurityException {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(home(), "agency.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    // ---------------------------------------------------------------- web service

    private static void handle(HttpExchange ex) throws IOException {
        // The app joins "https://host/" and "/APi/..." into "//APi/...", which URI would read as a
        // host name: the raw text is split here.
        String[] target = ex.getRequestURI().toString().split("\\?", 2);
        String path = target[0].replaceAll("/+", "/").toLowerCase();
        String query = target.length > 1 ? target[1] : "";
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Object reply;
        try {
            synchronized (AgencyServer.class) {
                Request pictured = requests.get(path.replaceFirst("^/captcha/(\\d+)\\.png$", "$1"));
                if (path.equals("/magoyan.aspx")) {
                    String token = login(body);
                    send(ex, token == null ? 403 : 200, "text/plain; charset=utf-8", token == null ? "" : token);
                    return;
                } else if (pictured != null) {
                    send(ex, 200, "image/png", Pictures.captcha(pictured.code));
                    return;
                } else if (path.startsWith("/ads/") && csv("ads.csv").stream().anyMatch(a -> ("/ads/" + a[1]).equals(path))) {
                    send(ex, 200, path.endsWith(".gif") ? "image/gif" : "image/png", Pictures.banner(path.substring(5)));
                    return;
                }
                switch (path) {
                    case "/responsepage/checkversion.aspx": reply = checkVersion(query); break;
                    case "/responsepage/advsearch.aspx": reply = ads(query); break;
                    case "/api/webservice/airportlist": reply = tokenOk(auth) ? ok(airports()) : fail("201", "no valid token"); break;
                    case "/api/webservice/available": reply = available(auth, body, false); break;
                    case "/api/webservice/available15days": reply = available(auth, body, true); break;
                    case "/api/webservice/getcaptcha": reply = captcha(auth, body); break;
                    case "/api/webservice/reservation": reply = reserve(auth, body); break;
                    default: send(ex, 404, "text/plain; charset=utf-8", "not found: " + path); return;
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", e.toString());
            return;
        }
        send(ex, 200, "application/json; charset=utf-8", Json.write(reply, false));
    }

    private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * WSLogin's body is the agency id; its reply body, whole, is the token.
     */
    private static String login(String agency) {
        if (!agency.trim().equals(setting("agency"))) return null;
        String token = String.format("%032x", new java.math.BigInteger(128, random));
        tokens.put(token, System.currentTimeMillis() + Long.parseLong(setting("tokenSeconds")) * 1000);
        return token;
    }

    private static boolean tokenOk(String auth) {
        Long until = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
        return until != null && System.currentTimeMillis() < until;
    }

    private static Object checkVersion(String query) {
        if (!query.equals("idA=" + setting("agency"))) return fail("101", "unknown agency");
        String version = setting("version"), older = settings().getProperty("version");
        // A newer version than the file's makes the file's one conflicted, unless that is set too.
        String conflicted = System.getProperty("standin.conflicted_versions", settings().getProperty("conflicted_versions")
                + (version.equals(older) ? "" : "," + older));
        String apk = "charterflight-" + version + ".apk";
        return ok(Json.obj("version", version, "apk_name", apk, "link", setting("download") + apk,
                "WSURL", setting("WSURL"), "update_notes", setting("update_notes").replace("{version}", version),
                "conflicted_versions", conflicted, "release_date", setting("release_date"), "bank", setting("bank"),
                "Id_agency", setting("agency")));
    }

    private static Object ads(String query) {
        if (!query.equals("idA=" + setting("agency"))) return fail("101", "unknown agency");
        List<Object> data = new ArrayList<>();
        for (String[] a : csv("ads.csv")) {
            data.add(Json.obj("Id_agency", setting("agency"), "urlImage", setting("WSURL") + "ads/" + a[1],
                    "urlPageName", a[0], "urlDescri", a[4], "urlShow", a[3], "urlLink", a[2]));
        }
        return ok(data);
    }

    private static List<Object> airports() {
        List<Object> data = new ArrayList<>();
        for (String[] a : csv("airports.csv")) {
            data.add(Json.obj("IATA_airport", a[0], "code_int", a[1], "name_en", a[2], "name_fa", a[3]));
        }
        return data;
    }

    /**
     * The flights of a route on one day, or (fifteen) the cheapest open flight of each of the 15
     * days from today in Tehran, with price_final and capacity 0 on a day without a seat.
     */
    private static Object available(String auth, String body, boolean fifteen) {
        if (!tokenOk(auth)) return fail("201", "no valid token");
        Map<String, Object> request;
        try {
            request = map(Json.parse(body));
        } catch (RuntimeException e) {
            return fail("2000", "the request is not JSON");
        }
        String from = str(request.get("from_flight")).toUpperCase(), to = str(request.get("to_flight")).toUpperCase();
        if (airports().stream().noneMatch(a -> from.equals(map(a).get("IATA_airport")))
                || airports().stream().noneMatch(a -> to.equals(map(a).get("IATA_airport")))) {
            return fail("202", "unknown airport");
        }
        if (from.equals(to)) return fail("203", "origin and destination are the same");
        LocalDate today = LocalDate.now(TEHRAN);
        List<Object> data = new ArrayList<>();
        if (fifteen) {
            for (int n = 0; n < 15; n++) {
                LocalDate day = today.plusDays(n);
                String[] best = null;
                for (String[] f : flights(from, to, day)) {
                    if (seatsLeft(f, day) > 0 && (best == null || Long.parseLong(f[ADULT]) < Long.parseLong(best[ADULT]))) best = f;
                }
                Map<String, Object> row = best != null ? details(best, day)
                        : Json.obj("from", from, "to", to, "date_flight", day.toString(), "price_final", "0", "capacity", "0");
                row.put("ROW_NUM2", String.valueOf(n + 1));
                data.add(row);
            }
            return ok(data);
        }
        LocalDate day = date(str(request.get("date_flight")));
        if (day == null || day.isBefore(today)) return fail("204", "bad or past date");
        for (String[] f : flights(from, to, day)) data.add(details(f, day));
        return ok(data);
    }

    private static List<String[]> flights(String from, String to, LocalDate day) {
        List<String[]> found = new ArrayList<>();
        for (String[] f : csv("schedule.csv")) {
            if (f[FROM].equals(from) && f[TO].equals(to) && f[DAYS].contains(String.valueOf(day.getDayOfWeek().getValue()))) found.add(f);
        }
        found.sort(Comparator.comparing(f -> f[TIME]));
        return found;
    }

    private static int seatsLeft(String[] flight, LocalDate day) {
        return Math.max(0, Integer.parseInt(flight[SEATS]) - sold.getOrDefault(flight[NUMBER] + "@" + day, 0));
    }

    private static Map<String, Object> details(String[] f, LocalDate day) {
        return Json.obj("from", f[FROM], "to", f[TO], "date_flight", day.toString(), "time_flight", f[TIME],
                "number_flight", f[NUMBER], "ajency_online_ID", setting("agency"), "cabinclass", f[CABIN],
                "airline", f[AIRLINE], "price_final", f[ADULT], "price_final_chd", f[ADULT + 1],
                "price_final_inf", f[ADULT + 2], "type", f[TYPE], "carrier", f[CARRIER],
                "capacity", String.valueOf(seatsLeft(f, day)), "weelchairsupport", f[WHEELCHAIR],
                "linktosite", setting("site") + "?no=" + f[NUMBER] + "&date=" + day, "IATA_code", f[IATA],
                "DisplayLable", f[LABEL]);
    }

    /**
     * Opens a request for the chosen flight with a random code, whose picture is at link_captcha.
     */
    private static Object captcha(String auth, String body) {
        if (!tokenOk(auth)) return fail("301", "no valid token");
        Map<String, Object> request;
        LocalDate day;
        try {
            request = map(Json.parse(body));
            day = LocalDate.parse(str(request.get("date_flight")));
        } catch (RuntimeException e) {
            return fail("305", "the request is not JSON or has no date_flight");
        }
        String[] flight = null;
        for (String[] f : flights(str(request.get("from_flight")), str(request.get("to_flight")), day)) {
            if (f[NUMBER].equals(request.get("number_flight"))) flight = f;
        }
        if (flight == null || day.isBefore(LocalDate.now(TEHRAN))) return fail("303", "no such flight on that day");
        if (seatsLeft(flight, day) == 0) return fail("304", "the flight is full");
        Request r = new Request(flight, day);
        requests.put(r.id, r);
        return ok(Json.obj("link_captcha", setting("WSURL") + "captcha/" + r.id + ".png", "id_request", r.id));
    }

    /**
     * Checks the request, its captcha, the passengers and the seats; then takes the seats and
     * answers the invoice. Charter fares are the adult fare for everyone.
     */
    private static Object reserve(String auth, String body) {
        if (!tokenOk(auth)) return fail("-401", "no valid token");
        Map<String, Object> request;
        List<?> passengers;
        try {
            request = map(Json.parse(body));
            passengers = (List<?>) request.get("Passengers");
        } catch (RuntimeException e) {
            return fail("-4000", "the request is not JSON");
        }
        Request r = requests.get(str(request.get("id_request")));
        if (r == null) return fail("-403", "unknown id_request");
        if (r.faktor != null) return fail("-430", "this request is already reserved");
        boolean expired = System.currentTimeMillis() > r.codeExpires, right = r.code.equals(str(request.get("captchcode")).trim());
        r.newCode();
        if (expired) return fail("-411", "the captcha has expired");
        if (!right) return fail("-407", "wrong captcha");
        LocalDate today = LocalDate.now(TEHRAN);
        if (r.day.isBefore(today)) return fail("-404", "the flight has left");
        if (passengers == null || passengers.isEmpty()) return fail("-414", "no passengers");
        if (passengers.size() > 9) return fail("-415", "more than 9 passengers");
        int[] count = new int[3];
        long total = 0;
        List<Object> info = new ArrayList<>();
        for (Object o : passengers) {
            Map<String, Object> p = map(o);
            int type = List.of("adl", "chd", "inf").indexOf(str(p.get("passengerType")));
            if (type < 0) return fail("-4000", "passengerType is not adl, chd or inf");
            count[type]++;
            if (str(p.get("fnameen")).isBlank() || str(p.get("lnameen")).isBlank()) return fail("-421", "a passenger has no name");
            String code = str(p.get("passengerCode"));
            LocalDate expires = date(str(p.get("expdate"))), born = date(str(p.get("birthday")));
            boolean iranian = str(p.get("nationality")).equals("1");
            if (iranian && !nationalCodeOk(code)) return fail("-422", "bad national code");
            if (!iranian && (code.isBlank() || expires == null || !expires.isAfter(r.day))) {
                return fail("-423", "no passport number, or it expires before the flight");
            }
            if (born == null || born.isAfter(today)) return fail("-424", "bad birthday");
            String fare = r.flight[r.flight[TYPE].contains("charter") ? ADULT : ADULT + type];
            total += Long.parseLong(fare);
            info.add(Json.obj("fname", p.get("fnameen"), "lname", p.get("lnameen"), "type", p.get("passengerType"), "fare", fare));
        }
        if (count[2] > count[0]) return fail("-418", "more infants than adults");
        if (count[0] + count[1] > seatsLeft(r.flight, r.day)) return fail("-420", "not enough seats");
        if (!str(request.get("Mobile")).matches("(\\+98|0)9\\d{9}")) return fail("-425", "bad mobile number");
        if (!str(request.get("Email")).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("-426", "bad email");
        sold.merge(r.flight[NUMBER] + "@" + r.day, count[0] + count[1], Integer::sum);
        r.faktor = newId();
        return ok(Json.obj("id_faktor", r.faktor, "id_request", r.id, "totalprice_request", String.valueOf(total),
                "msg", "رزرو انجام شد؛ برای صدور بلیط پرداخت کنید.", "passenger_info", info));
    }

    /**
     * Ten digits, not all the same, the last one the check digit of the first nine.
     */
    private static boolean nationalCodeOk(String code) {
        if (!code.matches("\\d{10}") || code.chars().distinct().count() == 1) return false;
        int sum = 0;
        for (int k = 0; k < 9; k++) sum += (code.charAt(k) - '0') * (10 - k);
        return code.charAt(9) - '0' == (sum % 11 < 2 ? sum % 11 : 11 - sum % 11);
    }

    // ---------------------------------------------------------------- message server

    private static void serveMessages(ServerSocket listener) {
        while (!listener.isClosed()) {
            try {
                Socket socket = listener.accept();
                Thread t = new Thread(() -> answerMessages(socket), "stand-in message reply");
                t.setDaemon(true);
                t.start();
            } catch (IOException closedByStop) {
                return;
            }
        }
    }

    /**
     * Reads up to the end marker, answers the messages for that agency (or "all") whose id is
     * above last_id_message, oldest first, non-ASCII escaped so that characters and bytes agree.
     */
    private static void answerMessages(Socket socket) {
        try (socket) {
            socket.setSoTimeout(30000);
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            String text = "";
            for (int b; !text.endsWith(END) && (b = in.read()) >= 0; text = read.toString(StandardCharsets.UTF_8)) {
                read.write(b);
            }
            String body = text.substring(text.indexOf("\r\n\r\n") + 4).replace(END, "").trim();
            Map<String, Object> request = map(Json.parse(body));
            String agency = str(request.get("AgencyID"));
            long last = Long.parseLong(str(request.get("last_id_message")));
            List<Map<String, Object>> messages = new ArrayList<>();
            for (Object o : (List<?>) Json.parse(Files.readString(data("messages.json")))) {
                Map<String, Object> m = map(o);
                if ((m.get("agency").equals("all") || m.get("agency").equals(agency)) && Long.parseLong(str(m.get("id_message"))) > last) messages.add(m);
            }
            messages.sort(Comparator.comparing(m -> Long.parseLong(str(m.get("id_message")))));
            List<Object> reply = new ArrayList<>();
            for (Map<String, Object> m : messages) {
                reply.add(Json.obj("id_message", m.get("id_message"), "sender", m.get("sender"), "title", m.get("title"),
                        "context", m.get("context"), "content", m.get("content"), "date", m.get("date"),
                        "type", m.get("type"), "type_body", m.get("type_body")));
            }
            String json = Json.write(reply, true);
            String answer = "HTTP/1.0 200 OK\r\nContent-Type: text/json; charset=utf-8\r\nContent-Length: " + json.length()
                    + "\r\n\r\n" + json + END;
            socket.getOutputStream().write(answer.getBytes(StandardCharsets.US_ASCII));
            socket.getOutputStream().flush();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- data and helpers

    static String home() {
        return System.getProperty("standin.home", "stubs/server");
    }

    static Path data(String name) {
        return Path.of(System.getProperty("standin.data", home() + "/data"), name);
    }

    /**
     * The rows of a data file, without blank lines and "#" comments.
     */
    static List<String[]> csv(String name) {
        List<String[]> rows = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(data(name))) {
                if (!line.isBlank() && !line.startsWith("#")) rows.add(line.trim().split("\\s*,\\s*", -1));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + data(name), e);
        }
        return rows;
    }

    static Properties settings() {
        Properties p = new Properties();
        try (Reader in = Files.newBufferedReader(data("settings.properties"))) {
            p.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + data("settings.properties"), e);
        }
        return p;
    }

    static String setting(String key) {
        return System.getProperty("standin." + key, settings().getProperty(key));
    }

    private static String newId() {
        return String.valueOf(1000000 + random.nextInt(9000000));
    }

    private static Map<String, Object> ok(Object data) {
        return Json.obj("Result", "true", "Msg", "", "Data", data);
    }

    private static Map<String, Object> fail(String code, String why) {
        return Json.obj("Result", "false", "Msg", code, "Data", why);
    }

    /**
     * "yyyy-M-d", padded or not, or null.
     */
    private static LocalDate date(String text) {
        try {
            String[] p = text.trim().split("-");
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }
}
