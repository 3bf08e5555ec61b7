package com.lorvelia.android;

import com.lorvelia.android.activity.App_Value;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import standin.StandInServer;

/**
 * The stand-in server for the tests, started once and pointed at by the server-address setting
 * before the app reads its addresses. It serves a copy of its data folder, so that a test may
 * change a setting there as the server's operator would.
 */
public final class TestServer {
    private static StandInServer sServer;
    private static Path sData;

    /**
     * Synchronized, and starts the server only once per JVM; later calls give the same address.
     */
    public static synchronized String start() {
        if (sServer == null) {
            try {
                sData = Files.createTempDirectory("standin-data");
                try (Stream<Path> files = Files.walk(StandInServer.DEFAULT_DATA_DIR)) {
                    // walk gives a directory before its contents, so each folder exists before
                    // files are copied into it.
                    for (Path file : (Iterable<Path>) files::iterator) {
                        // Resolving the relative path as a string lets the data folder live on
                        // another file system than the temp folder.
                        Path copy = sData.resolve(StandInServer.DEFAULT_DATA_DIR.relativize(file).toString());
                        if (Files.isDirectory(file)) {
                            Files.createDirectories(copy);
                        } else {
                            Files.copy(file, copy);
                        }
                    }
                }
                // Port 0 lets the system pick a free port.
                sServer = StandInServer.start(0, sData);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // Set only after the server runs, so the address includes the port it got.
            System.setProperty(App_Value.SERVER_PROPERTY, sServer.baseUrl());
        }
        return sServer.baseUrl();
    }

    /** Replaces text in a served data file (read again on each request, as the init XML is). */
    public static void editData(String file, String from, String to) {
        // start must have run; sData is null before that.
        Path path = sData.resolve(file);
        try {
            // Every occurrence of `from` is replaced, not only the first.
            Files.writeString(path, Files.readString(path).replace(from, to));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private TestServer() {
    }
}
