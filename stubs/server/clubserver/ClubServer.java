/*
 * Serves the app's HTTP calls from memory on a loopback port picked at start. Every request goes
 * through handle, which, under the object's lock, files the request's fields by kind and builds
 * the answer. The gateway works in two steps: set_xml.php works out an answer at once and returns
 * its ID, and get_xml_response_by_id.php hands that answer back. Members are keyed by phone and
 * made on the first X15 or registered call. X10 finds a member by SMS code, X20 needs the member's
 * token and code, and ios_login needs a registered member's phone and code.
 */
package clubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the club's servers, which can't be had here, on 127.0.0.1: the gateway
 * (/gws/set_xml.php and /gws/get_xml_response_by_id.php, XML DATAPACKETs) and the portal's calls
 * (/Subscriptions/..., form POSTs answered in JSON). It keeps members, their SMS codes and tokens,
 * and the answers by id; it prints each SMS that it would send, and keeps every request it was
 * sent by kind (the XML type, or the portal call's name) for a run or test to read.
 */
public class ClubServer {
    /**
     * Matches one leaf element whose closing tag repeats the opening name through the
     * backreference, e.g. <Mobile_No>0501</Mobile_No>. Containers never match because their text
     * would hold a '<', and tags with attributes are skipped.
     */
    private static final Pattern FIELD = Pattern.compile("<(\\w+)>([^<]*)</\\1\\s*>");
    private static final String OK = "<AGWS_Response><Error>false</Error><Error_Code>00</Error_Code></AGWS_Response>";
    private static final String UNREGISTERED = "<AGWS_Response><Error>true</Error><Error_Code>01</Error_Code>"
            + "<Error_Description>Unregistered customer</Error_Description></AGWS_Response>";

    private final HttpServer http;
    private final Random random = new Random();
    private final Map<String, Member> members = new HashMap<>();
    private final List<String> answers = new ArrayList<>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private String plate;

    private static class Member {
        String phone, code, userCodeToken, appRegUnqID, name = "", mail = "", birthday = "0000-00-00", gender = "-1";
        boolean registered;
    }

    public ClubServer() throws IOException {
        // Port 0 lets the system pick a free port. With no executor set, requests run one at a
        // time on the server's own thread while the public methods run on the caller's, hence the
        // locking.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Points the app's settings (ApiConstant's system properties) at this server. */
    public void pointAppHere() {
        String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        System.setProperty("bubbles.gateway", base + "gws/");
        System.setProperty("bubbles.portal", base + "Subscriptions/");
    }

    /** The code that the last SMS to this phone carried, or null. */
    public synchronized String smsCode(String phone) {
        Member member = members.get(phone);
        return member == null ? null : member.code;
    }

    /** A member who has registered with these details; gives the member's SMS code. */
    public synchronized String registered(String phone, String name, String mail, String birthday, String gender) {
        // Reuses a member the app already asked an SMS for, keeping that member's code, so a test
        // gets the code without an X15 request.
        Member member = memberFor(phone);
        member.name = name;
        member.mail = mail;
        member.birthday = birthday;
        member.gender = gender;
        member.registered = true;
        return member.code;
    }

    /** The plate that number_recogniser reads off the next images. */
    public synchronized void handPlate(String plate) {
        this.plate = plate;
    }

    /** The requests of this kind (X15, M09, ios_login, logout...) that were sent, oldest first. */
    public synchronized List<Map<String, String>> received(String kind) {
        return new ArrayList<>(received.getOrDefault(kind, new ArrayList<>()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        synchronized (this) {
            if (path.equals("/gws/set_xml.php")) {
                Map<String, String> fields = xmlFields(body);
                received.computeIfAbsent(fields.get("AGWS_XmlType"), k -> new ArrayList<>()).add(fields);
                answers.add(answer(fields));
                // The ID is the answer's 1-based position, so the first packet gets 1. Answers are
                // never removed, so an ID can be read again.
                answer = "<DATAPACKET><Error>false</Error><Error_Code>00</Error_Code><ID>" + answers.size() + "</ID></DATAPACKET>";
            } else if (path.equals("/gws/get_xml_response_by_id.php")) {
                // A missing ID reads as 0 and gets error 02; a non-numeric one throws
                // NumberFormatException out of handle before any response is sent.
                int id = Integer.parseInt(xmlFields(body).getOrDefault("ID", "0").trim());
                answer = id > 0 && id <= answers.size() ? answers.get(id - 1)
                        : "<DATAPACKET><Error>true</Error><Error_Code>02</Error_Code></DATAPACKET>";
            } else if (path.startsWith("/Subscriptions/")) {
                // The call is the last path segment, so /Subscriptions/x/ios_login is ios_login.
                // Unknown calls are still recorded, then get a 404.
                String call = path.substring(path.lastIndexOf('/') + 1);
                Map<String, String> fields = formFields(body);
                received.computeIfAbsent(call, k -> new ArrayList<>()).add(fields);
                answer = portalAnswer(call, fields);
            } else {
                answer = null;
            }
        }
        byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                (answer != null && answer.startsWith("{") ? "application/json" : "text/xml") + "; charset=UTF-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(Map<String, String> fields) {
        // String.valueOf turns a missing type into "null", which falls through to OK instead of
        // throwing.
        String type = String.valueOf(fields.get("AGWS_XmlType"));
        if (type.equals("X15")) {
            Member member = memberFor(fields.get("Mobile_No"));
            System.out.println("SMS to " + member.phone + ": " + member.code);
            return OK;
        }
        if (type.equals("X10")) {
            // Codes are unique across members (see memberFor), so at most one matches. An X10 for
            // a member who never registered still succeeds, with the default details.
            Member member = find(m -> m.code.equals(fields.get("AppRegistrationCode")));
            if (member == null) {
                return UNREGISTERED;
            }
            return "<AGWS_Response><Error>false</Error><Error_Code>00</Error_Code>"
                    + "<UserCodeToken>" + member.userCodeToken + "</UserCodeToken>"
                    + "<Name>" + escape(member.name) + "</Name><Mail>" + escape(member.mail) + "</Mail>"
                    + "<AppRegUnqID>" + member.appRegUnqID + "</AppRegUnqID>"
                    + "<Birthday>" + member.birthday + "</Birthday><Gender>" + member.gender + "</Gender></AGWS_Response>";
        }
        if (type.equals("X20")) {
            Member member = find(m -> m.userCodeToken.equals(fields.get("UserCodeToken")));
            // The Password must equal the member's SMS code. On success the details are
            // overwritten and the member counts as registered.
            if (member == null || !member.code.equals(fields.get("Password"))) {
                return UNREGISTERED;
            }
            member.name = fields.get("Name");
            member.mail = fields.get("Mail");
            member.birthday = birthday(fields.get("Birthday"));
            member.gender = fields.get("Gender");
            member.registered = true;
        }
        return OK;
    }

    private String portalAnswer(String call, Map<String, String> fields) {
        switch (call) {
            case "ios_login":
                Member member = members.get(fields.get("UserCode"));
                // UserCode is looked up as the phone key, so a member who only asked for an SMS
                // fails here with status 0.
                if (member == null || !member.registered || !member.code.equals(fields.get("AppPassword"))) {
                    return "{\"status\":0}";
                }
                // Masking the sign bit keeps the number non-negative, so the token is T plus up to
                // 16 hex digits. It is new on each login and is not kept.
                return "{\"status\":1,\"token\":\"T" + Long.toHexString(random.nextLong() & Long.MAX_VALUE) + "\"}";
            case "ios_firebase":
                return "{\"status\":1}";
            case "logout":
                return "{\"status\":\"true\"}";
            case "number_recogniser":
                // A plate once handed stays for every later image until it is replaced. A missing
                // or empty image field gives {}.
                boolean read = plate != null && !fields.getOrDefault("image", "").isEmpty();
                return read ? "{\"car_no\":\"" + plate + "\"}" : "{}";
            default:
                return null;
        }
    }

    private Member memberFor(String phone) {
        Member member = members.get(phone);
        if (member == null) {
            member = new Member();
            member.phone = phone;
            do {
                // Redraws until the 4-digit code, 1000 to 9999, is unused by any member, which
                // keeps X10 lookups unambiguous.
                member.code = String.valueOf(1000 + random.nextInt(9000));
            } while (codeTaken(member.code));
            // Both come from the count before insertion: the first member gets U1 and 100, the
            // second U2 and 101.
            member.userCodeToken = "U" + (members.size() + 1);
            member.appRegUnqID = String.valueOf(100 + members.size());
            members.put(phone, member);
        }
        return member;
    }

    private boolean codeTaken(String code) {
        return find(m -> m.code.equals(code)) != null;
    }

    private Member find(Predicate<Member> test) {
        for (Member member : members.values()) {
            if (test.test(member)) {
                return member;
            }
        }
        return null;
    }

    // yyyy/m/d or yyyy-mm-dd as yyyy-mm-dd; 0000-00-00 when not known
    private static String birthday(String date) {
        // Splits on slash or dash, so "1990/3/7" gives 1990-03-07. Null, or anything not in three
        // parts, gives 0000-00-00, and a non-numeric part throws NumberFormatException.
        String[] parts = date == null ? new String[0] : date.split("[/-]");
        if (parts.length != 3) {
            return "0000-00-00";
        }
        return String.format("%04d-%02d-%02d", Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    private static Map<String, String> xmlFields(String xml) {
        Map<String, String> fields = new HashMap<>();
        Matcher matcher = FIELD.matcher(xml);
        while (matcher.find()) {
            // &amp; is undone last, so "&amp;lt;" becomes the text "&lt;" rather than "<". A
            // repeated tag keeps its last value.
            fields.put(matcher.group(1), matcher.group(2).replace("&lt;", "<").replace("&gt;", ">")
                    .replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&"));
        }
        return fields;
    }

    private static Map<String, String> formFields(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                // A pair without '=' maps its name to an empty string, e.g. "a=1&b" gives a=1 and
                // b empty. URLDecoder also turns '+' into a space.
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String escape(String text) {
        // & is escaped first so the entities added after it aren't escaped again.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
