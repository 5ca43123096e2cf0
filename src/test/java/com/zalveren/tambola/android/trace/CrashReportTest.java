/*
 * Checks that ExceptionHandler.register installs a DefaultExceptionHandler that, when a thread
 * dies with an uncaught exception, writes its stack trace to a .stacktrace file in the app's files
 * directory and passes the exception to the default handler it replaced. A later HomeActivity
 * start registers again, which gets the report to StandInServers' profile and removes the file.
 * setUp saves the process-wide default handler and restoreHandler puts it back, so the crash
 * handler never outlives this test.
 */
package com.zalveren.tambola.android.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.zalveren.tambola.android.HomeActivity;
import com.zalveren.tambola.android.StandInServers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An uncaught exception is kept in a .stacktrace file and sent to the backend on the next start. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    /**
     * The JVM-wide default handler as it was before the test; the test replaces it twice, so
     * without restoring it every later test in the process would run with the crash handler.
     */
    private Thread.UncaughtExceptionHandler original;

    @Before
    public void setUp() throws Exception {
        StandInServers.start();
        original = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void restoreHandler() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(original);
        StandInServers.awaitRequests(); // the app's answers reach this test, not the next one
    }

    /**
     * The application, except that it has no alarm service: the handler cannot schedule its restart,
     * so instead of System.exit it hands the exception on to the handler it replaced.
     */
    static Context withoutRestart(Application app) {
        return new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                // Code that asks the wrapper for its application context gets the wrapper itself,
                // not the real Application, so it also sees the missing alarm service.
                return this;
            }

            @Override
            public Object getSystemService(String name) {
                // Only the alarm service is hidden; every other service still comes from the real
                // application.
                return Context.ALARM_SERVICE.equals(name) ? null : super.getSystemService(name);
            }
        };
    }

    static File[] stackTraces(Context context) {
        // Only names ending in ".stacktrace" match; File.listFiles gives null rather than an empty
        // array if the directory cannot be listed.
        return context.getFilesDir().listFiles((dir, name) -> name.endsWith(".stacktrace"));
    }

    @Test
    public void aCrashIsWrittenToAFileThenSentAndDeletedOnTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        // Installed before register so that the crash handler has a previous handler to pass on
        // to, and handedOn records what it receives.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.set(e));
        ExceptionHandler.register(withoutRestart(app));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof DefaultExceptionHandler);

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash-t6-42");
        });
        crashing.start();
        // The uncaught-exception handler runs on the dying thread itself, so once join returns the
        // file has been written and handedOn set.
        crashing.join();

        assertEquals("crash-t6-42", handedOn.get().getMessage());
        // The wrapper delegates getFilesDir to the application, so the file is looked for where
        // the handler wrote it.
        File[] kept = stackTraces(app);
        // Exactly one file: the directory holds nothing but this crash's trace.
        assertEquals(1, kept.length);
        String written = new String(Files.readAllBytes(kept[0].toPath()), "UTF-8");
        assertTrue(written.contains("java.lang.IllegalStateException: crash-t6-42"));

        Robolectric.buildActivity(HomeActivity.class).setup(); // the next start registers again
        // Sending happens off the test thread, so the test polls until a report holding the
        // message arrives.
        StandInServers.waitFor("the crash report", () -> StandInServers.profile.crashReports.stream()
                .anyMatch(r -> r.contains("crash-t6-42")));
        String report = StandInServers.profile.crashReports.stream().filter(r -> r.contains("crash-t6-42")).findFirst().get();
        assertTrue(report.contains("package_name=com.zalveren.tambola.android"));
        // kept[0] is the File taken before the restart; it must disappear once its report has been
        // sent.
        StandInServers.waitFor("the sent file to go", () -> !kept[0].exists());
    }
}
