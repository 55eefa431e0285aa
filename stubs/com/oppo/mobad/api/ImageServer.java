// Stand-in for the ad network SDK: tiny loopback HTTP server that serves the native ads' image files.
package com.oppo.mobad.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

public final class ImageServer {
    private static final int WIDTH = 64;
    private static final int HEIGHT = 40;
    private static final int COLOR = 0x3366CC;

    private static HttpServer server;
    private static byte[] png;

    private ImageServer() {
    }

    /**
     * URL of the image called name on the loopback server, which is started on first use.
     */
    public static synchronized String url(String name) {
        if (server == null) {
            start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    private static void start() {
        try {
            png = buildPng();
        } catch (IOException e) {
            throw new IllegalStateException("cannot build the PNG image", e);
        }
        final HttpServer[] created = new HttpServer[1];
        final IOException[] failure = new IOException[1];
        // The server's dispatcher thread inherits the daemon flag of the thread that starts it,
        // so it is started from a daemon thread and never keeps the process alive.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpServer s = HttpServer.create(
                            new InetSocketAddress("127.0.0.1", 0), 0);
                    s.createContext("/", new PngHandler());
                    s.setExecutor(daemonExecutor());
                    s.start();
                    created[0] = s;
                } catch (IOException e) {
                    failure[0] = e;
                }
            }
        }, "ImageServer-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while starting the image server", e);
        }
        if (created[0] == null) {
            throw new IllegalStateException("cannot start the image server", failure[0]);
        }
        server = created[0];
    }

    private static ExecutorService daemonExecutor() {
        return Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "ImageServer");
                t.setDaemon(true);
                return t;
            }
        });
    }

    private static byte[] buildPng() throws IOException {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                image.setRGB(x, y, COLOR);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(image, "png", out)) {
            throw new IOException("no PNG writer available");
        }
        return out.toByteArray();
    }

    private static class PngHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, png.length);
                OutputStream body = exchange.getResponseBody();
                body.write(png);
                body.close();
            } finally {
                exchange.close();
            }
        }
    }
}
