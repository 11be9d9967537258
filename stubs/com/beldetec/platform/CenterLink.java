// Stand-in tracking platform for local runs and tests: the center link ("--" frames).
package com.beldetec.platform;

import com.beldetec.platform.PlatformData.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Center login 0xA3 → 0xE3, last positions on 0xA4 then 0xA9, periodic 0x80/0x82 pushes, roll call → 0x81. */
public class CenterLink {
    static final Charset GB = Charset.forName("GB2312");
    final PlatformServer srv;
    final ServerSocket ss;
    final List<Conn> conns = new CopyOnWriteArrayList<>();
    final Thread pusher;

    CenterLink(PlatformServer srv, int port) throws IOException {
        this.srv = srv;
        ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::acceptLoop, "platform-center-accept");
        t.setDaemon(true);
        t.start();
        pusher = new Thread(this::pushLoop, "platform-center-push");
        pusher.setDaemon(true);
        pusher.start();
    }

    int port() { return ss.getLocalPort(); }

    void close() {
        try { ss.close(); } catch (IOException ignored) { }
        pusher.interrupt();
        for (Conn c : conns) try { c.s.close(); } catch (IOException ignored) { }
    }

    private void acceptLoop() {
        while (!ss.isClosed()) {
            try {
                Conn c = new Conn(ss.accept());
                conns.add(c);
                Thread t = new Thread(c::serve, "platform-center-" + c.s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) { return; }
        }
    }

    /** Every push interval: the next track point of each vehicle of each logged-in link, stamped with the current time. */
    private void pushLoop() {
        while (!ss.isClosed()) {
            try { Thread.sleep(srv.pushIntervalMs()); } catch (InterruptedException e) { return; }
            for (Conn c : conns) {
                if (c.vehicles == null) continue;
                for (Vehicle v : c.vehicles) {
                    List<Point> pts = srv.data.track(v.id, null, null);
                    if (pts.isEmpty()) continue;
                    int i = c.next.merge(v.id, 1, Integer::sum) % pts.size();
                    Point p = pts.get(i);
                    c.current.put(v.id, p);
                    if (!c.send(position(p.alarm.isEmpty() ? 0x80 : 0x82, v, p, LocalDateTime.now()))) break;
                }
            }
        }
    }

    // ---------------------------------------------------------------- frames

    /** "--" cmd L(2) id(6) body chk 0D, L = 8 + body length; both length bytes stay below 0x80. */
    static byte[] frame(int cmd, byte[] id, byte[] body) {
        int L = 8 + body.length;
        if ((L >> 8) >= 0x80 || (L & 0xFF) >= 0x80) throw new IllegalArgumentException("length bytes must be < 0x80: " + L);
        byte[] f = new byte[L + 5];
        f[0] = f[1] = 0x2D;
        f[2] = (byte) cmd; f[3] = (byte) (L >> 8); f[4] = (byte) L;
        System.arraycopy(id, 0, f, 5, 6);
        System.arraycopy(body, 0, f, 11, body.length);
        byte chk = 0;
        for (int i = 0; i < L + 3; i++) chk ^= f[i];
        f[L + 3] = chk; f[L + 4] = 0x0D;
        return f;
    }

    /** Packs an even-length string of decimal digits into BCD bytes. */
    static byte[] bcd(String digits) {
        byte[] b = new byte[digits.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) ((digits.charAt(2 * i) - '0') << 4 | (digits.charAt(2 * i + 1) - '0'));
        return b;
    }

    /** DDDMMmmm BCD, top bit = negative. */
    static byte[] degrees(double v) {
        double a = Math.abs(v);
        int deg = (int) a;
        long mmm = Math.round((a - deg) * 60000);
        if (mmm >= 60000) { deg++; mmm -= 60000; }
        byte[] b = bcd(String.format("%03d%05d", deg, mmm));
        if (v < 0) b[0] |= (byte) 0x80;
        return b;
    }

    /**
     * A 51-byte position frame (0x80 / 0x81 generic layout, or 0x82 with the point's alarm bytes). The body
     * reaches nb[46], the alarm id byte (00 = none), so that byte is not the 0D terminator, which reads as id 0d.
     * A 0x80 / 0x81 frame of a point with an oil reading is 63 bytes: the id-0x0001 extension entry follows at
     * nb[47..53], and the mileage byte nb[Lnb-7] moves behind it.
     */
    static byte[] position(int cmd, Vehicle v, Point p, LocalDateTime t) {
        boolean oil = cmd != 0x82 && p.oil != null;
        byte[] b = new byte[oil ? 50 : 38];
        System.arraycopy(bcd(t.format(java.time.format.DateTimeFormatter.ofPattern("yyMMddHHmmss"))), 0, b, 0, 6);
        System.arraycopy(degrees(p.lat), 0, b, 6, 4);
        System.arraycopy(degrees(p.lng), 0, b, 10, 4);
        System.arraycopy(bcd(String.format("%04d", Math.min(9999, p.speed))), 0, b, 14, 2);
        System.arraycopy(bcd(String.format("%04d", p.dir % 361)), 0, b, 16, 2);
        b[18] = (byte) p.status();                  // positioned, GPS and power bits
        if (cmd == 0x82) {
            byte[] al = hexBytes(p.alarmBits);
            System.arraycopy(al, 0, b, 21, Math.min(3, al.length));
        } else {
            b[19] = (byte) (p.mileage >>> 24); b[20] = (byte) (p.mileage >>> 16); b[21] = (byte) (p.mileage >>> 8);
            b[b.length - 5] = (byte) p.mileage;     // nb[Lnb-7]: low mileage byte
            b[22] = (byte) ((p.accOn() ? 0 : 0x80) | 0x04);   // ACC, oil circuit on
            if (oil) {                              // length 3, id 0001, whole part (2 bytes), tenths digit
                long tenths = Math.round(p.oil * 10);
                b[39] = 3; b[41] = 1;
                b[42] = (byte) (tenths / 10 >> 8); b[43] = (byte) (tenths / 10); b[44] = (byte) (tenths % 10);
            }
        }
        return frame(cmd, id(v.ip), b);
    }

    static byte[] hexBytes(String h) {
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static byte[] id(String ip) { return bcd(ip); }

    static String hex(byte[] b, int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < Math.min(to, b.length); i++) sb.append(String.format("%02x", b[i] & 0xFF));
        return sb.toString();
    }

    // ---------------------------------------------------------------- connection

    class Conn {
        final Socket s;
        OutputStream out;
        volatile List<Vehicle> vehicles;
        final Map<Integer, Integer> next = new HashMap<>();
        final Map<Integer, Point> current = new HashMap<>();

        Conn(Socket s) { this.s = s; }

        /** One frame per write, then the gap. False once the link is gone. */
        synchronized boolean send(byte[] f) {
            try { out.write(f); out.flush(); } catch (IOException e) { return false; }
            srv.pause();
            return true;
        }

        void serve() {
            try (InputStream in = s.getInputStream()) {
                out = s.getOutputStream();
                ByteArrayOutputStream acc = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int k;
                while ((k = in.read(chunk)) > 0) {
                    acc.write(chunk, 0, k);
                    byte[] buf = acc.toByteArray();
                    int i = 0;
                    while (true) {
                        while (i + 1 < buf.length && !(buf[i] == 0x2D && buf[i + 1] == 0x2D)) i++;
                        if (buf.length - i < 5) break;
                        int total = ((buf[i + 3] & 0xFF) << 8 | (buf[i + 4] & 0xFF)) + 5;
                        if (total < 13 || total > 2048) { i++; continue; }
                        if (buf.length - i < total) break;
                        handle(Arrays.copyOfRange(buf, i, i + total));
                        i += total;
                    }
                    acc.reset();
                    acc.write(buf, i, buf.length - i);
                }
            } catch (IOException ignored) {
            } finally { conns.remove(this); }
            srv.log("center", "link closed by client " + s.getPort());
        }

        void handle(byte[] f) {
            int cmd = f[2] & 0xFF;
            String ip = hex(f, 5, 11), detail = "";
            PlatformData d = srv.data;
            switch (cmd) {
            case 0xA3: {
                String user = new String(f, 11, Math.max(0, Math.min(20, f.length - 13)), GB).trim();
                String pass = f.length > 33 ? new String(f, 31, Math.min(20, f.length - 33), GB).trim() : "";
                List<Vehicle> vs = null;
                Account a = d.account(user);
                Plate p = d.plates.get(user);
                if (a != null && a.password.equals(pass)) vs = d.vehiclesOf(a.userId);
                else if (p != null && p.password.equals(pass) && d.vehicles.containsKey(p.vehicleId))
                    vs = List.of(d.vehicles.get(p.vehicleId));
                detail = "user=" + user + (vs != null ? " ok" : " refused");
                srv.received("A3 " + detail);
                if (vs != null) {
                    for (Vehicle v : vs) {
                        Point cur = d.pointAt(v.id, LocalDateTime.now());
                        if (cur != null) { current.put(v.id, cur); next.put(v.id, d.track(v.id, null, null).indexOf(cur)); }
                    }
                }
                send(frame(0xE3, new byte[] { (byte) (vs != null ? 1 : 0), 0, 0, 0, 0, 0 }, new byte[0]));
                vehicles = vs;
                return;
            }
            case 0xA4:
                srv.received("A4");
                if (vehicles != null) for (Vehicle v : vehicles) {
                    Point p = current.get(v.id);
                    if (p != null) send(position(0x80, v, p, p.time));
                }
                send(frame(0xA9, new byte[6], new byte[0]));
                return;
            case 0x30: case 0xAA: case 0xA6: {
                Vehicle v = d.byIp(ip);
                if (v != null && (vehicles == null || !vehicles.contains(v))) v = null;
                srv.received(String.format("%02X id=%s%s", cmd, ip, v == null ? " not a vehicle of this link" : ""));
                Point p = v == null ? null : current.getOrDefault(v.id, d.pointAt(v.id, LocalDateTime.now()));
                if (p != null) send(position(0x81, v, p, LocalDateTime.now()));
                return;
            }
            case 0xB1: detail = "time=" + hex(f, 11, 17); break;
            case 0xFD: detail = f.length > 11 && f[11] == 2 ? "power-saving on" : "power-saving off"; break;
            case 0x87: detail = "motor forward id=" + ip; break;
            default: detail = "id=" + ip + " body=" + hex(f, 11, f.length - 2);
            }
            srv.received(String.format("%02X %s", cmd, detail).trim());
        }
    }

    /** Terminal ids currently known to logged-in links (for tests). */
    List<String> loggedIn() {
        List<String> r = new ArrayList<>();
        for (Conn c : conns) if (c.vehicles != null) for (Vehicle v : c.vehicles) r.add(v.ip);
        return r;
    }
}
