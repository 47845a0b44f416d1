/*
 * Stand-in for the online library's server (BookApp.indexUrl), which cannot be had: a small HTTP
 * server over the catalogue in stubs/catalogue that answers the library's protocol as HttpClient,
 * BookBrowser and ResourceLoader.downloadImage speak it. The emulator reaches it as its HTTP proxy
 * (http.proxyHost / http.proxyPort). main() starts it, then MicroEmulator's phone window.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class LibraryServer implements HttpHandler {
    public static final int PAGE_SIZE = 3;
    private static final String CP1251 = "windows-1251";
    /** a slow network: the pause before every answer, in milliseconds */
    public static int delayMs = 0;

    private final File catalogue;
    /** id -> {kind, id, title, author, payinfo, parent id} */
    private final Map<String, String[]> items = new HashMap<String, String[]>();
    private final List<String[]> order = new ArrayList<String[]>();
    /** each client's (appid's) page of books */
    private final Map<String, Integer> pages = new HashMap<String, Integer>();

    public LibraryServer(File catalogue) throws IOException {
        this.catalogue = catalogue;
        String group = "", genre = "";
        for (String line : Files.readAllLines(new File(catalogue, "index.txt").toPath())) {
            String[] f = (line + "|||").split("\\|", -1);
            String parent = f[0].equals("genre") ? group : f[0].equals("book") ? genre : "";
            String[] item = {f[0], f[1], f[2], f[3], f[4], parent};
            if (f[0].equals("group")) {
                group = f[1];
            } else if (f[0].equals("genre")) {
                genre = f[1];
            }
            items.put(f[1], item);
            order.add(item);
        }
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", new LibraryServer(new File("stubs/catalogue")));
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.getInteger("http.proxyPort", 8765).intValue());
        org.microemu.app.Main.main(args);
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            Thread.sleep(delayMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (exchange.getRequestMethod().equals("GET") && path.startsWith("/covers/")) {
            File cover = new File(catalogue, path.substring(8));
            body = cover.isFile() ? Files.readAllBytes(cover.toPath()) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            Map<String, String> params = parse(decode(readAll(exchange.getRequestBody())));
            String book = params.containsKey("book_id") ? params.get("book_id") : params.get("vl");
            String[] item = items.get(book);
            if (item != null && item[0].equals("book") && item[4].length() > 0) {
                exchange.getResponseHeaders().set("payinfo", new String(item[4].getBytes(CP1251), "ISO-8859-1"));
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            body = answer(params, "http://" + host + "/covers/").getBytes(CP1251);
        }
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The request body: two hex digits per cp1251 byte of the parameters. */
    static String decode(String hex) throws IOException {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(bytes, CP1251);
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        return params;
    }

    String answer(Map<String, String> params, String coverUrl) throws IOException {
        String action = String.valueOf(params.get("ac"));
        String value = String.valueOf(params.get("vl"));
        String client = String.valueOf(params.get("appid"));
        if (action.equals("select")) {
            return menu(action, "Онлайн-библиотека", 1, 1, children(""));
        }
        if (action.equals("select_genre")) {
            String group = value;
            while (items.containsKey(group) && !items.get(group)[0].equals("group")) {
                group = items.get(group)[5];
            }
            return items.containsKey(group) ? menu(action, items.get(group)[2], 1, 1, children(group)) : "error";
        }
        if (action.equals("-show_books_by_genre") || action.equals("left") || action.equals("right")) {
            List<String> books = children(value);
            int count = Math.max(1, (books.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            int current = pages.containsKey(client) ? pages.get(client) : 1;
            int page = action.equals("left") ? current - 1 : action.equals("right") ? current + 1 : 1;
            page = Math.max(1, Math.min(count, page));
            pages.put(client, page);
            List<String> shown = books.subList((page - 1) * PAGE_SIZE, Math.min(books.size(), page * PAGE_SIZE));
            return items.containsKey(value) ? menu(action, items.get(value)[2], page, count, shown) : "error";
        }
        String[] book = items.get(value);
        if (action.equals("get_part")) {
            book = items.get(params.get("book_id"));
        }
        if (book == null || !book[0].equals("book")) {
            return action.equals("main") ? "main" : "error";
        }
        List<String[]> parts = parts(book[1]);
        if (action.equals("show_book_menu")) {
            return lines("piccontext", action, book[2], coverUrl + book[1] + ".png");
        }
        if (action.equals("show_book_info")) {
            return lines("text", action, book[2], parts.get(0)[1]);
        }
        if (action.equals("get_contents")) {
            List<String> entries = new ArrayList<String>();
            for (int i = 1; i < parts.size(); i++) {
                entries.add("p" + i + "::get_part~" + parts.get(i)[0]);
            }
            entries.add(0, book[2]);
            return menu(action, book[2], 1, 1, entries);
        }
        if (action.equals("get_part") && value.startsWith("p")) {
            int part = Integer.parseInt(value.substring(1));
            if (part > 0 && part < parts.size()) {
                return lines("text", action, parts.get(part)[0], parts.get(part)[1]);
            }
        }
        return "error";
    }

    /** Entries for the items whose parent is the given id ("" for the groups). */
    private List<String> children(String parent) {
        List<String> entries = new ArrayList<String>();
        for (String[] item : order) {
            if (item[5].equals(parent)) {
                String next = item[0].equals("group") ? "select_genre" : item[0].equals("genre") ? "show_books" : "show_book_menu";
                entries.add(item[1] + "::" + next + "~" + (item[0].equals("book") ? item[3] + "/" : "") + item[2]);
            }
        }
        return entries;
    }

    /** The annotation (a title-less part 0), then each "## title" part of a book's file. */
    private List<String[]> parts(String id) throws IOException {
        List<String[]> parts = new ArrayList<String[]>();
        String[] part = {"", ""};
        parts.add(part);
        for (String line : Files.readAllLines(new File(catalogue, id + ".txt").toPath())) {
            if (line.startsWith("## ")) {
                part = new String[] {line.substring(3), ""};
                parts.add(part);
            } else {
                part[1] = part[1].length() == 0 ? line : part[1] + "\r" + line;
            }
        }
        return parts;
    }

    /** A menu answer: line 2 the header, 13 the page, 14 the page count, entries from line 15. */
    private static String menu(String action, String header, int page, int count, List<String> entries) {
        int first = 15;
        String[] lines = new String[first + entries.size()];
        java.util.Arrays.fill(lines, "");
        lines[0] = "menu";
        lines[1] = action;
        lines[2] = header;
        lines[13] = "" + page;
        lines[14] = "" + count;
        for (int i = 0; i < entries.size(); i++) {
            lines[first + i] = entries.get(i);
        }
        return String.join("\n", lines);
    }

    /** A text or picture answer: line 2 the title, line 9 the content. */
    private static String lines(String kind, String action, String title, String content) {
        return kind + "\n" + action + "\n" + title + "\n\n\n\n\n\n\n" + content;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("ISO-8859-1");
    }
}
