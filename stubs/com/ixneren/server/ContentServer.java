// Stand-in for the app's content servers (content packs and the other files the app fetches),
// which can't be reached from here: a local HTTP server on 127.0.0.1 that answers GET /PATH with
// the file PATH under its folder, 404 when there is none. start() points the "content.server.url"
// property, which the app reads for its content server's address, at it. It is also the image
// search service: GET /search/ANY?q=WORDS answers {"images": [URL, ...]}, the image files of the
// folder whose names hold each of the words.
package com.ixneren.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContentServer {
  public static final String URL_PROPERTY = "content.server.url";
  private final HttpServer server;
  /** The paths of the searches asked, in order. */
  public final List<String> searches = new CopyOnWriteArrayList<>();

  private ContentServer(final File dir) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      File file = new File(dir, exchange.getRequestURI().getPath());
      if (file.isFile()) {
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
          Files.copy(file.toPath(), out);
        }
      } else {
        exchange.sendResponseHeaders(404, -1);
      }
      exchange.close();
    });
    server.createContext("/search/", exchange -> {
      searches.add(exchange.getRequestURI().getPath());
      String query = "";
      String params = exchange.getRequestURI().getRawQuery();
      for (String param : params == null ? new String[0] : params.split("&")) {
        if (param.startsWith("q=")) {
          query = URLDecoder.decode(param.substring(2), "UTF-8").toLowerCase(Locale.ROOT);
        }
      }
      List<String> images = new ArrayList<>();
      String[] names = dir.list();
      Arrays.sort(names);
      for (String name : names) {
        if (matches(name.toLowerCase(Locale.ROOT), query)) {
          images.add("\"" + getUrl() + URLEncoder.encode(name, "UTF-8").replace("+", "%20") + "\"");
        }
      }
      byte[] body = ("{\"images\": [" + String.join(", ", images) + "]}").getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
      exchange.close();
    });
    server.start();
  }

  /** An image file whose name holds each word of the query, and none for an empty query. */
  private static boolean matches(String name, String query) {
    if (!name.matches(".*\\.(png|jpe?g|gif|webp|bmp)") || query.trim().isEmpty()) {
      return false;
    }
    for (String word : query.trim().split("\\s+")) {
      if (!name.contains(word)) {
        return false;
      }
    }
    return true;
  }

  /** Serves the files of dir on a free port and sets the property to its address. */
  public static ContentServer start(File dir) throws IOException {
    ContentServer contentServer = new ContentServer(dir);
    System.setProperty(URL_PROPERTY, contentServer.getUrl());
    return contentServer;
  }

  /** "http://127.0.0.1:PORT/" */
  public String getUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  /** Stops serving and clears the property. */
  public void stop() {
    server.stop(0);
    System.clearProperty(URL_PROPERTY);
  }
}
