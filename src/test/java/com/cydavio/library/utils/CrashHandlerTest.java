/*
 * Checks that CrashHandler, once installed for uncaught exceptions, writes exactly one log file in
 * the given directory holding the exception's text, and then calls the listener. The default
 * handler in place before is saved and restored in a finally block, so later tests in the same JVM
 * keep it even if the thread fails to start or join.
 */
package com.cydavio.library.utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CrashHandlerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesTheLogThenCallsTheListener() throws Exception {
        File dir = new File(tmp.getRoot(), "crash");
        // A one-element array lets the anonymous listener set a flag the test can read, because
        // captured locals must be effectively final.
        final boolean[] called = { false };
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        CrashHandler.install(dir.getPath(), new CrashHandler.UncaughtExceptionHanlderListener() {
            @Override
            public void handlerUncaughtException() {
                called[0] = true;
            }
        });
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("boom");
                }
            });
            thread.start();
            // The thread dies only after the uncaught-exception handler returns, so once join
            // returns the log and the flag are ready to check.
            thread.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // listFiles gives null if the directory was never created, so a handler that wrote nothing
        // fails here rather than at the count.
        File[] logs = dir.listFiles();
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("java.lang.IllegalStateException: boom"));
        assertTrue(called[0]);
    }
}
