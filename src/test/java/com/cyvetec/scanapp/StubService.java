/*
 * Runs CertificateService as a JUnit rule, with one fresh server per test on the fixed port. It
 * also offers a polling helper for work that finishes off the main thread.
 */
package com.cyvetec.scanapp;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubs.CertificateService;

/**
 * Runs the certification service stand-in of stubs/ on base_url's port during each test.
 */
public class StubService extends ExternalResource {
    public CertificateService service;

    @Override
    protected void before() throws Throwable {
        service = new CertificateService(CertificateService.PORT, Paths.get("stubs", "certificates.properties"));
    }

    @Override
    protected void after() {
        service.stop();
    }

    /** Runs the main looper until done holds, or five seconds pass: AsyncTask works on a thread of its own. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 25 ms make up the five seconds; on timeout it just returns.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            // Each idle delivers whatever background work has posted to the main thread.
            ShadowLooper.idleMainLooper();
        }
    }
}
