/*
 * STAND-IN: a small score server for the phone game's online rankings (002_part, ScoreLoader);
 * the game's own server is not rebuilt. Plain Java, run from source:
 *
 *     java stubs/ScoreServer.java [port] [results file]      (defaults 8765 and scores.txt)
 *
 * It takes GET /MAXX/R/<name>/SkiJumping2008_<hill>/<points>.<tenth>, checks each part, adds an
 * accepted result to the results file as "<name> <hill> <points>.<tenth>" and answers
 * "INF/Wynik zostal wprowadzony."; a malformed path gets "ERR/" and the fault.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class ScoreServer {

    static final String ACCEPTED = "INF/Wynik zostal wprowadzony.";

    private final String resultsFile;

    ScoreServer(String resultsFile) {
        this.resultsFile = resultsFile;
    }

    // the answer to one path; an accepted result is written to the results file
    synchronized String submit(String path) throws IOException {
        String[] parts = path.split("/", -1);
        if (parts.length != 6 || !parts[0].isEmpty() || !parts[1].equals("MAXX") || !parts[2].equals("R"))
            return "ERR/Zla sciezka";
        String name = URLDecoder.decode(parts[3], "UTF-8");
        if (!name.matches("[\\p{L}\\p{N}_-]{1,20}"))
            return "ERR/Zla nazwa gracza";
        if (!parts[4].matches("SkiJumping2008_([0-9]|1[0-3])"))
            return "ERR/Zla gra lub skocznia";
        if (!parts[5].matches("[0-9]{1,5}\\.[0-9]"))
            return "ERR/Zly wynik";
        try (Writer out = new FileWriter(resultsFile, StandardCharsets.UTF_8, true)) {
            out.write(name + " " + parts[4].substring("SkiJumping2008_".length()) + " " + parts[5] + "\n");
        }
        return ACCEPTED;
    }

    void handle(HttpExchange exchange) throws IOException {
        byte[] answer = submit(exchange.getRequestURI().getRawPath()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        ScoreServer scores = new ScoreServer(args.length > 1 ? args[1] : "scores.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", scores::handle);
        server.start();
        System.out.println("Score server on port " + port);
    }
}
