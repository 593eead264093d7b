package com.talmezo.bubbles.device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's global high-score server (stubs/, see README): plain HTTP on loopback,
 * scores kept in memory per mode. GET submit?mode=M&score=S&name=N answers the rank of S (1 + the
 * scores above it); GET top?mode=M answers the top ten, a "score name" line each.
 */
public class ScoreServer {
	private final HttpServer server;
	private final Map<String, List<Object[]>> scores = new HashMap<>();

	public ScoreServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		List<Object[]> table = scores.computeIfAbsent(query.getOrDefault("mode", ""), m -> new ArrayList<>());
		StringBuilder body = new StringBuilder();
		int status = 200;
		try {
			if (exchange.getRequestURI().getPath().endsWith("/submit")) {
				int score = Integer.parseInt(query.get("score"));
				int rank = 1;
				for (Object[] entry : table)
					if ((Integer) entry[0] > score)
						rank++;
				table.add(new Object[] { score, query.getOrDefault("name", "") });
				table.sort((a, b) -> (Integer) b[0] - (Integer) a[0]);
				body.append(rank).append('\n');
			} else if (exchange.getRequestURI().getPath().endsWith("/top")) {
				for (int i = 0; i < Math.min(10, table.size()); i++)
					body.append(table.get(i)[0]).append(' ').append(table.get(i)[1]).append('\n');
			} else {
				status = 404;
			}
		} catch (RuntimeException e) {
			status = 400;
		}
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
