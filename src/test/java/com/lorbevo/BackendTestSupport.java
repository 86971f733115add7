/*
 * Base class for backend tests: the @Before and @After hooks bracket each test with a fresh
 * backend. The helpers let subclasses seed server state over HTTP, drain the main looper until
 * asynchronous work finishes, and build inbound SMS broadcasts. Because WebServices.baseUrl is
 * static, the app reaches this test's backend only after startBackend has run.
 */
package com.lorbevo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import backend.Backend;
import com.lorbevo.database.SessionManager;
import com.lorbevo.serverutility.WebServices;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Starts the backend of stubs/ in-process for each test and points the app at it. */
public abstract class BackendTestSupport {
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the backend take any free port, which port() reads back for the URL.
        backend = Backend.start(0);
        // Overwrites the app's static endpoint, which stays pointed here until the next test's
        // hook replaces it.
        WebServices.baseUrl = "http://127.0.0.1:" + backend.port() + "/webservice/api.php";
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    public static SessionManager session() {
        return new SessionManager(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds, as the app's background requests finish. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The ten-second deadline is wall-clock time. Each pass sleeps 10 ms so background threads
        // can progress, then idles the looper so the callbacks they posted run.
        long deadline = System.currentTimeMillis() + 10_000;
        // Idling once before the first check lets a condition that already holds return without
        // any sleep.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Posts form fields to the backend as the app does, to set up what a user did earlier. */
    protected JSONObject post(Map<String, String> fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            // Builds a form body: {request=add_no, user_type=android} becomes
            // request=add_no&user_type=android, in the map's iteration order, with spaces encoded
            // as +.
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        // With setDoOutput set and no method chosen, HttpURLConnection sends a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(WebServices.baseUrl).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // An error status makes getInputStream throw, so a rejected setup request fails the test
        // at once.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A verified user of the backend, as number entry and OTP would leave one; returns the id. */
    protected int registerVerifiedUser(String phone) throws Exception {
        JSONObject added = post(Map.of("request", "add_no", "user_type", "android", "user_phone_number", phone,
                "user_device_token", "token"));
        // The OTP is read from the backend itself, so no SMS is involved.
        post(Map.of("request", "verify_otp", "user_phone_number", phone, "otp", backend.otpOf(phone)));
        // The id comes from the add_no reply's first userdata entry, not from the verify reply.
        return added.getJSONArray("userdata").getJSONObject(0).getInt("user_id");
    }

    /** An SMS_RECEIVED broadcast carrying one GSM SMS-DELIVER PDU (UCS-2 text) from a fixed sender. */
    public static Intent incomingSms(String body) throws Exception {
        // Each character of the body takes two bytes. The header's last byte holds this byte
        // count, so the body must stay within 127 characters to fit.
        byte[] ud = body.getBytes("UTF-16BE");
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[] {0x00, 0x04, 0x0A, (byte) 0x81, 0x21, 0x43, 0x65, (byte) 0x87, 0x09, 0x00, 0x08,
                0x42, 0x10, 0x51, 0x21, 0x00, 0x00, 0x00, (byte) ud.length});
        pdu.write(ud);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The pdus extra holds an array of byte arrays, one per message part; here there is a
        // single part.
        sms.putExtra("pdus", new Object[] {pdu.toByteArray()});
        return sms;
    }
}
