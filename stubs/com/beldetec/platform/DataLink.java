// Stand-in tracking platform for local runs and tests: the normal/data link ("12 34 56 78" DB frames).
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
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Answers every request with exactly one frame; never closes a link first. */
public class DataLink {
    static final Charset GB = Charset.forName("GB2312");
    static final long ERROR = 0xFFFFFFFFL;
    final PlatformServer srv;
    final ServerSocket ss;
    final List<Socket> open = new java.util.concurrent.CopyOnWriteArrayList<>();

    DataLink(PlatformServer srv, int port) throws IOException {
        this.srv = srv;
        ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::acceptLoop, "platform-data-accept");
        t.setDaemon(true);
        t.start();
    }

    int port() { return ss.getLocalPort(); }

    void close() {
        try { ss.close(); } catch (IOException ignored) { }
        for (Socket s : open) try { s.close(); } catch (IOException ignored) { }
    }

    private void acceptLoop() {
        while (!ss.isClosed()) {
            try {
                Socket s = ss.accept();
                open.add(s);
                Thread t = new Thread(() -> serve(s), "platform-data-" + s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) { return; }
        }
    }

    // ---------------------------------------------------------------- framing

    /** A decoded request: command key (low 32 bits) and the fields of record 0 (String or Integer). */
    static class Req { long cmd; List<Object> f = new ArrayList<>();
        String s(int i) { return i < f.size() ? String.valueOf(f.get(i)).trim() : ""; }
        int i(int i) { try { return Integer.parseInt(s(i)); } catch (NumberFormatException e) { return -1; } }
        LocalDateTime t(int i) { return PlatformData.parseTs(s(i)); }
    }

    static int be(byte[] b, int o) { return (b[o] & 0xFF) << 24 | (b[o + 1] & 0xFF) << 16 | (b[o + 2] & 0xFF) << 8 | (b[o + 3] & 0xFF); }

    /** Decodes using the declared lengths as sent; the last string field takes the rest up to the check byte. */
    static Req decode(byte[] b) {
        Req r = new Req();
        r.cmd = be(b, 8) & 0xFFFFFFFFL;
        int n = b.length, fc = be(b, 16), end = n - 6;
        if (fc < 0 || 20 + 8L * fc > end) return r;
        int p = 20 + 8 * fc, excess = end - p;
        for (int k = 0; k < fc; k++) excess -= be(b, 20 + 4 * fc + 4 * k);
        for (int k = 0; k < fc; k++) {
            int type = be(b, 20 + 4 * k), len = Math.max(0, be(b, 20 + 4 * fc + 4 * k));
            // 0xF6 declares its first field (new password) by char count: the surplus bytes are its own
            if (k == 0 && r.cmd == 0xF6 && excess > 0) len += excess;
            if (k == fc - 1 && type == 1) len = end - p;
            len = Math.max(0, Math.min(len, end - p));
            if (type == 2 || type == 5) r.f.add(len >= 4 ? (Object) be(b, p) : (Object) 0);
            else r.f.add(new String(b, p, len, GB).trim());
            p += len;
        }
        return r;
    }

    /** Builds a reply frame; column types from record 0: Integer = 2, Double = 4 (LE), other = 1 (GB2312, space-padded). */
    static byte[] frame(long key, List<Object[]> recs) {
        int fc = recs.isEmpty() ? 0 : recs.get(0).length;
        int[] type = new int[fc], len = new int[fc];
        for (int k = 0; k < fc; k++) {
            Object o = recs.get(0)[k];
            type[k] = o instanceof Integer ? 2 : o instanceof Double ? 4 : 1;
            len[k] = type[k] == 2 ? 4 : type[k] == 4 ? 8 : 0;
            if (type[k] == 1) for (Object[] r : recs) len[k] = Math.max(len[k], String.valueOf(r[k]).getBytes(GB).length);
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int v : new int[] { 0x12345678, 0, (int) key, recs.size(), fc }) dword(o, v);
        for (int t : type) dword(o, t);
        for (int l : len) dword(o, l);
        for (Object[] r : recs) for (int k = 0; k < fc; k++) {
            if (type[k] == 2) dword(o, ((Number) r[k]).intValue());
            else if (type[k] == 4) { long bits = Double.doubleToLongBits(((Number) r[k]).doubleValue());
                for (int i = 0; i < 8; i++) o.write((int) (bits >>> (8 * i))); }
            else { byte[] s = String.valueOf(r[k]).getBytes(GB);
                o.write(s, 0, s.length); for (int i = s.length; i < len[k]; i++) o.write(' '); }
        }
        byte[] body = o.toByteArray();
        int n = body.length + 6;
        body[4] = (byte) (n >>> 24); body[5] = (byte) (n >>> 16); body[6] = (byte) (n >>> 8); body[7] = (byte) n;
        byte chk = 0;
        for (byte x : body) chk ^= x;
        byte[] out = java.util.Arrays.copyOf(body, n);
        out[n - 6] = chk;
        System.arraycopy(new byte[] { 1, (byte) 0x87, 0x65, 0x43, 0x21 }, 0, out, n - 5, 5);
        return out;
    }

    static void dword(ByteArrayOutputStream o, int v) { o.write(v >>> 24); o.write(v >>> 16); o.write(v >>> 8); o.write(v); }

    static byte[] error(long cmd) { return frame(ERROR, rows(new Object[] { (int) cmd })); }

    static List<Object[]> rows(Object[]... r) { return new ArrayList<>(java.util.Arrays.asList(r)); }

    // ---------------------------------------------------------------- connection

    private void serve(Socket s) {
        Session ss = new Session();
        try (InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            byte[] buf = new byte[0], chunk = new byte[4096];
            int k;
            while ((k = in.read(chunk)) > 0) {
                buf = concat(buf, chunk, k);
                while (true) {
                    int m = indexOfMagic(buf);
                    if (m < 0) { buf = buf.length > 3 ? java.util.Arrays.copyOfRange(buf, buf.length - 3, buf.length) : buf; break; }
                    if (m > 0) buf = java.util.Arrays.copyOfRange(buf, m, buf.length);
                    if (buf.length < 8) break;
                    int n = be(buf, 4);
                    if (n < 26 || n > (1 << 20)) { buf = java.util.Arrays.copyOfRange(buf, 1, buf.length); continue; }
                    if (buf.length < n) break;
                    byte[] fr = java.util.Arrays.copyOf(buf, n);
                    buf = java.util.Arrays.copyOfRange(buf, (be(fr, n - 4) == 0x87654321) ? n : 1, buf.length);
                    if (be(fr, n - 4) != 0x87654321) continue;
                    byte[] reply;
                    Req r = decode(fr);
                    try { reply = handle(ss, r); }
                    catch (RuntimeException e) { srv.log("data", "error handling " + hex(r.cmd) + ": " + e); reply = error(r.cmd); }
                    srv.pause(); // answers after the gap, as over a real network, so the client can park its next requests
                    synchronized (out) { out.write(reply); out.flush(); }
                }
            }
        } catch (IOException ignored) {
        } finally { open.remove(s); }
        srv.log("data", "link closed by client " + s.getPort());
    }

    static byte[] concat(byte[] a, byte[] b, int n) {
        byte[] c = java.util.Arrays.copyOf(a, a.length + n);
        System.arraycopy(b, 0, c, a.length, n);
        return c;
    }

    static int indexOfMagic(byte[] b) {
        for (int i = 0; i + 3 < b.length; i++)
            if (b[i] == 0x12 && b[i + 1] == 0x34 && b[i + 2] == 0x56 && b[i + 3] == 0x78) return i;
        return -1;
    }

    static String hex(long cmd) { return String.format("0x%X", cmd); }

    // ---------------------------------------------------------------- requests

    static class Session { Account acc; Plate plate; }

    byte[] handle(Session s, Req r) {
        PlatformData d = srv.data;
        srv.log("data", "request " + hex(r.cmd) + " " + r.f);
        long c = r.cmd;
        if (c == 0x01) {
            Account a = d.account(r.s(0));
            if (a == null || !a.password.equals(r.s(1))) return error(1);
            s.acc = a; s.plate = null;
            return frame(0xFFFF0001L, rows(new Object[] { 1, a.userId, a.centerHost != null ? a.centerHost : "127.0.0.1",
                    a.centerHost != null ? a.centerPort : srv.centerPort(), a.userType }));
        }
        if (c == 0xA000000AL) {
            Plate p = d.plates.get(r.s(0));
            Vehicle v = p == null ? null : d.vehicles.get(p.vehicleId);
            if (v == null || !p.password.equals(r.s(1))) return error(c);
            s.plate = p; s.acc = null;
            return frame(0xB000000AL, rows(new Object[] { 1, v.id, v.teamId, v.owner, v.terminalNo, v.model, v.ip }));
        }
        if (c == 0xA000000BL) {
            Plate p = s.plate;
            if (p == null) for (Plate q : d.plates.values()) {
                Vehicle v = d.vehicles.get(q.vehicleId);
                if (q.linked != null && v != null && v.teamId == r.i(0)) p = q;
            }
            Account a = p == null || p.linked == null ? null : d.account(p.linked);
            if (a == null) return frame(0x80000000L, rows(new Object[] { 0 }));
            return frame(0xB000000BL, rows(new Object[] { a.user, a.password }));
        }
        if (c == 0x26) {
            int newer = d.versionCode > r.i(0) ? 1 : 0;
            return frame(0xFFFF0026L, rows(new Object[] { newer, d.versionName, d.versionUrl }));
        }
        if (c == 0x22 || c == 0xF6) {
            String pwd = r.s(0);
            Account a = c == 0xF6 ? d.account(r.s(1)) : null;
            Plate p = c == 0xF6 && a == null ? d.plates.get(r.s(1)) : null;
            if (a == null && p == null) { a = s.acc; p = a == null ? s.plate : null; }
            if (pwd.isEmpty() || (a == null && p == null)) return frame(0xFFFF0022L, rows(new Object[] { 0 }));
            if (a != null) a.password = pwd; else p.password = pwd;
            srv.log("data", "password of " + (a != null ? a.user : p.plate) + " changed");
            return frame(0xFFFF0022L, rows(new Object[] { 1 }));
        }
        if (s.acc == null && s.plate == null) return error(c);
        List<Object[]> out = new ArrayList<>();
        if (c == 0x05) {
            for (Team t : d.teamsOf(userId(s, r)))
                out.add(new Object[] { t.id, t.f[0], t.f[1], t.f[2], t.f[3], t.f[4], t.parent, t.f[6], Integer.parseInt(t.f[7]) });
            return reply(0xFFFF0005L, c, out);
        }
        if (c == 0x06 || c == 0x09) {
            for (Vehicle v : d.vehiclesOf(userId(s, r))) {
                if (c == 0x06) {
                    Object[] row = java.util.Arrays.copyOf(v.f, 15, Object[].class);
                    row[0] = v.id; row[13] = v.teamId;
                    out.add(row);
                } else for (Row x : d.rows) if (x.kind.equals("fuelcal") && Integer.parseInt(x.x[1]) == v.id)
                    out.add(new Object[] { Integer.parseInt(x.x[0]), v.id, x.x[2], dbl(x.x[3]), dbl(x.x[4]), "", dbl(x.x[5]) });
            }
            return reply(c == 0x06 ? 0xFFFF0006L : 0xFFFF0009L, c, out);
        }
        // vehicle queries: vehicle id field, then the time range
        boolean textFirst = c == 0x13 || c == 0x14;
        Vehicle v = vehicle(s, textFirst ? r.i(2) : r.i(0));
        if (v == null) return error(c);
        int si = textFirst ? 0 : (c == 0x71 || c == 0x21) ? 2 : c == 0x0C ? 3 : 1;
        LocalDateTime from = r.t(si), to = r.t(si + 1);
        List<Point> pts = d.track(v.id, from, to);
        if (c == 0x11) {
            for (Point p : pts) out.add(new Object[] { v.id, p.lng, p.lat, p.dir, p.speed, String.valueOf(!p.alarm.isEmpty()),
                    (int) p.mileage, p.state + (p.alarm.isEmpty() ? "" : " " + p.alarm), "true", PlatformData.fmt(p.time) });
            return reply(0xFFFF0011L, c, out);
        }
        if (c == 0x14) {
            boolean on = r.i(3) != 2;
            for (List<Point> run : runs(pts, p -> p.accOn() == on))
                out.add(new Object[] { v.id, PlatformData.fmt(run.get(0).time), PlatformData.fmt(runEnd(pts, run)),
                        String.valueOf(secs(run.get(0).time, runEnd(pts, run))), run.get(0).lng, run.get(0).lat });
            return reply(0xFFFF0014L, c, out);
        }
        if (c == 0x71) {
            int type = r.i(1);
            for (List<Point> run : runs(pts, p -> p.speed == 0)) {
                Point p0 = run.get(0);
                if (type == 1 && !p0.accOn() || type == 2 && p0.accOn()) continue;
                out.add(new Object[] { v.id, PlatformData.fmt(p0.time), PlatformData.fmt(runEnd(pts, run)), p0.lng, p0.lat });
            }
            return reply(0xFFFF0071L, c, out);
        }
        if (c == 0x21) {
            int limit = r.i(1);
            for (List<Point> run : runs(pts, p -> p.speed > limit)) {
                Point top = run.stream().max((a, b) -> a.speed - b.speed).get();
                out.add(new Object[] { v.id, top.speed, top.lng, top.lat, PlatformData.fmt(run.get(0).time), PlatformData.fmt(runEnd(pts, run)) });
            }
            return reply(0xFFFF0021L, c, out);
        }
        if (c == 0x12) {
            if (!pts.isEmpty()) {
                Point a = pts.get(0), b = pts.get(pts.size() - 1);
                out.add(new Object[] { v.id, (int) a.mileage, (int) b.mileage, (int) (b.mileage - a.mileage),
                        PlatformData.fmt(a.time), PlatformData.fmt(b.time) });
            }
            return reply(0xFFFF0012L, c, out);
        }
        if (c == 0x20) {
            for (Row x : d.rows("temp", v.id, from, to))
                out.add(new Object[] { v.id, x.x[0], x.x[1], x.x[2], x.x[3], PlatformData.fmt(x.time) });
            return reply(0xFFFF0020L, c, out);
        }
        if (c == 0x0C) {
            for (Row x : d.rows("fuel", v.id, from, to)) {
                Point p = d.pointAt(v.id, x.time);
                out.add(new Object[] { v.id, PlatformData.fmt(x.time), dbl(x.x[0]), dbl(x.x[1]), (double) p.speed,
                        p.mileage / 1000.0, p.lng, p.lat });
            }
            return reply(0xFFFF000CL, c, out);
        }
        if (c == 0x23) {
            for (Row x : d.rows("skid", v.id, from, to)) {
                Point p = d.pointAt(v.id, x.time);
                out.add(new Object[] { v.id, Integer.parseInt(x.x[0]), PlatformData.fmt(x.time), PlatformData.fmt(x.end),
                        p.lng, p.lat, (double) p.speed });
            }
            return reply(0xFFFF0023L, c, out);
        }
        if (c == 0x0F) {
            int state = r.i(3);
            for (Row x : d.rows("motor", v.id, from, to)) {
                if (state > 0 && Integer.parseInt(x.x[1]) != state) continue;
                Point p = d.pointAt(v.id, x.time);
                out.add(new Object[] { v.id, x.x.length > 2 ? x.x[2] : x.x[1], PlatformData.fmt(x.time), x.x[0], p.lng, p.lat });
            }
            return reply(0xFFFF000FL, c, out);
        }
        if (c == 0x13) {
            List<String> names = new ArrayList<>();
            for (String n : r.s(3).split("[,，]")) if (!core(n).isEmpty()) names.add(core(n));
            for (Row x : d.rows("alarm", v.id, from, to)) {
                String content = x.x[0];
                if (!names.isEmpty() && names.stream().noneMatch(n -> content.contains(n) || n.contains(core(content)))) continue;
                Point p = d.pointAt(v.id, x.time);
                out.add(new Object[] { v.id, PlatformData.fmt(x.time), content, p.lng, p.lat, p.speed, (int) (p.mileage / 1000), "", "" });
            }
            return reply(0xFFFF0013L, c, out);
        }
        return error(c);
    }

    static String core(String n) { return n.trim().replace("报警", ""); }

    static byte[] reply(long key, long cmd, List<Object[]> out) { return out.isEmpty() ? error(cmd) : frame(key, out); }

    static Double dbl(String s) { return Double.valueOf(s); }

    static long secs(LocalDateTime a, LocalDateTime b) { return Duration.between(a, b).getSeconds(); }

    int userId(Session s, Req r) {
        if (s.acc != null) return s.acc.userId;
        Vehicle v = srv.data.vehicles.get(s.plate.vehicleId);
        for (Team t : srv.data.teams) if (v != null && t.id == v.teamId) return t.owner;
        return -1;
    }

    Vehicle vehicle(Session s, int id) {
        Vehicle v = srv.data.vehicles.get(id);
        if (v == null) return null;
        if (s.plate != null) return v.id == s.plate.vehicleId ? v : null;
        return srv.data.vehiclesOf(s.acc.userId).contains(v) ? v : null;
    }

    /** Maximal runs of consecutive points matching the predicate. */
    static List<List<Point>> runs(List<Point> pts, Predicate<Point> in) {
        List<List<Point>> r = new ArrayList<>();
        List<Point> cur = null;
        for (Point p : pts) {
            if (in.test(p)) { if (cur == null) r.add(cur = new ArrayList<>()); cur.add(p); } else cur = null;
        }
        return r;
    }

    /** End of a run: the time of the first point after it, else its last point's time. */
    static LocalDateTime runEnd(List<Point> pts, List<Point> run) {
        int i = pts.indexOf(run.get(run.size() - 1));
        return (i + 1 < pts.size() ? pts.get(i + 1) : run.get(run.size() - 1)).time;
    }
}
