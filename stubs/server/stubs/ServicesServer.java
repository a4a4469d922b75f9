/*
 * Stand-in for the loyalty programme's web services: a small working replacement server on
 * localhost:47811 that the app's service URLs (res/values/services.xml) point at. It keeps members,
 * miles, statements, social links and sessions in memory, starting from stubs/data/members.json,
 * and computes every reply from the request and that state. It also hosts the Instagram sign-in
 * stand-in (InstagramStandIn) under /instagram/.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Requests under /services/ reach services, which reads the fields, serves member/card as HTML and
 * passes every other path to reply. reply picks the handler for the path; the handler either
 * returns its JSON fields or throws Refused, and both outcomes are wrapped with a statusResponse
 * and sent with status 200. All member and session state is held in the two static maps, which the
 * synchronized reply, card and command methods change one call at a time. The public start, stop,
 * reset and forgetSessions calls go through control to command.
 */
public final class ServicesServer {

    public static final int PORT = 47811;
    /**
     * After three wrong PINs in a row, login refuses even the right PIN until recoverPin or a
     * reset sets the count back to zero.
     */
    private static final int MAX_FAILED_LOGINS = 3;
    /**
     * The only names link accepts, compared case-sensitively.
     */
    private static final List<String> NETWORKS = List.of("FACEBOOK", "TWITTER", "GOOGLE", "INSTAGRAM");
    /**
     * STRICT with uuuu rejects dates that do not exist: 31/02/2020 fails to parse instead of being
     * moved to 29/02/2020.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/uuuu").withResolverStyle(ResolverStyle.STRICT);
    /**
     * Without HTML escaping, characters such as < and = in names and descriptions stay literal in
     * the JSON.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Source of the session ids, Instagram codes, access tokens and new TP numbers.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Null while stopped; only command sets it, under the class lock.
     */
    private static HttpServer server;
    /** Members by TP number, in the data file's order. */
    private static final Map<String, Member> members = new LinkedHashMap<>();
    /** Live sessions: JSESSIONID to TP number. */
    private static final Map<String, String> sessions = new HashMap<>();

    private ServicesServer() {
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Services replacement server on http://localhost:" + PORT + "/services/ and /instagram/");
        // Joining its own thread never returns, which keeps main waiting while the server's
        // threads answer requests.
        Thread.currentThread().join();
    }

    /** Starts the server with the data file's members; does nothing while it runs. */
    public static void start() {
        control("start");
    }

    public static void stop() {
        control("stop");
    }

    /** Reloads the members from the data file and drops every session and Instagram code. */
    public static void reset() {
        control("reset");
    }

    /** Ends every live session, so the next in-session call is refused with access denied. */
    public static void forgetSessions() {
        control("forgetSessions");
    }

    /**
     * Robolectric loads this class anew in each sandbox. The first copy called registers its
     * command handler in the system properties, and every copy sends its commands there, so the
     * JVM has one server and one state.
     */
    @SuppressWarnings("unchecked")
    private static void control(String command) {
        // Only the handler stored by the first call is kept, so every copy's command ends in that
        // copy's synchronized command and works on that copy's static state.
        Consumer<String> handler = ServicesServer::command;
        ((Consumer<String>) System.getProperties().computeIfAbsent("stubs.ServicesServer", key -> handler)).accept(command);
    }

    private static synchronized void command(String command) {
        if (command.equals("start") && server == null) {
            // Reset runs before the server is created, so members are loaded before any request
            // can arrive.
            command("reset");
            try {
                // The server binds only to the loopback address; a backlog of 0 leaves the queue
                // length to the system.
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.createContext("/services/", ServicesServer::services);
            server.createContext("/instagram/", InstagramStandIn::handle);
            server.start();
        } else if (command.equals("stop") && server != null) {
            // Stop leaves members and sessions in memory, but a later start resets them anyway.
            server.stop(0);
            server = null;
        } else if (command.equals("reset")) {
            members.clear();
            for (Member m : loadMembers()) {
                // Each statement is put newest first by movementDate; entries with the same date
                // keep their file order because the sort is stable. A date not in dd/MM/yyyy makes
                // the reset throw.
                m.statement.sort(Comparator.comparing((Transaction t) -> LocalDate.parse(t.movementDate(), DATE)).reversed());
                // Duplicate TP numbers in the file leave the later member in the earlier one's
                // place.
                members.put(m.tpNumber, m);
            }
            sessions.clear();
            InstagramStandIn.reset();
        } else if (command.equals("forgetSessions")) {
            sessions.clear();
        }
    }

    private static List<Member> loadMembers() {
        // The data is read from the classpath copy if there is one, otherwise from the file
        // relative to the working directory.
        try (InputStream in = ServicesServer.class.getResourceAsStream("/stubs/members.json")) {
            InputStream data = in != null ? in : Files.newInputStream(Paths.get("stubs/data/members.json"));
            try (Reader reader = new InputStreamReader(data, StandardCharsets.UTF_8)) {
                // Gson builds each Member with its no-arg constructor and fills fields by JSON
                // name, so a member without socialLogins or statement keeps an empty list.
                return GSON.fromJson(reader, new TypeToken<List<Member>>() { }.getType());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void services(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/services/".length());
        try {
            Map<String, String> p = params(ex);
            // The card page is HTML and is sent outside the JSON wrapper.
            if (path.equals("member/card")) {
                send(ex, 200, "text/html", card(ex, p));
            } else {
                JsonObject reply = reply(ex, path, p);
                if (reply == null) {
                    send(ex, 404, "text/plain", "No such service: " + path);
                } else {
                    JsonObject wrapper = new JsonObject();
                    // The wrapper key is the path's last segment plus Response:
                    // member/transferMiles gives {"transferMilesResponse": {...}}.
                    wrapper.add(path.substring(path.lastIndexOf('/') + 1) + "Response", reply);
                    send(ex, 200, "application/json", GSON.toJson(wrapper));
                }
            }
        } catch (IllegalArgumentException e) {
            // URLDecoder throws IllegalArgumentException on a malformed escape such as %zz, so
            // such a request gets 400 instead of a JSON reply.
            send(ex, 400, "text/plain", "Bad request: " + e.getMessage());
        }
    }

    /** The reply's fields with its statusResponse, or null for an unknown path. */
    private static synchronized JsonObject reply(HttpExchange ex, String path, Map<String, String> p) {
        // Synchronized, so each call reads and changes members and sessions without another
        // request in between.
        JsonObject reply;
        try {
            switch (path) {
                case "member/login": reply = login(ex, p); break;
                case "member/socialLogin": reply = socialLogin(ex, p); break;
                case "member/logout": reply = logout(ex); break;
                case "member/shortEnrollment": reply = shortEnrollment(p); break;
                case "member/recoverPin": reply = recoverPin(p); break;
                case "member/statement": reply = statement(ex, p); break;
                case "member/transferMiles": reply = transferMiles(ex, p); break;
                case "member/socialLink": reply = socialLink(ex, p); break;
                // Returns without a statusResponse; services turns the null into a 404.
                default: return null;
            }
            // Added only after the handler returns, so a refused call never carries a success
            // status.
            reply.add("statusResponse", status(true, new JsonArray()));
        } catch (Refused r) {
            // A refused call replies with only the status and its single error. Changes made
            // before the throw remain, such as the failed-login count raised by login.
            JsonObject error = new JsonObject();
            error.addProperty("errorCode", r.code);
            error.addProperty("errorTitle", r.title);
            error.addProperty("errorMessage", r.getMessage());
            JsonArray errors = new JsonArray();
            errors.add(error);
            reply = new JsonObject();
            reply.add("statusResponse", status(false, errors));
        }
        return reply;
    }

    private static JsonObject status(boolean success, JsonArray errors) {
        JsonObject status = new JsonObject();
        status.addProperty("isSuccess", success);
        status.add("error", errors);
        return status;
    }

    private static JsonObject login(HttpExchange ex, Map<String, String> p) throws Refused {
        String tpNumber = required(p, "tpNumber", "Login");
        Member m = members.get(tpNumber);
        if (m == null) {
            throw new Refused("InvalidTpNumber", "Login", "There is no member with TP number " + tpNumber + ".");
        }
        // The check comes before the PIN comparison, so a blocked member cannot unblock by trying
        // more PINs.
        if (m.failedLogins >= MAX_FAILED_LOGINS) {
            throw new Refused("PinBlocked", "Login", "The PIN is blocked after " + MAX_FAILED_LOGINS + " wrong attempts. Please recover your PIN.");
        }
        if (!m.pinCode.equals(p.get("pinCode"))) {
            // Example: from 0, a wrong PIN raises the count to 1 and reports 2 attempts left; the
            // third wrong one reports 0, and the next attempt is refused with PinBlocked.
            m.failedLogins++;
            throw new Refused("InvalidPin", "Login", "The PIN is not correct. Attempts left: " + (MAX_FAILED_LOGINS - m.failedLogins) + ".");
        }
        // The optional link runs before the count is reset and the session is opened. If the link
        // is refused, the login is refused as well and the failed count stays.
        if (p.get("networkId") != null && p.get("socialNetwork") != null) {
            link(m, p.get("socialNetwork"), p.get("networkId"));
        }
        m.failedLogins = 0;
        return openSession(ex, m);
    }

    private static JsonObject socialLogin(HttpExchange ex, Map<String, String> p) throws Refused {
        String networkId = required(p, "networkId", "Login");
        // The member is found by the network id alone, whatever network it was linked under;
        // socialNetwork only appears in the message.
        Member m = linkedMember(networkId);
        if (m == null) {
            throw new Refused("SocialLoginError", "Login", "No member is linked to this " + p.getOrDefault("socialNetwork", "social network") + " account.");
        }
        return openSession(ex, m);
    }

    private static JsonObject openSession(HttpExchange ex, Member m) {
        // Each login opens a new session; earlier sessions of the same member stay live until
        // logout, reset or forgetSessions.
        String id = randomHex();
        sessions.put(id, m.tpNumber);
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");

        JsonObject profile = new JsonObject();
        profile.addProperty("salutation", m.salutation);
        profile.addProperty("firstName", m.firstName);
        profile.addProperty("lastName", m.lastName);
        profile.addProperty("email", m.email);
        profile.addProperty("mobileNumber", m.mobileNumber);
        profile.addProperty("birthDate", m.birthDate);
        JsonObject account = new JsonObject();
        account.addProperty("tierLevel", m.tierLevel);
        account.addProperty("milesToExpireDate", m.milesToExpireDate);
        account.addProperty("statusMilesBalance", m.statusMiles);
        account.addProperty("milesBalance", m.miles);
        account.addProperty("milesToExpire", m.milesToExpire);
        account.addProperty("milesUntilNextLevel", m.milesUntilNextLevel);
        account.addProperty("segmentsFlown", m.segmentsFlown);
        account.addProperty("segmentsUntilNextLevel", m.segmentsUntilNextLevel);

        JsonObject reply = new JsonObject();
        reply.addProperty("tpNumber", m.tpNumber);
        reply.add("myProfile", profile);
        reply.add("myAccount", account);
        reply.add("socialLogins", GSON.toJsonTree(m.socialLogins));
        // This is 3 after a PIN login, since login resets the count first, but a social login
        // reports whatever count the member still has.
        reply.addProperty("remainFailedLoginCount", MAX_FAILED_LOGINS - m.failedLogins);
        return reply;
    }

    private static JsonObject logout(HttpExchange ex) {
        // Without a session cookie the id is empty and nothing is removed; logout still succeeds.
        sessions.remove(sessionId(ex));
        return new JsonObject();
    }

    private static JsonObject shortEnrollment(Map<String, String> p) throws Refused {
        String title = "Registration";
        Member m = new Member();
        // required trims, so the stored values have no surrounding spaces.
        m.salutation = required(p, "salutation", title);
        m.firstName = required(p, "firstName", title);
        m.lastName = required(p, "lastName", title);
        m.birthDate = required(p, "birthdate", title);
        m.email = required(p, "email", title);
        String phone = required(p, "mobilePhoneNumber", title);
        m.pinCode = required(p, "pinCode", title);
        LocalDate today = LocalDate.now();
        try {
            // The birth date must parse strictly and fall before today, so today's date is refused
            // too.
            if (!LocalDate.parse(m.birthDate, DATE).isBefore(today)) {
                throw new Refused("InvalidField", title, "The birth date must be in the past.");
            }
        } catch (DateTimeParseException e) {
            throw new Refused("InvalidField", title, "The birth date must be a date as dd/MM/yyyy.");
        }
        if (!m.email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Refused("InvalidField", title, "The email address is not valid.");
        }
        // Only 6 to 15 plain digits; a country prefix comes separately in mobilePhoneCountry.
        if (!phone.matches("\\d{6,15}")) {
            throw new Refused("InvalidField", title, "The mobile phone number is not valid.");
        }
        if (!m.pinCode.matches("\\d{4,6}")) {
            throw new Refused("InvalidField", title, "The PIN must have 4 to 6 digits.");
        }
        // The confirmation is compared as sent, without trimming, with the trimmed PIN.
        if (!m.pinCode.equals(p.get("pinCodeConfirmation"))) {
            throw new Refused("InvalidField", title, "The PIN and its confirmation differ.");
        }
        // Emails must be unique among all members, ignoring case.
        for (Member other : members.values()) {
            if (other.email.equalsIgnoreCase(m.email)) {
                throw new Refused("EICLPError", title, "The email " + m.email + " already belongs to a member of the programme.");
            }
        }
        // The link is made before the member is stored, and linkedMember only scans stored
        // members, so a refused link leaves no new member behind.
        if (p.get("networkId") != null && p.get("socialNetwork") != null) {
            link(m, p.get("socialNetwork"), p.get("networkId"));
        }
        do {
            // The TP number has nine digits, from 100,000,000 to 999,999,999, and is drawn again
            // until it is unused.
            m.tpNumber = String.valueOf(100_000_000 + RANDOM.nextInt(900_000_000));
        } while (members.containsKey(m.tpNumber));
        // With a country of +351 and a phone of 912345678, the stored number is +351 912345678.
        m.mobileNumber = p.get("mobilePhoneCountry") == null ? phone : p.get("mobilePhoneCountry") + " " + phone;
        m.tierLevel = "SM";
        // Miles of a new member expire on 31 December of the current year; the balances the code
        // does not set here stay 0.
        m.milesToExpireDate = today.withMonth(12).withDayOfMonth(31).format(DATE);
        m.milesUntilNextLevel = 2500;
        m.segmentsUntilNextLevel = 8;
        members.put(m.tpNumber, m);

        JsonObject reply = new JsonObject();
        reply.addProperty("newTpNumber", m.tpNumber);
        reply.addProperty("pinCode", m.pinCode);
        reply.addProperty("cardName", (m.firstName + " " + m.lastName).toUpperCase(Locale.ROOT));
        return reply;
    }

    private static JsonObject recoverPin(Map<String, String> p) throws Refused {
        // A missing tpNumber or email matches no member and gives RecoverPinError, not
        // MissingField.
        Member m = members.get(p.get("tpNumber"));
        if (m == null || !m.email.equalsIgnoreCase(p.get("email"))) {
            throw new Refused("RecoverPinError", "Recover PIN", "The TP number and the email do not match a member.");
        }
        // The PIN goes to the member's email, which also unblocks it.
        m.failedLogins = 0;
        return new JsonObject();
    }

    private static JsonObject statement(HttpExchange ex, Map<String, String> p) throws Refused {
        JsonObject reply = new JsonObject();
        // The statement stays newest first, because reset sorts it and transfers insert at the
        // front.
        reply.add("extractTransactions", GSON.toJsonTree(sessionMember(ex, p, "Statement").statement));
        return reply;
    }

    private static JsonObject transferMiles(HttpExchange ex, Map<String, String> p) throws Refused {
        String title = "Transfer miles";
        Member from = sessionMember(ex, p, title);
        String destination = required(p, "destination", title);
        Member to = members.get(destination);
        if (to == null) {
            throw new Refused("TransferError", title, "There is no member with TP number " + destination + ".");
        }
        // Both members come from the same map, so an identity comparison finds a transfer to
        // oneself.
        if (to == from) {
            throw new Refused("TransferError", title, "Miles cannot be transferred to the same member.");
        }
        int quantity;
        try {
            quantity = Integer.parseInt(required(p, "quantity", title));
        } catch (NumberFormatException e) {
            // Text that is not a number, or one out of int range, becomes 0 and gets the same
            // refusal as a zero or negative quantity.
            quantity = 0;
        }
        if (quantity <= 0) {
            throw new Refused("TransferError", title, "The quantity must be a positive whole number of miles.");
        }
        // The whole balance may be sent: with 1000 miles, a quantity of 1000 passes and leaves 0.
        if (quantity > from.miles) {
            throw new Refused("TransferError", title, "Not enough miles: the balance is " + from.miles + ".");
        }
        from.miles -= quantity;
        // Miles to expire never exceed the balance: with 1000 miles, 800 to expire and a transfer
        // of 500, both become 500.
        from.milesToExpire = Math.min(from.milesToExpire, from.miles);
        // Only the receiver's balance grows; its status miles and miles to expire stay as they
        // were.
        to.miles += quantity;
        String today = LocalDate.now().format(DATE);
        // Inserting at index 0 keeps both statements newest first.
        from.statement.add(0, new Transaction(today, "Miles transferred to " + to.tpNumber, quantity, "Debit"));
        to.statement.add(0, new Transaction(today, "Miles transferred from " + from.tpNumber, quantity, "Credit"));
        return new JsonObject();
    }

    private static JsonObject socialLink(HttpExchange ex, Map<String, String> p) throws Refused {
        String title = "Social networks";
        Member m = sessionMember(ex, p, title);
        String network = required(p, "socialNetwork", title);
        String operation = required(p, "operation", title);
        // The operation must be LINK or UNLINK, in upper case.
        if (operation.equals("LINK")) {
            link(m, network, required(p, "networkId", title));
        } else if (operation.equals("UNLINK")) {
            // Unlinking a network that is not linked, or one outside NETWORKS, succeeds and
            // changes nothing.
            m.socialLogins.removeIf(s -> s.name().equals(network));
        } else {
            throw new Refused("SocialLinkError", title, "Unknown operation " + operation + ".");
        }
        return new JsonObject();
    }

    /** Links the network to the member, replacing its earlier link; an id belongs to one member only. */
    private static void link(Member m, String network, String id) throws Refused {
        if (!NETWORKS.contains(network)) {
            throw new Refused("SocialLinkError", "Social networks", "Unknown social network " + network + ".");
        }
        Member owner = linkedMember(id);
        // The id is checked against every network's links: the same id under another network of
        // the same member is allowed.
        if (owner != null && owner != m) {
            throw new Refused("SocialLinkError", "Social networks", "This " + network + " account is already linked to another member.");
        }
        // The earlier link of the same network is dropped first, so each member has at most one
        // link per network.
        m.socialLogins.removeIf(s -> s.name().equals(network));
        m.socialLogins.add(new SocialLogin(network, id));
    }

    private static Member linkedMember(String networkId) {
        // The first member in data order whose link has this id, whatever the network.
        for (Member m : members.values()) {
            for (SocialLogin s : m.socialLogins) {
                if (s.id().equals(networkId)) {
                    return m;
                }
            }
        }
        return null;
    }

    /** The member of the request's live session; a tpNumber sent must be that member's. */
    private static Member sessionMember(HttpExchange ex, Map<String, String> p, String title) throws Refused {
        // A request without a session cookie looks up the empty id, which no session has, since
        // every id is 32 hex characters.
        String tpNumber = sessions.get(sessionId(ex));
        if (tpNumber == null) {
            throw new Refused("AccessDenied", title, "Access denied: the session has expired.");
        }
        // tpNumber is optional here; when it is sent, it has to match the session's member.
        if (p.get("tpNumber") != null && !p.get("tpNumber").equals(tpNumber)) {
            throw new Refused("InvalidTpNumber", title, "TP number " + p.get("tpNumber") + " is not the member of this session.");
        }
        return members.get(tpNumber);
    }

    private static String sessionId(HttpExchange ex) {
        // Every Cookie header is scanned, and the first JSESSIONID found wins.
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.split("=", 2);
                if (pair.length == 2 && pair[0].trim().equals("JSESSIONID")) {
                    return pair[1].trim();
                }
            }
        }
        return "";
    }

    /** The card page; without a live session of that member it is a short notice. */
    private static synchronized String card(HttpExchange ex, Map<String, String> p) {
        // Portuguese labels are used for any languageCode starting with pt, such as pt-BR;
        // anything else, or none, gives English.
        boolean pt = p.getOrDefault("languageCode", "").toLowerCase(Locale.ROOT).startsWith("pt");
        String tpNumber = sessions.get(sessionId(ex));
        // Unlike the JSON services, the card also needs tpNumber, and it has to equal the
        // session's member.
        if (tpNumber == null || !tpNumber.equals(p.get("tpNumber"))) {
            return "<html><body><p>" + (pt ? "Sessão expirada." : "Session expired.") + "</p></body></html>";
        }
        Member m = members.get(tpNumber);
        String[] labels = pt ? new String[] {"Cartão de membro", "Nome", "Número TP", "Nível", "Milhas"}
                : new String[] {"Member card", "Name", "TP number", "Tier", "Miles"};
        // values lines up with labels from index 1; labels[0] is the title.
        String[] values = {m.firstName + " " + m.lastName, m.tpNumber, m.tierLevel, String.valueOf(m.miles)};
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + labels[0] + "</title><style>"
                + "body{margin:0;padding:16px;background:#222;font-family:sans-serif}"
                + ".card{min-height:420px;border-radius:12px;padding:20px;color:#fff;background:#a3123a}"
                + ".row{margin-top:28px}.label{font-size:13px;opacity:.8}.value{font-size:24px}"
                + "</style></head><body><div class=\"card\"><div class=\"value\">" + labels[0] + "</div>");
        for (int i = 0; i < values.length; i++) {
            html.append("<div class=\"row\"><div class=\"label\">").append(labels[i + 1])
                    .append("</div><div class=\"value\">").append(escape(values[i])).append("</div></div>");
        }
        return html.append("</div></body></html>").toString();
    }

    private static String required(Map<String, String> p, String name, String title) throws Refused {
        String value = p.get(name);
        // A field of only spaces counts as missing.
        if (value == null || value.trim().isEmpty()) {
            throw new Refused("MissingField", title, "The field " + name + " is required.");
        }
        return value.trim();
    }

    /** The query's and the form body's fields. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        // Reading the body as ISO-8859-1 turns each byte into one character, so its percent
        // escapes survive until decode reads them as UTF-8.
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        // The query and the body are joined into one field list; a body field overwrites a query
        // field of the same name because it is put later.
        for (String part : ((ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery()) + "&" + body).split("&")) {
            if (!part.isEmpty()) {
                String[] pair = part.split("=", 2);
                // A part without = gets an empty value; decode also turns + into a space.
                p.put(decode(pair[0]), pair.length == 2 ? decode(pair[1]) : "");
            }
        }
        return p;
    }

    /** Decodes a form value (UTF-8, as the request says). */
    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        // An empty body gives a length of 0, which this API takes as a chunked reply; closing the
        // stream below ends the reply either way.
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String escape(String s) {
        // The ampersand is replaced first, so the entities added after it are not escaped a second
        // time.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String randomHex() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        // 16 random bytes give 32 upper-case hex characters.
        return HexFormat.of().withUpperCase().formatHex(bytes);
    }

    /** A member as in the data file; failedLogins counts wrong PINs since the last login. */
    private static final class Member {
        /**
         * Fields are filled from data-file keys of the same names.
         */
        String tpNumber;
        String pinCode;
        String salutation;
        String firstName;
        String lastName;
        String email;
        String mobileNumber;
        String birthDate;
        String tierLevel;
        int miles;
        int statusMiles;
        int milesToExpire;
        String milesToExpireDate;
        int milesUntilNextLevel;
        int segmentsFlown;
        int segmentsUntilNextLevel;
        /**
         * Sent as is in login replies, each entry as {"name":…,"id":…}.
         */
        List<SocialLogin> socialLogins = new ArrayList<>();
        List<Transaction> statement = new ArrayList<>();
        /**
         * Gson skips transient fields, so the count is never read from the file, starts at 0 on
         * each reset and never appears in a reply.
         */
        transient int failedLogins;
    }

    private record SocialLogin(String name, String id) {
    }

    /**
     * Sent as is in statement replies, so the component names are the JSON keys.
     */
    private record Transaction(String movementDate, String movementDescription, int movementBalance, String movementType) {
    }

    /** A refused call: its errorCode, errorTitle and errorMessage. */
    private static final class Refused extends Exception {
        /**
         * code and title become errorCode and errorTitle in reply's error entry.
         */
        final String code;
        final String title;

        Refused(String code, String title, String message) {
            super(message);
            this.code = code;
            this.title = title;
        }
    }
}
