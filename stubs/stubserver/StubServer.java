// Stand-in for the app server and OSS (bucket userupload, path style) on this machine; not the real services.
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves on 127.0.0.1: the STS token, links by file MD5 (makeurl, activefile), OSS multipart
 * upload and the uploaded files, and the PC connect address. Everything is kept in memory.
 * HTTP is spoken over a plain socket, one request per connection, because the OSS SDK reads
 * response headers by their exact names ("Content-Type"), which the JDK's HttpServer rewrites.
 */
public class StubServer {

    private static final String BUCKET = "userupload";

    private final ServerSocket serverSocket;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /** uploadId -> object key, and the parts received so far by part number. */
    private final Map<String, String> uploadKeys = new HashMap<>();
    private final Map<String, TreeMap<Integer, byte[]>> uploadParts = new HashMap<>();
    /** object key -> content of a completed upload. */
    private final Map<String, byte[]> objects = new HashMap<>();
    /** file MD5 -> link, and when the link stops being handed out (ms). */
    private final Map<String, String> links = new HashMap<>();
    private final Map<String, Long> linkExpiry = new HashMap<>();

    /** One request, and the stream its reply goes to. */
    private static class Exchange {
        String method;
        String path;
        String host;
        Map<String, String> params;
        byte[] body;
        OutputStream out;
    }

    private StubServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        executor.execute(new Runnable() {
            public void run() {
                accept();
            }
        });
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StubServer on http://127.0.0.1:" + stub.getPort());
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                executor.execute(new Runnable() {
                    public void run() {
                        serve(socket);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket connection = socket) {
            InputStream in = new BufferedInputStream(connection.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            String length = headers.get("content-length");
            Exchange exchange = new Exchange();
            exchange.method = requestLine[0];
            URI uri = new URI(requestLine[1]);
            exchange.path = uri.getPath();
            exchange.host = headers.get("host");
            // The body is read by Content-Length alone, so a chunked request body is read as
            // empty, which OSS would accept.
            exchange.body = in.readNBytes(length == null ? 0 : Integer.parseInt(length));
            exchange.params = parse(uri.getRawQuery());
            String contentType = headers.get("content-type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                exchange.params.putAll(parse(new String(exchange.body, StandardCharsets.UTF_8)));
            }
            exchange.out = connection.getOutputStream();
            System.out.println("StubServer: " + requestLine[0] + " " + requestLine[1]);
            handle(exchange);
        } catch (Exception e) {
            System.out.println("StubServer: " + e);
        }
    }

    private void handle(Exchange exchange) throws IOException {
        String path = exchange.path;
        if (path.equals("/upload/ststoken")) {
            stsToken(exchange);
        } else if (path.equals("/upload/makeurl")) {
            makeUrl(exchange, exchange.params);
        } else if (path.equals("/file/activefile")) {
            activeFile(exchange, exchange.params);
        } else if (path.equals("/pc/connect")) {
            String token = exchange.params.get("token");
            json(exchange, token == null || token.isEmpty() ? 1 : 0, "{}");
        } else if (path.startsWith("/" + BUCKET + "/")) {
            oss(exchange, path.substring(BUCKET.length() + 2));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
        }
    }

    private void stsToken(Exchange exchange) throws IOException {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        String expiration = iso.format(new Date(System.currentTimeMillis() + 3600 * 1000L));
        // The credentials are random values that no handler ever checks.
        json(exchange, 0, "{\"AccessKeyId\":\"STS." + UUID.randomUUID() + "\",\"AccessKeySecret\":\""
                + UUID.randomUUID() + "\",\"SecurityToken\":\"" + UUID.randomUUID()
                + "\",\"Expiration\":\"" + expiration + "\"}");
    }

    private synchronized void makeUrl(Exchange exchange, Map<String, String> params) throws IOException {
        String key = params.get("objectkey");
        String md5 = params.get("filemd5");
        if (key == null || md5 == null || !objects.containsKey(key)) {
            json(exchange, 1, null);
            return;
        }
        String link = "http://" + exchange.host + "/" + BUCKET + "/" + encodeKey(key);
        links.put(md5, link);
        linkExpiry.put(md5, System.currentTimeMillis() + Long.parseLong(params.get("duration")) * 1000L);
        json(exchange, 0, "{\"url\":\"" + link + "\"}");
    }

    private synchronized void activeFile(Exchange exchange, Map<String, String> params) throws IOException {
        String md5 = params.get("file");
        Long expiry = md5 == null ? null : linkExpiry.get(md5);
        if (expiry == null || expiry < System.currentTimeMillis()) {
            json(exchange, 1, null);
        } else {
            json(exchange, 0, "{\"url\":\"" + links.get(md5) + "\"}");
        }
    }

    /**
     * No signature or Authorization header is checked, so any request passes. OSS rejects requests
     * whose signature does not match.
     */
    private synchronized void oss(Exchange exchange, String key) throws IOException {
        String method = exchange.method;
        Map<String, String> params = exchange.params;
        byte[] body = exchange.body;
        String uploadId = params.get("uploadId");
        if (method.equals("POST") && params.containsKey("uploads")) {
            uploadId = UUID.randomUUID().toString().replace("-", "");
            uploadKeys.put(uploadId, key);
            uploadParts.put(uploadId, new TreeMap<Integer, byte[]>());
            xml(exchange, 200, "<InitiateMultipartUploadResult><Bucket>" + BUCKET + "</Bucket><Key>" + escape(key)
                    + "</Key><UploadId>" + uploadId + "</UploadId></InitiateMultipartUploadResult>");
        } else if (uploadId != null && !key.equals(uploadKeys.get(uploadId))) {
            xml(exchange, 404, "<Error><Code>NoSuchUpload</Code><Message>The specified upload does not exist.</Message></Error>");
        } else if (method.equals("PUT") && uploadId != null) {
            uploadParts.get(uploadId).put(Integer.valueOf(params.get("partNumber")), body);
            send(exchange, 200, "text/plain", new byte[0], quote(md5Hex(body)));
        } else if (method.equals("GET") && uploadId != null) {
            StringBuilder parts = new StringBuilder();
            for (Map.Entry<Integer, byte[]> part : uploadParts.get(uploadId).entrySet()) {
                // Every part gets the same fixed LastModified, whereas OSS reports when each part
                // was uploaded.
                parts.append("<Part><PartNumber>").append(part.getKey())
                        .append("</PartNumber><LastModified>2024-01-01T00:00:00.000Z</LastModified><ETag>")
                        .append(quote(md5Hex(part.getValue()))).append("</ETag><Size>").append(part.getValue().length)
                        .append("</Size></Part>");
            }
            // All parts come in one page with IsTruncated false. max-parts and part-number-marker
            // in the request are ignored, whereas OSS pages by them.
            xml(exchange, 200, "<ListPartsResult><Bucket>" + BUCKET + "</Bucket><Key>" + escape(key) + "</Key><UploadId>"
                    + uploadId + "</UploadId><PartNumberMarker>0</PartNumberMarker><MaxParts>1000</MaxParts>"
                    + "<IsTruncated>false</IsTruncated>" + parts + "</ListPartsResult>");
        } else if (method.equals("POST") && uploadId != null) {
            // The parts the complete request names, in its order, make the object.
            TreeMap<Integer, byte[]> received = uploadParts.get(uploadId);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            // Parts are joined in the order the request names them, and their ETags are not
            // compared, whereas OSS rejects a complete request whose ETags don't match the parts
            // it holds.
            Matcher partNumber = Pattern.compile("<PartNumber>(\\d+)</PartNumber>").matcher(new String(body, StandardCharsets.UTF_8));
            while (partNumber.find()) {
                byte[] part = received.get(Integer.valueOf(partNumber.group(1)));
                if (part == null) {
                    xml(exchange, 400, "<Error><Code>InvalidPart</Code><Message>Part " + partNumber.group(1)
                            + " was not uploaded.</Message></Error>");
                    return;
                }
                content.write(part);
            }
            objects.put(key, content.toByteArray());
            uploadKeys.remove(uploadId);
            uploadParts.remove(uploadId);
            String location = "http://" + exchange.host + "/" + BUCKET + "/" + encodeKey(key);
            // The ETag is the MD5 of the whole content; for a multipart object, OSS gives an ETag
            // that is not the content's MD5.
            xml(exchange, 200, "<CompleteMultipartUploadResult><Location>" + escape(location) + "</Location><Bucket>"
                    + BUCKET + "</Bucket><Key>" + escape(key) + "</Key><ETag>" + quote(md5Hex(content.toByteArray()))
                    + "</ETag></CompleteMultipartUploadResult>");
        } else if (method.equals("GET") && objects.containsKey(key)) {
            send(exchange, 200, "application/octet-stream", objects.get(key), null);
        } else {
            xml(exchange, 404, "<Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message></Error>");
        }
    }

    private static void json(Exchange exchange, int code, String data) throws IOException {
        String reply = "{\"code\":" + code + ",\"msg\":\"" + (code == 0 ? "ok" : "failed") + "\""
                + (data == null ? "" : ",\"data\":" + data) + "}";
        send(exchange, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8), null);
    }

    private static void xml(Exchange exchange, int status, String xml) throws IOException {
        send(exchange, status, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml)
                .getBytes(StandardCharsets.UTF_8), null);
    }

    private static void send(Exchange exchange, int status, String type, byte[] body, String etag) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\nx-oss-request-id: " + UUID.randomUUID()
                + (etag == null ? "" : "\r\nETag: " + etag) + "\r\n\r\n";
        exchange.out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        exchange.out.write(body);
        exchange.out.flush();
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** One header line, without its line end. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String quote(String etag) {
        return "\"" + etag + "\"";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String encodeKey(String key) throws IOException {
        return URLEncoder.encode(key, "UTF-8").replace("+", "%20").replace("%2F", "/");
    }
}
