// Stand-in for the quiz server (not the real one): a small HTTP server on a loopback port that
// serves the files of a data folder by name (Update.php, LevelSection.php, each level's question
// list and image). In text files "${base}" becomes this server's own address.
package quizserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class QuizServer {

	public static final File DATA = new File("stubs/server/data");

	private final HttpServer server;
	private final String base;

	public QuizServer(final File data) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		server.createContext("/", exchange -> {
			String name = exchange.getRequestURI().getPath().substring(1);
			File file = new File(data, name);
			if (name.isEmpty() || name.contains("/") || !file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			byte[] body = Files.readAllBytes(file.toPath());
			if (!name.endsWith(".png")) {
				body = new String(body, StandardCharsets.UTF_8).replace("${base}", base)
						.getBytes(StandardCharsets.UTF_8);
			}
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/** The address to put in URLS.webservice_path. */
	public String base() {
		return base;
	}

	public void stop() {
		server.stop(0);
	}
}
