// Stand-in tracking platform for local runs and tests: data link, center link, HTTP (geocoder + push
// registration SOAP) and SMTP, all on 127.0.0.1, fed from stubs/platform-data.txt.
package com.beldetec.platform;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import jakarta.mail.Address;
import jakarta.mail.Part;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimeUtility;
import jakarta.mail.internet.MimeMessage;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start: {@code new PlatformServer(dataFile, dataPort, centerPort, httpPort, smtpPort).start()} (0 = any free port,
 * -1 = leave that service off), read the bound ports, {@link #stop()} at the end.
 * System properties (main and defaults): platform.data, platform.http.port (80), platform.smtp.port (25),
 * platform.push.ms (center push interval, 5000), platform.gap.ms (pause before every data-link reply and after every center frame, 120).
 */
public class PlatformServer {
    /** The mail account of mail/SendMailUnit.java. */
    public static final String MAIL_USER = "sender", MAIL_PASSWORD = "PASSWORD", MAIL_ADDRESS = "sender@mail.example";

    /** A mail the SMTP end received. */
    public static class Mail {
        public final String from, to, subject, body;
        Mail(String from, String to, String subject, String body) { this.from = from; this.to = to; this.subject = subject; this.body = body; }
        @Override public String toString() { return "from=" + from + " to=" + to + " subject=" + subject + "\n" + body; }
    }

    public final PlatformData data;
    private final int[] want;
    private volatile long pushMs = Long.getLong("platform.push.ms", 5000), gapMs = Long.getLong("platform.gap.ms", 120);
    private DataLink dataLink;
    private CenterLink centerLink;
    private HttpServer http;
    private ExecutorService httpPool;
    private GreenMail mail;
    private Thread mailWatch;
    private final List<String> received = new CopyOnWriteArrayList<>(), requests = new CopyOnWriteArrayList<>(),
            geocodes = new CopyOnWriteArrayList<>();
    private final List<String[]> soap = new CopyOnWriteArrayList<>();
    private final List<Mail> mails = new CopyOnWriteArrayList<>();

    public PlatformServer(Path dataFile, int dataPort, int centerPort, int httpPort, int smtpPort) throws IOException {
        data = new PlatformData(dataFile);
        want = new int[] { dataPort, centerPort, httpPort, smtpPort };
    }

    public synchronized PlatformServer start() throws IOException {
        try {
            dataLink = new DataLink(this, want[0]);
            centerLink = new CenterLink(this, want[1]);
            if (want[2] >= 0) startHttp(want[2]);
            if (want[3] >= 0) startMail(want[3]);
        } catch (IOException | RuntimeException e) { stop(); throw e; }
        log("platform", "data " + dataPort() + ", center " + centerPort() + ", http " + httpPort() + ", smtp " + smtpPort()
                + " on 127.0.0.1 (day 0 = " + data.base + ")");
        return this;
    }

    public synchronized void stop() {
        if (dataLink != null) dataLink.close();
        if (centerLink != null) centerLink.close();
        if (http != null) { http.stop(0); httpPool.shutdownNow(); }
        if (mailWatch != null) mailWatch.interrupt();
        if (mail != null) mail.stop();
    }

    public int dataPort() { return dataLink == null ? -1 : dataLink.port(); }
    public int centerPort() { return centerLink == null ? -1 : centerLink.port(); }
    public int httpPort() { return http == null ? -1 : http.getAddress().getPort(); }
    public int smtpPort() { return mail == null ? -1 : mail.getSmtp().getPort(); }

    /** Center-link frames received, one line each: "A3 user=admin ok", "A4", "B1 time=…", "FD power-saving on", "30 id=…", "87 motor forward id=…". */
    public List<String> received() { return Collections.unmodifiableList(received); }
    /** Data-link requests received: "0x1 [admin, 123]", … */
    public List<String> requests() { return Collections.unmodifiableList(requests); }
    /** Push registrations from the SOAP call: {clientId, userName}. */
    public List<String[]> soapLogins() { return Collections.unmodifiableList(soap); }
    /** Geocoder queries: "lat,lng". */
    public List<String> geocodes() { return Collections.unmodifiableList(geocodes); }
    /** Mails received over SMTP. */
    public List<Mail> mails() { return Collections.unmodifiableList(mails); }
    /** Current password of an account or plate login (changes with 0x22 / 0xF6), null if unknown. */
    public String password(String user) {
        if (data.account(user) != null) return data.account(user).password;
        return data.plates.containsKey(user) ? data.plates.get(user).password : null;
    }
    public void setPushIntervalMs(long ms) { pushMs = ms; }
    public void setGapMs(long ms) { gapMs = ms; }
    long pushIntervalMs() { return pushMs; }

    void pause() {
        try { Thread.sleep(gapMs); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    void log(String where, String text) {
        if (where.equals("data") && text.startsWith("request ")) requests.add(text.substring(8));
        System.out.println("[platform " + where + "] " + text);
    }

    void received(String line) {
        received.add(line);
        log("center", "<- " + line);
    }

    // ---------------------------------------------------------------- HTTP: geocoder and MsgService

    private void startHttp(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/geocoder", this::geocoder);
        http.createContext("/app/services/MsgService", this::msgService);
        http.createContext("/", ex -> { log("http", ex.getRequestMethod() + " " + ex.getRequestURI() + " -> 404"); respond(ex, 404, "text/plain", "not found"); });
        httpPool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "platform-http"); t.setDaemon(true); return t; });
        http.setExecutor(httpPool);
        http.start();
    }

    private void geocoder(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getRawQuery(), loc = null;
        if (q != null) for (String kv : q.split("&"))
            if (kv.startsWith("location=")) loc = URLDecoder.decode(kv.substring(9), StandardCharsets.UTF_8);
        log("http", "geocoder " + loc);
        double lat, lng;
        try {
            String[] ll = loc.split(",");
            lat = Double.parseDouble(ll[0].trim()); lng = Double.parseDouble(ll[1].trim());
        } catch (RuntimeException e) {
            respond(ex, 200, "application/json;charset=UTF-8", "{\"status\":\"INVALID_PARAMETERS\",\"result\":[]}");
            return;
        }
        geocodes.add(loc);
        String addr = String.format("纬度%.4f 经度%.4f", lat, lng), business = "";
        double best = Double.MAX_VALUE;
        for (PlatformData.Row p : data.rows("place", 0, null, null)) {
            double dy = Double.parseDouble(p.x[0]) - lat, dx = (Double.parseDouble(p.x[1]) - lng) * Math.cos(Math.toRadians(lat));
            if (dx * dx + dy * dy < best) { best = dx * dx + dy * dy; addr = p.x[2]; business = p.x[3]; }
        }
        respond(ex, 200, "application/json;charset=UTF-8", "{\"status\":\"OK\",\"result\":{\"location\":{\"lng\":" + lng + ",\"lat\":" + lat
                + "},\"formatted_address\":\"" + json(addr) + "\",\"business\":\"" + json(business) + "\",\"cityCode\":0}}");
    }

    private static final Pattern CLIENT = Pattern.compile("<(?:[\\w-]+:)?clientId\\b[^>]*?(?:/>|>([^<]*)<)"),
            USER = Pattern.compile("<(?:[\\w-]+:)?userName\\b[^>]*?(?:/>|>([^<]*)<)");

    private void msgService(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        log("http", ex.getRequestMethod() + " " + ex.getRequestURI());
        if (!ex.getRequestMethod().equals("POST")) {
            respond(ex, 200, "text/xml;charset=UTF-8", "<?xml version=\"1.0\"?><definitions name=\"MsgService\"/>");
            return;
        }
        String client = group(CLIENT.matcher(body)), user = group(USER.matcher(body));
        soap.add(new String[] { client, user });
        log("http", "MsgService login clientId=" + client + " userName=" + user);
        respond(ex, 200, "text/xml;charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<ns1:loginResponse xmlns:ns1=\"http://service.example\"><return>true</return></ns1:loginResponse>"
                + "</soap:Body></soap:Envelope>");
    }

    private static String group(Matcher m) { return m.find() ? (m.group(1) == null ? "" : unxml(m.group(1).trim())) : null; }

    private static String unxml(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static String json(String s) { return s.replace("\\", "\\\\").replace("\"", "\\\""); }

    private static void respond(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    // ---------------------------------------------------------------- SMTP (GreenMail)

    private void startMail(int port) {
        ServerSetup setup = new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP);
        if (port == 0) setup = setup.dynamicPort();
        mail = new GreenMail(setup);
        mail.setUser(MAIL_ADDRESS, MAIL_USER, MAIL_PASSWORD);
        mail.start();
        mailWatch = new Thread(() -> {
            int seen = 0;
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    MimeMessage[] all = mail.getReceivedMessages();
                    for (; seen < all.length; seen++) {
                        MimeMessage m = all[seen];
                        Mail x = new Mail(addrs(m.getFrom()), addrs(m.getAllRecipients()), m.getSubject(), text(m));
                        mails.add(x);
                        log("smtp", "mail " + x);
                    }
                    Thread.sleep(200);
                } catch (InterruptedException e) { return; } catch (Exception e) { log("smtp", "cannot read mail: " + e); seen++; }
            }
        }, "platform-mail");
        mailWatch.setDaemon(true);
        mailWatch.start();
    }

    private static String addrs(Address[] a) { return a == null ? "" : String.join(",", Arrays.stream(a).map(Address::toString).toArray(String[]::new)); }

    /** Body text without content handlers (the app's javax mailcap on the class path confuses jakarta's). */
    private static String text(Part p) throws Exception {
        if (p.isMimeType("multipart/*")) {
            MimeMultipart mp = new MimeMultipart(p.getDataHandler().getDataSource());
            List<String> parts = new ArrayList<>();
            for (int i = 0; i < mp.getCount(); i++) parts.add(text(mp.getBodyPart(i)));
            return String.join("\n", parts);
        }
        String cs = new ContentType(p.getContentType()).getParameter("charset");
        return new String(p.getInputStream().readAllBytes(), cs == null ? "UTF-8" : MimeUtility.javaCharset(cs));
    }

    // ---------------------------------------------------------------- main

    /** Arguments: dataPort,centerPort[,httpPort[,smtpPort]] (e.g. -Dexec.arguments=4518,4519). */
    public static void main(String[] args) throws Exception {
        List<String> a = new ArrayList<>();
        for (String s : args) for (String t : s.split("[,\\s]+")) if (!t.isEmpty()) a.add(t);
        int dataPort = a.size() > 0 ? Integer.parseInt(a.get(0)) : 4518, centerPort = a.size() > 1 ? Integer.parseInt(a.get(1)) : 4519;
        int httpPort = a.size() > 2 ? Integer.parseInt(a.get(2)) : Integer.getInteger("platform.http.port", 80);
        int smtpPort = a.size() > 3 ? Integer.parseInt(a.get(3)) : Integer.getInteger("platform.smtp.port", 25);
        Path file = Paths.get(System.getProperty("platform.data", "stubs/platform-data.txt"));
        PlatformServer s = new PlatformServer(file, dataPort, centerPort, httpPort, smtpPort).start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("[platform] accounts: " + String.join(", ", s.data.accounts.keySet()) + "; plate logins: "
                + String.join(", ", s.data.plates.keySet()) + ". Ctrl-C stops.");
        Thread.currentThread().join();
    }
}
