package com.lorvelia.android;

import com.lorvelia.android.activity.App_Value;

import java.io.IOException;

import standin.StandInServer;

/**
 * The stand-in server for the tests, started once and pointed at by the server-address setting
 * before the app reads its addresses.
 */
public final class TestServer {
    private static StandInServer sServer;

    public static synchronized String start() {
        if (sServer == null) {
            try {
                sServer = StandInServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty(App_Value.SERVER_PROPERTY, sServer.baseUrl());
        }
        return sServer.baseUrl();
    }

    private TestServer() {
    }
}
