/*
 * Runs PHP's built-in server over stubs/web on localhost:8089 as the web app, then checks
 * RegisterMyToken end to end. The test checks that a token from onNewToken lands in
 * arka-tokens.txt in the JVM temp directory. It checks the reply strings for a real and an empty
 * token, and the empty result when nothing listens. The @After method kills the server after every
 * test.
 */
package com.admin.arka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.admin.arka.utils.RegisterMyToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RegisterMyTokenTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final File tokens = new File(System.getProperty("java.io.tmpdir"), "arka-tokens.txt");
    private Process webApp;

    /** Starts the web app's stand-in at webAppPath's address and waits until it answers. */
    private void startWebApp() throws Exception {
        ProcessBuilder builder = new ProcessBuilder("php", "-S", "localhost:8089", "-t", "stubs/web")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
        // Points the server's TMPDIR at the directory of the tokens file, which is where the test
        // reads it from.
        builder.environment().put("TMPDIR", tokens.getParent());
        webApp = builder.start();
        // Polls for up to about 10 seconds, trying 100 times 100 ms apart, until the port accepts
        // a connection.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("localhost", 8089)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("php -S did not answer on localhost:8089");
    }

    @After
    public void stopWebApp() throws Exception {
        if (webApp != null) {
            webApp.destroy();
            // Waiting for the exit frees port 8089 before the next test starts another server on
            // it.
            webApp.waitFor();
        }
    }

    @Test
    public void newTokenIsStoredByTheWebApp() throws Exception {
        startWebApp();
        // nanoTime makes the token unique, so a line left in the file by an earlier run cannot
        // satisfy the check.
        String token = "token-" + System.nanoTime();
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken(token);
        // Polls for up to about 10 seconds, because onNewToken returns before registration
        // completes.
        for (int i = 0; i < 100 && !(tokens.exists() && Files.readAllLines(tokens.toPath()).contains(token)); i++) {
            Thread.sleep(100);
        }
        assertTrue(Files.readAllLines(tokens.toPath()).contains(token));
    }

    @Test
    public void webAppAnswersAddedForATokenAndFailedForNone() throws Exception {
        startWebApp();
        assertEquals("Successfully Added", new RegisterMyToken(context, "token-1").execute().get());
        assertEquals("Failed", new RegisterMyToken(context, "").execute().get());
    }

    @Test
    public void noServerGivesTheEmptyFallback() throws Exception {
        // No server is started here, so the connection fails and the task yields "" rather than
        // throwing.
        assertEquals("", new RegisterMyToken(context, "token-1").execute().get());
    }
}
