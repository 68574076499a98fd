package com.daldelin.www.finacri;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.awt.image.BufferedImage;
import java.io.File;

import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test harness: the stand-in backend, started once per run, and waiting on the app's asynchronous answers. */
public final class Backend {

    private Backend() {
    }

    /** The running stand-in, back at its seed state. */
    public static StubServer fresh() {
        StubServer server = StubServer.start();
        // Clears what earlier tests wrote, so every test starts from the same seed state.
        server.reset();
        return server;
    }

    /** Runs the main looper until the condition holds, while OkHttp and AsyncTask threads answer; fails after 15 s. */
    public static void waitUntil(Callable<Boolean> condition) {
        // Wall-clock deadline, since the answers come from real threads; 15000 ms is the 15 s
        // above.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                // Idle first, so results the threads already posted reach the views before the
                // condition is read.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    // fail throws AssertionError, an Error, so the catch below lets it through
                    // unchanged.
                    fail("condition not met in time");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Checked exceptions from the condition or the sleep also end as a test failure.
            throw new AssertionError(e);
        }
    }

    /** Waits until the server has answered the endpoint the given number of times, then lets the app handle it. */
    public static void waitForAnswer(final StubServer server, final String endpoint, final int times) {
        waitUntil(() -> server.count(endpoint) >= times);
        // The server counts a call before the app's callback has posted its result, so the main
        // looper still has to run.
        idle();
    }

    /** Runs what is queued on the main looper, giving a just-answered call time to post its result. */
    public static void idle() {
        // Ten rounds of 30 ms give background work about 300 ms of real time to post.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last pass runs whatever was posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A small PNG file, as a picked picture. */
    public static File image() throws Exception {
        File f = File.createTempFile("picked", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** Runs the cropper the screen just started, picking image(), and hands its result back to the screen. */
    public static void cropImage(Activity screen) throws Exception {
        // Handing this same intent back below lets the screen match the result to its request
        // code.
        IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The cropper first asks for a picture; answering with image() plays the user's pick.
        shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image())));
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }
}
