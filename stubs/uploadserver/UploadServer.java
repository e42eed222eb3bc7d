/*
 * Stand-in for the crash-report and statistics server that the app posts to
 * (http://crash-upload.example/...), which can't be had here. It takes every request, whatever
 * its path, and stores its body in a file of its own in the given folder. The app reaches it
 * through the JDK's proxy settings:
 *   java stubs/uploadserver/UploadServer.java 8099 target/uploads
 *   ... -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8099
 */
package uploadserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class UploadServer {

	/** Listens on 127.0.0.1:port (0 takes a free port) and stores the uploads in folder. */
	public static HttpServer start(int port, final File folder) throws IOException {
		folder.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String name = exchange.getRequestURI().getPath().replace('/', '_');
				Path file = Files.createTempFile(folder.toPath(), "upload", name);
				Files.copy(exchange.getRequestBody(), file, StandardCopyOption.REPLACE_EXISTING);
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("storing uploads in " + args[1]);
	}
}
