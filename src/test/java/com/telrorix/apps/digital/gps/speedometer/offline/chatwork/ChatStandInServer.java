/*
 * Runs a python3 chat server as a child process, with its output discarded, and gives tests
 * helpers to reach it and to look into what it stored. start() must run first: it sets the static
 * process and data file that stop() and find() depend on. Tests send JSON through post(),
 * register() and teamSays(), read the server's JSON data file back through find(), and use
 * idleUntil() to pump the Robolectric main looper until an asynchronous result shows up.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.chatwork;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/** Runs stubs/chat-server/server.py on 127.0.0.1:8089 (R.string.baseUrl) for the chat tests. */
public class ChatStandInServer {

    /**
     * Set only by start(); stop() dereferences both, so calling it before start() has run throws
     * NullPointerException.
     */
    private static Process process;
    private static File data;

    public static void start() throws Exception {
        try (Socket s = new Socket("127.0.0.1", 8089)) {
            throw new IllegalStateException("port 8089 is already taken");
        } catch (ConnectException free) {
            // createTempFile only reserves a unique path; deleting the file hands the server a
            // path with nothing behind it yet.
            data = File.createTempFile("chat-stand-in", ".json");
            data.delete();
            process = new ProcessBuilder("python3", "stubs/chat-server/server.py", "--port", "8089",
                    "--data", data.getPath()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        }
        // Up to 100 connection attempts 100 ms apart, about 10 seconds, returning at the first one
        // that succeeds.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("127.0.0.1", 8089)) {
                return;
            } catch (ConnectException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("chat stand-in did not start");
    }

    public static void stop() throws Exception {
        process.destroy();
        process.waitFor();
        data.delete();
    }

    /** POSTs to the stand-in directly, as a set-up or the team's side would. */
    static JSONObject post(String name, JSONObject body) throws Exception {
        // setDoOutput(true) plus writing the body makes HttpURLConnection send a POST; no content
        // type is set.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8089/chat/" + name).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole response body as one token; an empty
            // body makes it throw NoSuchElementException.
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    public static JSONObject register(String name, String message) throws Exception {
        return post("createNewUser.php", new JSONObject().put("name", name).put("userType", "user")
                .put("appName", "Speedometer").put("message", message));
    }

    static JSONObject teamSays(JSONObject user, String text) throws Exception {
        return post("sendMsg.php", new JSONObject().put("senderId", "1").put("reciverId", user.getString("userId"))
                .put("chatId", user.getString("chatId")).put("message", text).put("msgType", "txt"));
    }

    /** A user, chat or message that the stand-in has stored. */
    public static JSONObject find(String kind, String id) throws Exception {
        // Re-reads and re-parses the whole file on every call, so it sees the server's latest
        // writes; kind names a top-level array, entries match on their "id" string, the first
        // match wins, and null comes back when none matches.
        JSONArray a = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getJSONArray(kind);
        for (int i = 0; i < a.length(); i++) {
            if (id.equals(a.getJSONObject(i).getString("id"))) return a.getJSONObject(i);
        }
        return null;
    }

    /** Runs the main looper (where Volley delivers) until the condition gives a non-null, non-false value. */
    public static <T> T idleUntil(Callable<T> condition) throws Exception {
        // Each round moves the main looper's clock 50 ms, checks the condition, then sleeps 50 ms
        // of real time for work running off the main thread; after 60 s of wall time it fails. An
        // exception from the condition ends the wait at once.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            // Moving the clock lets paused frames run, so layout's sync barrier lifts.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            T t = condition.call();
            if (t != null && !Boolean.FALSE.equals(t)) return t;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting");
    }
}
