package com.km.ghostcamera;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Method;

/**
 * The app under test: keeps the device's storage in one folder for the whole run, as on a device,
 * so that the storage folders AppConstants holds stay right from one test to the next.
 */
public class TestApplicationController extends ApplicationController implements TestLifecycleApplication {
    /**
     * Runs before every test. The absolute path keeps the storage folder the same whatever the
     * working directory is.
     */
    @Override
    public void beforeTest(Method method) {
        File storage = new File("target/device-storage").getAbsoluteFile();
        // mkdirs returns false if the folder exists, which is expected after the first test.
        storage.mkdirs();
        // Files persist between tests and runs, so tests that count files clear their folders
        // first.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
    }
}
