// Stand-in for the app's content servers (content packs and the other files the app fetches),
// which can't be reached from here: a local HTTP server on 127.0.0.1 that answers GET /PATH with
// the file PATH under its folder, 404 when there is none. start() points the "content.server.url"
// property, which the app reads for its content server's address, at it.
package com.ixneren.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ContentServer {
  public static final String URL_PROPERTY = "content.server.url";
  private final HttpServer server;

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
    server.start();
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
