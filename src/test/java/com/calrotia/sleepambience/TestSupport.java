package com.calrotia.sleepambience;

import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: waiting on the main looper, and the local Parse Server through its master key. */
public final class TestSupport {
    static final String SERVER = "http://127.0.0.1:1337/parse/";
    static final Path MAIL = Paths.get(System.getenv().getOrDefault("PARSE_MAIL_FILE", "/tmp/sleepambience-parse/mail.jsonl"));

    /** Makes the next start a returning user's: no first-run tutorial or notice. */
    public static void pastFirstRun() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("first_time", false).putBoolean("update_shown_11", true)
                .putBoolean("first_time_edit_new", false).commit();
    }

    /** Runs the main looper until the condition holds (background work such as Parse calls goes on meanwhile). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
        }
        fail("condition not met in 20 s");
    }

    /** Calls the server's REST API with the master key and returns the response body. */
    static String server(String method, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
        c.setRequestProperty("X-Parse-Master-Key", "sleepambience-master");
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Empties the market. Accounts stay: tests give each user a name of its own (uniqueName). */
    static void clearTracks() throws Exception {
        server("DELETE", "purge/trackentity", null);
    }

    static String uniqueName(String prefix) {
        return prefix + Long.toString(System.nanoTime(), 36);
    }

    /** The mails the server's mail stand-in has kept, one JSON text a line. */
    static List<String> mails() throws Exception {
        return Files.exists(MAIL) ? Files.readAllLines(MAIL) : List.of();
    }
}
