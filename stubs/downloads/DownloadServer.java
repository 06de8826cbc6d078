package downloads;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's download host (https://downloads.example/), which cannot be reached. A
 * plain HTTP server on the JDK's com.sun.net.httpserver that serves the zips
 * HanziRecognizerApplication's registry names:
 * <ul>
 * <li>hr-simplified.zip, hr-simplified-cmp.zip, hr-traditional.zip, hr-traditional-cmp.zip: the
 * model the entry names, uming.ttc and cjklib.db;</li>
 * <li>handwriting-zh_CN-full.model.zip and the three other model names + ".zip": that model
 * alone.</li>
 * </ul>
 * Every model name gets Debian's simplified Chinese Zinnia model (package
 * tegaki-zinnia-simplified-chinese). Debian packages no traditional model and no compact one, so the
 * traditional and "cmp" names hold the same simplified model. uming.ttc is Debian's
 * (fonts-arphic-uming); cjklib.db is built with the sqlite3 command from cjklib.sql next to this
 * file. Zips are built on first request. "Range: bytes=N-" is answered with 206 (or 416 past the
 * end), any other path with 404.
 * <p>
 * Run from the project root: {@code java -cp target/classes downloads.DownloadServer [port]},
 * then give the app -Dhr.download.url=http://127.0.0.1:PORT/
 */
public class DownloadServer implements HttpHandler {

    static final String MODEL = "/usr/share/tegaki/models/zinnia/handwriting-zh_CN.model";
    static final String FONT = "/usr/share/fonts/truetype/arphic/uming.ttc";

    private static final String[] MODEL_NAMES = { "handwriting-zh_CN-full.model",
            "handwriting-zh_CN-cmp.model", "handwriting-zh_TW-full.model",
            "handwriting-zh_TW-cmp.model" };
    private static final String[] PACKAGE_ZIPS = { "hr-simplified.zip", "hr-simplified-cmp.zip",
            "hr-traditional.zip", "hr-traditional-cmp.zip" };

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File sqlFile;
    private final File workDir;
    // zip name -> names of its entries; the model entry is always first
    private final Map<String, String[]> zips = new HashMap<String, String[]>();

    public DownloadServer(int port, File sqlFile) throws IOException {
        this.sqlFile = sqlFile;
        for (int i = 0; i < MODEL_NAMES.length; i++) {
            zips.put(PACKAGE_ZIPS[i], new String[] { MODEL_NAMES[i], "uming.ttc", "cjklib.db" });
            zips.put(MODEL_NAMES[i] + ".zip", new String[] { MODEL_NAMES[i] });
        }
        workDir = Files.createTempDirectory("downloads").toFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.setExecutor(executor);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * @return the URL to give the app in hr.download.url
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        File[] files = workDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        workDir.delete();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring(1);
            if (!zips.containsKey(name)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            File zip = getZip(name);
            long length = zip.length();
            long offset = 0;
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null && range.matches("bytes=\\d+-")) {
                offset = Long.parseLong(range.substring(6, range.length() - 1));
                if (offset >= length) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                    exchange.sendResponseHeaders(416, -1);
                    return;
                }
                exchange.getResponseHeaders().set("Content-Range",
                        "bytes " + offset + "-" + (length - 1) + "/" + length);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/zip");
            exchange.sendResponseHeaders(offset > 0 ? 206 : 200, length - offset);
            InputStream in = new FileInputStream(zip);
            OutputStream out = exchange.getResponseBody();
            try {
                in.skip(offset);
                in.transferTo(out);
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            System.err.println("DownloadServer: " + e);
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /**
     * Builds the zip on first use; its entries are flat, as the app's unzip expects.
     */
    private synchronized File getZip(String name) throws IOException {
        File zip = new File(workDir, name);
        if (zip.exists()) {
            return zip;
        }
        File tmp = new File(workDir, name + ".part");
        ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp.toPath()));
        try {
            out.setLevel(Deflater.BEST_SPEED);
            for (String entry : zips.get(name)) {
                File source;
                if (entry.endsWith(".model")) {
                    source = new File(MODEL);
                } else if (entry.equals("uming.ttc")) {
                    source = new File(FONT);
                } else {
                    source = getDatabase();
                }
                out.putNextEntry(new ZipEntry(entry));
                Files.copy(source.toPath(), out);
                out.closeEntry();
            }
        } finally {
            out.close();
        }
        if (!tmp.renameTo(zip)) {
            throw new IOException("cannot rename " + tmp);
        }
        return zip;
    }

    private File getDatabase() throws IOException {
        File db = new File(workDir, "cjklib.db");
        if (db.exists()) {
            return db;
        }
        Process p = new ProcessBuilder("sqlite3", db.getPath())
                .redirectInput(sqlFile)
                .redirectErrorStream(true)
                .start();
        String output = new String(p.getInputStream().readAllBytes());
        try {
            if (p.waitFor() != 0 || !output.isEmpty()) {
                db.delete();
                throw new IOException("sqlite3 failed on " + sqlFile + ": " + output);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return db;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        DownloadServer s = new DownloadServer(port, new File("stubs/downloads/cjklib.sql"));
        System.out.println("Serving downloads at " + s.getBaseUrl());
    }
}
