// Stand-in for the tracker web site that WelmeNex reports to: a small HTTP server on this machine.
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TrackerSite {
    /** The totals that get_stats.php answers, in the order the plug-in reads them. */
    private static final String[] STATS = {"bp", "bb", "pj", "pl", "pd", "df", "mk", "tb", "ms", "ic", "as", "rf",
        "lf", "tm", "fe", "bu", "pu", "et", "ss", "cf", "ef", "bd", "lp", "wp", "np", "st", "pss", "pdd", "pdp", "pdl",
        "pdo", "pdf", "pds", "pst", "pde", "pfa", "pdv", "pda"};

    private final String secret;
    private final HttpServer http;
    private final Map<String, Long> totals = new LinkedHashMap<>();
    private final Set<String> online = new TreeSet<>();
    private final List<String> replies = new ArrayList<>();
    private final List<String> commands = new ArrayList<>();

    public TrackerSite(int port, String secret) throws IOException {
        this.secret = secret;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/actions/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        TrackerSite site = new TrackerSite(Integer.parseInt(args[0]), args[1]);
        System.out.println("site: tracker site stand-in on port " + site.getPort());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String action = uri.getPath().substring("/actions/".length());
        System.out.println("site: " + action + "?" + uri.getRawQuery());
        Map<String, String> q = new LinkedHashMap<>();
        for (String pair : uri.getRawQuery() == null ? new String[0] : uri.getRawQuery().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        // A wrong pass is refused with an empty answer, and nothing of the request is kept.
        boolean refused = !secret.equals(q.get("pass"));
        if (refused) {
            System.out.println("site: refused " + action + ": wrong pass");
        }
        byte[] body = (refused ? "" : answer(action, q)).getBytes(UTF_8);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private String answer(String action, Map<String, String> q) {
        switch (action) {
            case "update.php":
                q.forEach((key, value) -> {
                    if (key.equals("po")) {
                        totals.put(key, Long.parseLong(value));
                    } else if (!Set.of("pass", "comments", "players").contains(key)) {
                        totals.merge(key, Long.parseLong(value), Long::sum);
                    }
                });
                System.out.println("site: totals " + totals + ", players online: " + q.get("players"));
                return "ok";
            case "get_stats.php":
                return Stream.of(STATS).map(k -> String.valueOf(totals.getOrDefault(k, 0L))).collect(Collectors.joining(","));
            case "add_ticket.php":
                String[] ticket = q.get("ticket").split("\\|\\|\\|", 2);
                System.out.println("site: ticket from " + ticket[0] + ": " + URLDecoder.decode(ticket[1], UTF_8));
                return "ok";
            case "player_join.php":
            case "player_leave.php":
                if (action.equals("player_join.php")) {
                    online.add(q.get("player"));
                } else {
                    online.remove(q.get("player"));
                }
                System.out.println("site: online now " + online);
                return "ok";
            case "update_players.php":
                System.out.println("site: pvp " + q.get("data"));
                return "ok";
            case "reply_ticket.php":
                replies.add(q.get("player") + "```" + q.get("content"));
                return "ok";
            case "add_command.php":
                commands.add(q.get("command"));
                return "ok";
            case "get_tickets.php":
                return drain(replies);
            case "get_commands.php":
                return drain(commands);
            default:
                return "Unknown action";
        }
    }

    /** What is queued, once, joined with "````"; empty when nothing is. */
    private static String drain(List<String> queue) {
        String all = String.join("````", queue);
        queue.clear();
        return all;
    }
}
