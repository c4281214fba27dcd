package com.renvalin.fateyandroid;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command's main(): starts the app's launcher activity under Robolectric (the app's host here).
 * Robolectric sets up its sandbox only inside a test runner, so this hands {@link BootApp} to JUnitCore.
 * An argument names another activity to start.
 */
public final class StartLauncher {
    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("boot.activity", args[0]);
        }
        Result result = new JUnitCore().run(BootApp.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
