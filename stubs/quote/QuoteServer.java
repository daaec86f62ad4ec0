// Stand-in for the real quote server, which can't be had here. Serves the quotes of a file:
// GET /quote?code=X answers 200 with the value the file holds for X (lines "CODE VALUE"),
// an unknown code answers 404. Listens on 127.0.0.1 only.
// Run: java stubs/quote/QuoteServer.java QUOTES_FILE PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class QuoteServer {

	public static void main(String[] args) throws Exception {
		Map<String, String> quotes = new HashMap<>();
		for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
			String[] parts = line.trim().split("\\s+", 2);
			if (parts.length == 2)
				quotes.put(parts[0], parts[1]);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
		server.createContext("/quote", exchange -> {
			String value = quotes.get(code(exchange));
			byte[] body = (value == null ? "unknown code" : value).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(value == null ? 404 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("quote server on 127.0.0.1:" + args[1]);
	}

	static String code(HttpExchange exchange) {
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null)
			for (String pair : query.split("&"))
				if (pair.startsWith("code="))
					return URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
		return "";
	}
}
