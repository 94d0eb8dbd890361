/*
 * Gives every Robolectric test a fresh backend server and a started ExampleHost whose settings
 * come from that server, plus helpers that drain the main looper. startHost fills the static
 * settings map, lets the subclass hook adjust it, and only then builds the activity, because
 * onCreate starts the SDK.
 */
package com.seldalia.nativesdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.BackendServer;

/**
 * Starts the stand-in server and the example host, configured to use it, before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    /**
     * Static and replaced by each startHost call, so it always refers to the current test's
     * server.
     */
    protected static BackendServer server;
    protected ActivityController<ExampleHost> controller;
    protected ExampleHost host;

    /** Adds or changes settings before the host starts the SDK. */
    protected void configure(Map<String, String> settings) {
    }

    @Before
    public void startHost() {
        server = BackendServer.start();
        // The map is static, so keys a previous test added or repointed would otherwise leak into
        // this one.
        ExampleHost.settings.clear();
        ExampleHost.settings.putAll(server.settings());
        configure(ExampleHost.settings);
        // setup() drives the activity through create, start and resume, which starts the SDK and
        // registers the lifecycle forwards.
        controller = Robolectric.buildActivity(ExampleHost.class).setup();
        host = controller.get();
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    protected void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, so background threads get real time to reply: 10000 ms
        // from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Draining the looper before each check lets posted callbacks set the state the
            // condition reads.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                // A 20 ms pause gives worker threads time to progress between drains.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns without failing, even though the
                // condition may not hold.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
