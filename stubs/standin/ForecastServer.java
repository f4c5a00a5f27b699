// Stand-in for the Dark Sky style forecast and Google reverse-geocoding web services (local HTTP).
// The reverse lookup answers with the country that the coordinates2country package finds.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import io.github.coordinates2country.Coordinates2Country;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class ForecastServer implements HttpHandler {
    private static final String[] ICON = {"snow", "rain", "fog", "cloudy", "partly-cloudy-", "clear-"},
        SUMMARY = {"Snow", "Rain", "Foggy", "Overcast", "Partly Cloudy", "Clear"};
    private final AtomicInteger count = new AtomicInteger();
    private HttpServer server;

    private ForecastServer() {
    }

    public static ForecastServer start(int port) {
        ForecastServer f = new ForecastServer();
        try {
            f.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        f.server.createContext("/", f);
        f.server.start();
        return f;
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public int requestCount() {
        return count.get();
    }

    public void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object body;
        String path = "GET".equals(ex.getRequestMethod()) ? ex.getRequestURI().getPath() : "";
        double[] ll;
        if (path.startsWith("/forecast/")) {
            // Takes everything after /forecast/ as lat,lng, with no API key segment, unlike Dark
            // Sky's /forecast/key/lat,lng.
            ll = latLng(path.substring(10));
            body = ll != null ? forecast(ll[0], ll[1], System.currentTimeMillis() / 1000) : m("code", code = 400, "error", "Bad coordinates");
        } else if (path.equals("/geocode/json")) {
            ll = latLng(String.valueOf(ex.getRequestURI().getQuery()).replaceFirst("^(.*&)?latlng=([^&]*).*$", "$2"));
            if (ll == null) code = 400;
            body = ll != null ? geocode(ll[0], ll[1]) : m("results", new Object[0], "status", "INVALID_REQUEST");
        } else {
            body = m("code", code = 404, "error", "Not found");
        }
        byte[] out = new Gson().toJson(body).getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        count.incrementAndGet();
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static double[] latLng(String s) {
        String n = "[-+]?\\d+(\\.\\d*)?(E-?\\d+)?";
        if (!s.matches(n + "," + n)) return null;
        String[] p = s.split(",");
        double lat = Double.parseDouble(p[0]), lng = Double.parseDouble(p[1]);
        return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static double r(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static Map<String, Object> forecast(double lat, double lng, long now) {
        // The zone comes from longitude alone, not from real borders as in Dark Sky: 105.8542
        // gives n = 7, off = 25200 s and timezone Etc/GMT-7, whose sign that naming rule reverses
        // to mean UTC+7.
        int n = (int) Math.round(lng / 15), off = n * 3600;
        long today = Math.floorDiv(now + off, 86400);
        Map<String, Object> cur = at(lat, lng, now, off);
        List<Object> hours = new ArrayList<Object>();
        List<Map<String, Object>> days = new ArrayList<Map<String, Object>>();
        // Gives 24 hourly points from the start of the current hour, where Dark Sky gives 48.
        for (int i = 0; i < 24; i++) hours.add(at(lat, lng, now - now % 3600 + i * 3600L, off));
        for (int i = 0; i < 8; i++) {
            long mid = (today + i) * 86400 - off;
            Map<String, Object> d = at(lat, lng, mid + 15 * 3600, off);
            double max = (Double) d.remove("temperature"), len = dayLength(lat, today + i);
            d.putAll(m("time", mid, "sunriseTime", mid + Math.round((12 - len / 2) * 3600),
                    "sunsetTime", mid + Math.round((12 + len / 2) * 3600), "temperatureMin", r(max - 16), "temperatureMax", max));
            days.add(d);
        }
        Map<String, Object> first = days.get(0);
        return m("latitude", lat, "longitude", lng, "timezone", n == 0 ? "UTC" : "Etc/GMT" + (n > 0 ? "-" : "+") + Math.abs(n),
                "currently", cur,
                "hourly", m("summary", cur.get("summary"), "icon", cur.get("icon"), "data", hours),
                "daily", m("summary", first.get("summary"), "icon", first.get("icon"), "data", days));
    }

    private static double dayLength(double lat, long day) {
        return 12 + 4 * lat / 90 * Math.cos(2 * Math.PI * (day - 171) / 365.2425);
    }

    // Weather at unix time t: temperature falls with latitude, varies by day and peaks at 15:00 local time.
    private static Map<String, Object> at(double lat, double lng, long t, int off) {
        long day = Math.floorDiv(t + off, 86400);
        double hour = Math.floorMod(t + off, 86400) / 3600.0, h = t / 3600.0;
        double temp = 85 - .7 * Math.abs(lat) + 5 * Math.sin(day * .9 + lat) + 8 * Math.sin(Math.PI * (hour - 9) / 12);
        double c = .5 + .5 * Math.sin(lat * .7 + lng * .3 + h * .15), hum = .4 + .5 * c;
        double wind = 3 + 6 * (1 + Math.sin(lng * .2 + h * .1)), rain = c > .85 ? (c - .85) * .6 : 0;
        boolean light = Math.abs(hour - 12) < dayLength(lat, day) / 2;
        int k = c > .85 ? (temp < 32 ? 0 : 1) : c > .75 ? 2 : c > .55 ? 3 : c > .3 ? 4 : 5;
        return m("time", t, "summary", SUMMARY[k], "icon", ICON[k] + (k < 4 ? "" : light ? "day" : "night"), "temperature", r(temp), "precipIntensity", r(rain),
                "windSpeed", r(wind), "humidity", r(hum), "apparentTemperature", r(temp - .2 * wind),
                "dewPoint", r(temp - (1 - hum) * 36), "pressure", r(1013 + 10 * Math.sin(lng + h * .05) - 15 * (c - .5)),
                "windBearing", (int) Math.floorMod(Math.round(lat * 7 + lng * 3 + h * 5), 360L), "cloudCover", r(c));
    }

    private static Map<String, Object> geocode(double lat, double lng) {
        String country = Coordinates2Country.country(lat, lng);
        if (country == null) return m("results", new Object[0], "status", "ZERO_RESULTS");
        // Gives one country-level result, with the country as both long and short name, where
        // Google gives results down to street level and an ISO code as a country's short_name.
        return m("results", Arrays.asList(m("formatted_address", country,
                "address_components", Arrays.asList(part(country, "country")))), "status", "OK");
    }

    private static Map<String, Object> part(Object name, String type) {
        return m("long_name", name, "short_name", name, "types", Arrays.asList(type, "political"));
    }
}
