/*
 * Stands in for the Places Nearby Search web service (maps.googleapis.com,
 * /maps/api/place/nearbysearch/json): it answers from a small sample list of places the places
 * within "radius" metres of "location" ("lat,lng") that have the "type", nearest first, in the
 * service's JSON shape (results[].name, vicinity, types, geometry.location.lat/lng; status OK or
 * ZERO_RESULTS; INVALID_REQUEST without a location).
 */
package hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers nearby-search requests from a fixed list of places, keeping those within the haversine
 * radius that have the type and writing them as JSON with an OK, ZERO_RESULTS or INVALID_REQUEST
 * status.
 */
public final class PlacesHost implements HttpHandler {

    /** A sample place: name, vicinity, latitude, longitude, types. */
    public static final class Place {
        final String name;
        final String vicinity;
        final double lat;
        final double lng;
        final List<String> types;

        public Place(String name, String vicinity, double lat, double lng, String... types) {
            this.name = name;
            this.vicinity = vicinity;
            this.lat = lat;
            this.lng = lng;
            this.types = Arrays.asList(types);
        }
    }

    /** The sample places: churches and other places around the centre of São Paulo. */
    public static final List<Place> SAMPLE = Collections.unmodifiableList(Arrays.asList(
            new Place("Catedral da Sé", "Praça da Sé, São Paulo", -23.5510, -46.6340, "church", "place_of_worship"),
            new Place("Igreja de São Francisco", "Largo São Francisco, 133, São Paulo", -23.5489, -46.6381, "church", "place_of_worship"),
            new Place("Mosteiro de São Bento", "Largo de São Bento, São Paulo", -23.5443, -46.6342, "church", "place_of_worship"),
            new Place("Igreja da Consolação", "Rua da Consolação, 585, São Paulo", -23.5476, -46.6451, "church", "place_of_worship"),
            new Place("Catedral Ortodoxa", "Rua Vergueiro, 1515, São Paulo", -23.5742, -46.6401, "church", "place_of_worship"),
            new Place("Pátio do Colégio", "Praça Pátio do Colégio, São Paulo", -23.5478, -46.6325, "museum", "church"),
            new Place("Mercado Municipal", "Rua da Cantareira, 306, São Paulo", -23.5417, -46.6297, "food"),
            new Place("Igreja Matriz de Copacabana", "Rua Hilário de Gouveia, Rio de Janeiro", -22.9682, -43.1863, "church")));

    private final List<Place> places;

    public PlacesHost(List<Place> places) {
        this.places = places;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"/maps/api/place/nearbysearch/json".equals(exchange.getRequestURI().getPath())) {
            LocalHosts.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        // Only location, radius and type are read, so key is ignored; the real service refuses a
        // request without a valid key.
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String[] location = query.containsKey("location") ? query.get("location").split(",") : new String[0];
        StringBuilder json = new StringBuilder("{\"html_attributions\":[],\"results\":[");
        String status;
        if (location.length != 2) {
            status = "INVALID_REQUEST";
        } else {
            final double lat = Double.parseDouble(location[0]);
            final double lng = Double.parseDouble(location[1]);
            // A missing radius becomes 50000 metres, whereas the real service rejects the request
            // unless rankby=distance is given.
            double radius = query.containsKey("radius") ? Double.parseDouble(query.get("radius")) : 50000;
            String type = query.get("type");
            List<Place> found = new ArrayList<>();
            for (Place place : places) {
                if (distance(lat, lng, place) <= radius && (type == null || place.types.contains(type))) {
                    found.add(place);
                }
            }
            // Results are always sorted nearest first and all returned at once, unlike the real
            // service, which ranks by prominence by default and pages at 20 results.
            found.sort(Comparator.comparingDouble(p -> distance(lat, lng, p)));
            for (int i = 0; i < found.size(); i++) {
                Place p = found.get(i);
                json.append(i == 0 ? "" : ",").append("{\"name\":").append(quote(p.name))
                        .append(",\"vicinity\":").append(quote(p.vicinity))
                        .append(",\"geometry\":{\"location\":{\"lat\":").append(p.lat).append(",\"lng\":").append(p.lng)
                        .append("}},\"types\":[");
                for (int t = 0; t < p.types.size(); t++) {
                    json.append(t == 0 ? "" : ",").append(quote(p.types.get(t)));
                }
                json.append("]}");
            }
            status = found.isEmpty() ? "ZERO_RESULTS" : "OK";
        }
        json.append("],\"status\":\"").append(status).append("\"}");
        LocalHosts.send(exchange, 200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Metres between the point and the place (haversine on a sphere of the Earth's mean radius). */
    static double distance(double lat, double lng, Place place) {
        double dLat = Math.toRadians(place.lat - lat);
        double dLng = Math.toRadians(place.lng - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(place.lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371009 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
