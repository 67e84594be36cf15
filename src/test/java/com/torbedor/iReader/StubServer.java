/*
 * Runs a StandInServer over a temporary copy of the stubs/data tree and points the app's
 * SERVER_BASE preference at it, so app requests land on files a test can change. start must run
 * before reply, since reply writes into the folder start creates. await pumps the main looper
 * until the app's asynchronous answer has arrived. recordMessages installs a current activity that
 * keeps copies of the messages the app sends it.
 */
package com.torbedor.iReader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.UrlConfig;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.database.PreferenceStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import standin.server.StandInServer;

/**
 * The stand-in server for the tests, on a fresh copy of stubs/data (so what a test writes or posts
 * stays out of the tree), with the app's server base pointed at it.
 */
public final class StubServer {
    /**
     * The data folder of the current server; it stays null until start is called.
     */
    public static File data;
    /**
     * The server's own request log, exposed so tests can look for request lines such as a GET
     * path.
     */
    public static List<String> requests;
    private static StandInServer server;

    /** Starts a new server and points the app's server base at it. */
    public static synchronized StandInServer start() throws IOException {
        // A running server is stopped first, so only one is live and the preference points at the
        // new one.
        if (server != null) {
            server.stop();
        }
        // Each start makes a fresh temp folder, so files one test writes never reach the next.
        data = Files.createTempDirectory("data").toFile();
        Path from = Paths.get("stubs/data");
        List<Path> paths;
        // Files.walk lists a directory before its contents, so parent folders exist before files
        // are copied into them.
        try (Stream<Path> walk = Files.walk(from)) {
            paths = walk.collect(Collectors.toList());
        }
        for (Path p : paths) {
            Path to = data.toPath().resolve(from.relativize(p).toString());
            if (Files.isDirectory(p)) {
                Files.createDirectories(to);
            } else {
                // Files.copy without options fails if the target exists; the folder is new, so the
                // copy goes through.
                Files.copy(p, to);
            }
        }
        server = new StandInServer(data, 0);
        requests = server.requests;
        // Requests built after this line go to the new server's base.
        PreferenceStore.getInstance().putString(UrlConfig.SERVER_BASE, server.getBase());
        return server;
    }

    /** Replaces the data file at name (relative to the data folder) with the reply. */
    public static void reply(String name, String reply) throws IOException {
        // Parent folders are made first, so a nested name works; Files.write truncates an existing
        // file, so the reply replaces it.
        File file = new File(data, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), reply.getBytes("UTF-8"));
    }

    /** Makes a screen that keeps the app's messages the one in front; gives the messages it gets. */
    public static List<Message> recordMessages() {
        final List<Message> messages = new ArrayList<Message>();
        AppContext.setCurrentActivity(new ActivityBase() {
            @Override
            protected void handleMessage(Message msg) {
                // The message is copied because Android may recycle the original after handling,
                // and only the copy keeps its fields.
                Message copy = new Message();
                copy.copyFrom(msg);
                messages.add(copy);
            }
        });
        return messages;
    }

    /** Runs the main looper until done holds (the app's requests answer on it), for at most 10 s. */
    public static void await(BooleanSupplier done) {
        // A ten-second wall-clock limit; once past it, the wait fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round drains the main looper, where the app's replies are delivered, then
            // sleeps 10 ms so background work can move on.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
