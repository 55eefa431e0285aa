/*
 * Checks NormalLoadPictrue.getPicture against a loopback HttpServer. A 200 answer hands the
 * decoded bitmap to the callback on the main looper thread. A 404 answer never calls the callback.
 */
package com.norneVio.OPPONativeAD;

import android.graphics.Bitmap;
import android.os.Looper;

import com.norneVio.GameTestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class NormalLoadPictrueTest extends GameTestSupport {

    @Test
    public void imageArrivesOnTheCreatingThreadAndOnlyFor200() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×6 PNG is built in memory and served unchanged for /ok.png.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
        // The latch counts both requests, so the test waits until the 404 has also been answered
        // before it counts the callbacks.
        CountDownLatch served = new CountDownLatch(2);
        // Port 0 lets the system pick a free port, which is read back to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/ok.png");
            // A length of -1 tells HttpExchange that the 404 has no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
            if (found) {
                exchange.getResponseBody().write(png.toByteArray());
            }
            exchange.close();
            served.countDown();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // One-element arrays let the lambdas store results, since lambdas can only capture
            // effectively final locals.
            Bitmap[] loaded = new Bitmap[1];
            Thread[] thread = new Thread[1];
            int[] calls = {0};
            new NormalLoadPictrue().getPicture(base + "/ok.png", bitmap -> {
                loaded[0] = bitmap;
                thread[0] = Thread.currentThread();
                calls[0]++;
            });
            new NormalLoadPictrue().getPicture(base + "/missing.png", bitmap -> calls[0]++);
            waitFor(() -> loaded[0] != null);
            served.await(5, TimeUnit.SECONDS);
            // The sleep and the looper run give a late callback for the 404 time to be posted and
            // to run, so that a wrong call would be counted.
            Thread.sleep(200);
            run(100);
            assertSame(Looper.getMainLooper().getThread(), thread[0]);
            assertEquals(1, calls[0]);
        } finally {
            server.stop(0);
        }
    }
}
