// Stand-in for the school server behind https://ce.school-app.example/app/ (not available here): it answers the app's
// calls from stubs/school-data.json over plain HTTP on this machine.
package in.sollevo.ce.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SchoolServer {
    private final JsonObject data;
    private final HttpServer server;

    public SchoolServer() throws IOException {
        try (FileReader reader = new FileReader("stubs/school-data.json")) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2)
                form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8), URLDecoder.decode(field[1], StandardCharsets.UTF_8));
        }
        String path = exchange.getRequestURI().getPath();
        byte[] answer = answer(path.substring(path.lastIndexOf('/') + 1), form).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer.length == 0 ? 404 : 200, answer.length == 0 ? -1 : answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    // the answer to a call, or "" where the data holds none
    private String answer(String call, Map<String, String> form) {
        String type = form.getOrDefault("type", "");
        if (call.equals("get_data.php") && type.matches("class|division|subject"))
            return "{\"" + type + (type.equals("class") ? "es" : "s") + "\":" + values(rows(type.equals("subject") ? "subjects" : "divisions", form,
                    type.equals("class") ? new String[]{"school_code"} : new String[]{"school_code", "class"}), type) + "}";
        if (call.equals("fetch_students.php"))
            return rows("students", form, "school_code", "class", "division").toString();
        if (call.equals("login.php")) {
            JsonArray schools = rows("schools", form, "school_code", "password");
            return schools.isEmpty() ? "" : "{\"school_name\":" + schools.get(0).getAsJsonObject().get("name") + "}";
        }
        JsonArray students = rows("students", form, "school_code", "admission_no");
        if (students.isEmpty() || !call.matches("get_report.php|get_progress_card.php"))
            return "";
        StringBuilder html = new StringBuilder("<h3>" + students.get(0).getAsJsonObject().get("name").getAsString() + "</h3><p>Term " + form.get("term") + "</p><p>");
        if (call.equals("get_report.php")) {
            html.append(form.get("subject")).append(", ").append(form.get("report_type")).append(":");
            for (JsonElement mark : rows("marks", form, "admission_no", "subject", "term", "report_type"))
                html.append(" ").append(mark.getAsJsonObject().get("mark"));
            return html.toString();
        }
        Map<String, int[]> subjects = new LinkedHashMap<>();
        for (JsonElement element : rows("marks", form, "admission_no", "term")) {
            JsonObject mark = element.getAsJsonObject();
            int[] ceTe = subjects.computeIfAbsent(mark.get("subject").getAsString(), subject -> new int[2]);
            ceTe[mark.get("report_type").getAsString().equals("CE") ? 0 : 1] += mark.get("mark").getAsInt();
        }
        subjects.forEach((subject, ceTe) -> html.append(subject).append(": CE ").append(ceTe[0]).append(", TE ").append(ceTe[1])
                .append(", Total ").append(ceTe[0] + ceTe[1]).append("<br>"));
        return html.toString();
    }

    // the rows of a table whose given fields equal the form's
    private JsonArray rows(String table, Map<String, String> form, String... fields) {
        JsonArray found = new JsonArray();
        for (JsonElement row : data.getAsJsonArray(table)) {
            boolean match = true;
            for (String field : fields)
                match &= row.getAsJsonObject().get(field).getAsString().equals(form.get(field));
            if (match)
                found.add(row);
        }
        return found;
    }

    // the distinct values of one field, each as {"field": value}
    private static JsonArray values(JsonArray rows, String field) {
        JsonArray values = new JsonArray();
        for (JsonElement row : rows) {
            JsonObject value = new JsonObject();
            value.add(field, row.getAsJsonObject().get(field));
            if (!values.contains(value))
                values.add(value);
        }
        return values;
    }
}
