// Stand-in for the game's web server on 127.0.0.1:80: the server time, and gift codes from stubs/codes, each once.
package com.selvavel.aixiaochu;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GameServer {
	private final HttpServer server;
	private final Map<String, String> codes = new HashMap<>();

	public GameServer() throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/codes"))) {
			String[] parts = line.trim().split("\\s+");
			if (parts.length == 2) {
				codes.put(parts[0], parts[1]);
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/gamesetting/tools/getfulltime.php",
				ex -> answer(ex, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		server.createContext("/gamesetting/promo/redeem.php", ex -> {
			String code = "";
			String query = ex.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				if (pair.startsWith("code=")) {
					code = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
				}
			}
			String coins;
			synchronized (codes) {
				coins = codes.remove(code);
			}
			answer(ex, "[param1," + (coins == null ? "0" : coins) + "]");
		});
		server.start();
	}

	private static void answer(HttpExchange ex, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	public void stop() {
		server.stop(0);
	}
}
