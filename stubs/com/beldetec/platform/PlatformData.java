// Stand-in tracking platform for local runs and tests: the data file (stubs/platform-data.txt) in memory.
package com.beldetec.platform;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Parses the '|' separated data file; times "dN HH:mm[:ss]" are N days after {@link #base}. */
public class PlatformData {
    public static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static class Account { public String user, password, centerHost; public int userId, userType, centerPort; }
    public static class Plate { public String plate, password, linked; public int vehicleId; }
    public static class Team { public int id, owner, parent; public String[] f; }
    public static class Vehicle { public int id, teamId; public String ip, owner, terminalNo, model; public String[] f; }
    public static class Point {
        public int veh, speed, dir; public long mileage; public LocalDateTime time; public double lat, lng;
        public String state, alarm, alarmBits;
        public Double oil;
        public boolean accOn() { return !state.contains("ACC关"); }
        /** F8 = positioned, GPS and power normal; a status alarm of the state text clears its bit. */
        public int status() {
            return 0xF8 & ~(state.contains("GPS天线开路") ? 0x40 : 0)
                    & ~(state.contains("主电源断电") ? 0x08 : state.contains("主电源低电") ? 0x10 : 0);
        }
    }
    /** A report row: kind (temp, fuel, skid, motor, alarm, fuelcal, place), vehicle id, time, end, extra columns. */
    public static class Row { public String kind; public int veh; public LocalDateTime time, end; public String[] x; }

    public final LocalDate base;
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Plate> plates = new LinkedHashMap<>();
    public final List<Team> teams = new ArrayList<>();
    public final Map<Integer, Vehicle> vehicles = new LinkedHashMap<>();
    public final List<Point> points = new ArrayList<>();
    public final List<Row> rows = new ArrayList<>();
    public int versionCode; public String versionName = "", versionUrl = "";

    public PlatformData(Path file) throws IOException { this(file, LocalDate.now()); }

    public PlatformData(Path file, LocalDate base) throws IOException {
        this.base = base;
        int n = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            n++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] c = line.split("\\|", -1);
            for (int i = 0; i < c.length; i++) c[i] = c[i].trim();
            try { add(c); } catch (RuntimeException e) {
                throw new IOException(file + ":" + n + ": bad line: " + line + " (" + e + ")", e);
            }
        }
        points.sort((a, b) -> a.time.compareTo(b.time));
    }

    private void add(String[] c) {
        switch (c[0]) {
        case "version": versionCode = Integer.parseInt(c[1]); versionName = c[2]; versionUrl = c[3]; break;
        case "account": {
            Account a = new Account(); a.user = c[1]; a.password = c[2]; a.userId = Integer.parseInt(c[3]);
            a.userType = Integer.parseInt(c[4]);
            if (!c[5].equals("auto")) { a.centerHost = c[5]; a.centerPort = Integer.parseInt(c[6]); }
            accounts.put(a.user, a); break; }
        case "plate": {
            Plate p = new Plate(); p.plate = c[1]; p.password = c[2]; p.vehicleId = Integer.parseInt(c[3]);
            p.linked = c[4].equals("-") ? null : c[4]; plates.put(p.plate, p); break; }
        case "team": {
            Team t = new Team(); t.id = Integer.parseInt(c[1]); t.owner = Integer.parseInt(c[2]);
            t.f = java.util.Arrays.copyOfRange(c, 3, 12); t.parent = Integer.parseInt(t.f[5]); teams.add(t); break; }
        case "vehicle": {
            if (c.length != 16) throw new IllegalArgumentException("vehicle needs 15 fields");
            Vehicle v = new Vehicle(); v.f = java.util.Arrays.copyOfRange(c, 1, 16); v.id = Integer.parseInt(v.f[0]);
            v.ip = v.f[2]; v.owner = v.f[3]; v.terminalNo = v.f[7]; v.model = v.f[8]; v.teamId = Integer.parseInt(v.f[13]);
            if (!v.ip.matches("\\d{12}")) throw new IllegalArgumentException("terminal id must be 12 digits");
            vehicles.put(v.id, v); break; }
        case "point": {
            Point p = new Point(); p.veh = Integer.parseInt(c[1]); p.time = time(c[2]);
            p.lat = Double.parseDouble(c[3]); p.lng = Double.parseDouble(c[4]); p.speed = Integer.parseInt(c[5]);
            p.dir = Integer.parseInt(c[6]); p.mileage = Long.parseLong(c[7]); p.state = c[8];
            String al = c.length > 9 ? c[9] : "";
            int h = al.indexOf('#');
            p.alarm = h < 0 ? al : al.substring(0, h);
            p.alarmBits = h < 0 ? "008000" : al.substring(h + 1);
            p.oil = c.length > 10 && !c[10].isEmpty() ? Double.valueOf(c[10]) : null;
            points.add(p); break; }
        case "fuelcal": case "place": case "temp": case "fuel": case "skid": case "motor": case "alarm": {
            Row r = new Row(); r.kind = c[0];
            if (c[0].equals("fuelcal") || c[0].equals("place")) { r.x = java.util.Arrays.copyOfRange(c, 1, c.length); rows.add(r); break; }
            r.veh = Integer.parseInt(c[1]); r.time = time(c[2]);
            int from = 3;
            if (c[0].equals("skid")) { r.end = time(c[3]); from = 4; }
            r.x = java.util.Arrays.copyOfRange(c, from, c.length); rows.add(r); break; }
        default: throw new IllegalArgumentException("unknown kind " + c[0]);
        }
    }

    /** "dN HH:mm[:ss]" relative to {@link #base}, or an absolute "yyyy-MM-dd HH:mm[:ss]". */
    public LocalDateTime time(String s) {
        s = s.trim();
        if (s.startsWith("d")) {
            int sp = s.indexOf(' ');
            String t = s.substring(sp + 1);
            if (t.length() == 5) t += ":00";
            return base.plusDays(Integer.parseInt(s.substring(1, sp))).atTime(java.time.LocalTime.parse(t));
        }
        return parseTs(s);
    }

    /** Client time text, tolerant of missing seconds; null when unparsable. */
    public static LocalDateTime parseTs(String s) {
        try {
            s = s.trim();
            if (s.length() == 16) s += ":00";
            return LocalDateTime.parse(s, TS);
        } catch (RuntimeException e) { return null; }
    }

    public static String fmt(LocalDateTime t) { return t.format(TS); }

    public Account account(String user) { return accounts.get(user); }
    public Account accountById(int id) {
        for (Account a : accounts.values()) if (a.userId == id) return a;
        return null;
    }
    public List<Team> teamsOf(int userId) {
        List<Team> r = new ArrayList<>();
        for (Team t : teams) if (t.owner == userId) r.add(t);
        return r;
    }
    public List<Vehicle> vehiclesOf(int userId) {
        List<Vehicle> r = new ArrayList<>();
        for (Team t : teamsOf(userId)) for (Vehicle v : vehicles.values()) if (v.teamId == t.id) r.add(v);
        return r;
    }
    public Vehicle byIp(String ip) {
        for (Vehicle v : vehicles.values()) if (v.ip.equalsIgnoreCase(ip)) return v;
        return null;
    }
    public List<Point> track(int veh, LocalDateTime from, LocalDateTime to) {
        List<Point> r = new ArrayList<>();
        for (Point p : points)
            if (p.veh == veh && (from == null || !p.time.isBefore(from)) && (to == null || !p.time.isAfter(to))) r.add(p);
        return r;
    }
    public List<Row> rows(String kind, int veh, LocalDateTime from, LocalDateTime to) {
        List<Row> r = new ArrayList<>();
        for (Row x : rows)
            if (x.kind.equals(kind) && (x.veh == veh || kind.equals("place")) && (x.time == null
                    || (from == null || !x.time.isBefore(from)) && (to == null || !x.time.isAfter(to)))) r.add(x);
        return r;
    }
    /** The vehicle's last point at or before t, else its first point, else null. */
    public Point pointAt(int veh, LocalDateTime t) {
        Point best = null, first = null;
        for (Point p : points) if (p.veh == veh) {
            if (first == null) first = p;
            if (!p.time.isAfter(t)) best = p;
        }
        return best != null ? best : first;
    }
}
