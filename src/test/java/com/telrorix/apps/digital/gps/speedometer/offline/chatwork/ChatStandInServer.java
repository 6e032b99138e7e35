package com.telrorix.apps.digital.gps.speedometer.offline.chatwork;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.OutputStream;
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

    static final String BASE = "http://127.0.0.1:8089/chat/";
    private static Process process;
    private static File dataFile;

    public static void start() throws Exception {
        try (Socket s = new Socket("127.0.0.1", 8089)) {
            throw new IllegalStateException("port 8089 is already taken");
        } catch (java.net.ConnectException free) {
            // expected: nothing listens yet
        }
        dataFile = File.createTempFile("chat-stand-in", ".json");
        dataFile.delete();
        process = new ProcessBuilder("python3", "stubs/chat-server/server.py", "--port", "8089",
                "--data", dataFile.getPath()).redirectErrorStream(true)
                .redirectOutput(new File(dataFile.getPath() + ".log")).start();
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("127.0.0.1", 8089)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("chat stand-in did not start");
    }

    public static void stop() throws Exception {
        process.destroy();
        process.waitFor();
        dataFile.delete();
        new File(dataFile.getPath() + ".log").delete();
    }

    /** Calls the stand-in directly, as the team's side or a test set-up would. */
    public static JSONObject call(String method, String name, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + name).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    public static JSONObject register(String name, String message) throws Exception {
        return call("POST", "createNewUser.php", new JSONObject().put("name", name).put("userType", "user")
                .put("appName", "Speedometer").put("message", message).toString());
    }

    public static JSONObject teamSays(JSONObject user, String text) throws Exception {
        return call("POST", "sendMsg.php", new JSONObject().put("senderId", "1").put("reciverId", user.getString("userId"))
                .put("chatId", user.getString("chatId")).put("message", text).put("msgType", "txt").toString());
    }

    /** The stand-in's stored users, chats and messages. */
    public static JSONObject data() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
    }

    public static JSONObject find(String kind, String key, String value) throws Exception {
        JSONArray a = data().getJSONArray(kind);
        for (int i = 0; i < a.length(); i++) {
            if (value.equals(a.getJSONObject(i).optString(key))) return a.getJSONObject(i);
        }
        return null;
    }

    /** Runs the main looper (where Volley delivers) until the condition gives a non-null, non-false value. */
    public static <T> T idleUntil(Callable<T> condition) throws Exception {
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
