/*
 * Stand-in for the dashcam (a device that can't be had here; see README). An HTTP server that
 * answers the camera's /cgi-bin/Config.cgi commands from a folder it is given, and serves that
 * folder's files under /SD/... for download. A file without owner write permission is a locked
 * recording: the list marks it "RO" and delete refuses it with 723.
 *
 *   java dashcam.DashcamServer <folder> [port, default 80] [winsys, default 8328] [cameras] [rtsp av]
 */
package dashcam;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Each answer comes from fixed data: the camera count, RTSP setting and reported winsys value come
 * from the constructor, the time stamp comes from this machine's clock, and a set command only
 * records its value. Only this one HTTP port listens, so no preview or RTSP stream is served at
 * any reported address. Every request other than Config.cgi is read as a file download under /SD/.
 */
public class DashcamServer {

    private final File root;
    private final String winsys;
    private final int cameraNumber;
    private final int rtspAv;
    private final HttpServer server;
    /** Last time set by the app, and whether the camera is in playback mode. */
    public volatile String timeSetting;
    public volatile boolean inPlayback;

    public DashcamServer(File root, int port, String winsys, int cameraNumber, int rtspAv) throws IOException {
        this.root = root;
        this.winsys = winsys;
        this.cameraNumber = cameraNumber;
        this.rtspAv = rtspAv;
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public DashcamServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new DashcamServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 80,
                args.length > 2 ? args[2] : "8328", args.length > 3 ? Integer.parseInt(args[3]) : 1,
                args.length > 4 ? Integer.parseInt(args[4]) : 1).start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/cgi-bin/Config.cgi")) {
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                String body = command(query);
                send(exchange, 200, body.getBytes(StandardCharsets.UTF_8),
                        "dir".equals(query.get("action")) ? "text/xml" : "text/plain");
            } else {
                File file = toFile(path);
                if (file == null || !file.isFile())
                    send(exchange, 404, "404\n".getBytes(StandardCharsets.UTF_8), "text/plain");
                else
                    send(exchange, 200, Files.readAllBytes(file.toPath()), "application/octet-stream");
            }
        } finally {
            exchange.close();
        }
    }

    private String command(Map<String, String> query) {
        String action = query.getOrDefault("action", "");
        String property = query.getOrDefault("property", "");
        switch (action) {
            case "get":
                if (property.startsWith("Camera.Menu.TimeStamp"))
                    return ok("Camera.Menu.TimeStamp=" + new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss", Locale.US).format(new Date()));
                if (property.equals("Camera.Preview.RTSP.av"))
                    return ok("Camera.Preview.RTSP.av=" + rtspAv);
                if (property.startsWith("Camera.Preview"))
                    return ok("Camera.Preview.MJPEG.status.winsys=" + winsys + "\nCamera.Number=" + cameraNumber
                            + "\nCamera.Preview.RTSP.av=" + rtspAv + "\nCamera.Preview.MJPEG.status.mode=" + (inPlayback ? "Playback" : "Videomode"));
                break;
            case "set":
                if (property.equals("TimeSettings")) {
                    timeSetting = query.get("value");
                    return ok(null);
                }
                if (property.equals("Playback")) {
                    inPlayback = "enter".equals(query.get("value"));
                    return ok(null);
                }
                break;
            case "dir":
                return listing(property, Integer.parseInt(query.getOrDefault("from", "0")),
                        Integer.parseInt(query.getOrDefault("count", "16")));
            case "del": {
                File file = toFile(property);
                if (file == null || !file.isFile())
                    return "709\n???\n";
                if (isLocked(file))
                    return "723\nFile is locked\n";
                return file.delete() ? ok(null) : "709\n???\n";
            }
            default:
                break;
        }
        return "709\n???\n";
    }

    private static String ok(String lines) {
        return "0\nOK\n" + (lines == null ? "" : lines + "\n");
    }

    /**
     * count entries of folder dir from offset from, by name, as the camera's XML list.
     */
    private String listing(String dir, int from, int count) {
        List<File> files = new ArrayList<>();
        collect(new File(root, dir), files);
        files.sort((a, b) -> a.getPath().compareTo(b.getPath()));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DCIM>\n");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        int end = Math.min(files.size(), from + count);
        for (int i = from; i < end; i++) {
            File file = files.get(i);
            xml.append("<file><name>").append(toName(file)).append("</name><size>").append(file.length())
                    .append("</size><attr>").append(isLocked(file) ? "RO" : "RW").append("</attr><time>")
                    .append(format.format(new Date(file.lastModified()))).append("</time></file>\n");
        }
        xml.append("<amount>").append(Math.max(0, end - from)).append("</amount>\n</DCIM>\n");
        return xml.toString();
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) collect(child, out);
            else out.add(child);
        }
    }

    private String toName(File file) {
        return "/SD/" + root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
    }

    /** The file of a "/SD/..." name, or null when it leaves the folder. */
    private File toFile(String name) {
        if (!name.startsWith("/SD/") || name.contains("..")) return null;
        return new File(root, name.substring(4));
    }

    private static boolean isLocked(File file) {
        try {
            return !Files.getPosixFilePermissions(file.toPath()).contains(PosixFilePermission.OWNER_WRITE);
        } catch (IOException | UnsupportedOperationException e) {
            return !file.canWrite();
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
