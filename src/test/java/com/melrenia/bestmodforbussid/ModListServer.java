package com.melrenia.bestmodforbussid;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * The mod list's server, which is not reachable here: serves stubs/modlist.json at /modlist.json
 * on 127.0.0.1. Port 0 takes a free port.
 */
final class ModListServer {

    static HttpServer start(int port) throws IOException {
        byte[] body = Files.readAllBytes(Paths.get("stubs/modlist.json"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/modlist.json", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Parses stubs/modlist.json as the start screen does and saves it, as a start leaves it. */
    static ArrayList<modModel> saveModList() throws IOException {
        String json = new String(Files.readAllBytes(Paths.get("stubs/modlist.json")), StandardCharsets.UTF_8);
        ArrayList<modModel> mods = new CheckConnectionActivity().JsonToModel(json);
        new dataAndPreferences(RuntimeEnvironment.getApplication()).saveModModels(mods);
        return mods;
    }

    static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/modlist.json";
    }
}
