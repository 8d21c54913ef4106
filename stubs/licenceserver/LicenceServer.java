// Stand-in for the vendor's licence server at www.vendor.example, which cannot be had. It answers
// the unlock dialog's first request with where to verify, and refuses every verification: it
// never answers "ok" to one. The JVM that runs the app reaches it through the hosts file beside
// this file (-Djdk.net.hosts.file=stubs/licenceserver/hosts), which points www.vendor.example at
// this machine. Start it with: java stubs/licenceserver/LicenceServer.java [port, default 80]
package licenceserver;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenceServer {

	public static HttpServer start(int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String body = path.endsWith("/data_locations.html")
					? "{\"status\":\"ok\",\"data\":{\"v1getunlockcodes\":\"http://www.vendor.example" + path.replace("data_locations", "unlock_codes") + "\"}}"
					: "{\"status\":\"refused\"}";
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
	}
}
