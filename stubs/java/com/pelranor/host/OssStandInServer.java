package com.pelranor.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;

/**
 * Stand-in for the Aliyun OSS service (not reachable here): a loopback HTTP server that stores the
 * body of each path-style PUT /bucket/key under folder/bucket/key and answers 200 with the body's
 * MD5 as ETag, as OSS does for a put. Other requests get 405.
 * Usage: java com.pelranor.host.OssStandInServer [port] [folder] (else env OSS_PORT, OSS_DIR).
 */
public class OssStandInServer {

    public static void main(String[] args) throws IOException {
        String port = args.length > 0 ? args[0] : System.getenv("OSS_PORT");
        String dir = args.length > 1 ? args[1] : System.getenv("OSS_DIR");
        HttpServer server = start(Integer.parseInt(port), new File(dir));
        System.out.println("OSS stand-in on http://127.0.0.1:" + server.getAddress().getPort() + " storing under " + dir);
    }

    /** Starts the server on the loopback port (0: any free one); stop it with stop(0). */
    public static HttpServer start(int port, File folder) throws IOException {
        Path root = folder.toPath().toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, root);
            } catch (Exception e) {
                System.out.println("OSS stand-in error: " + e);
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, Path root) throws Exception {
        Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!exchange.getRequestMethod().equals("PUT") || !file.startsWith(root)
                || root.relativize(file).getNameCount() < 2) {
            exchange.sendResponseHeaders(405, -1);
            return;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        Files.createDirectories(file.getParent());
        Files.write(file, body);
        String etag = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
        exchange.getResponseHeaders().add("ETag", "\"" + etag + "\"");
        exchange.getResponseHeaders().add("x-oss-request-id", Long.toHexString(System.nanoTime()));
        exchange.sendResponseHeaders(200, -1);
        System.out.println("OSS stand-in stored " + root.relativize(file));
    }
}
