// Stand-in for the servers that the app reaches over HTTP: the publisher's message server
// (MessageManager), the update server (UpdateGame), the carriers' report servers (the Send methods
// of MmPay, CT189Pay and UnicomWoPay) and the rewards server (SupersonicCurrencyUpdate). One small
// loopback HTTP server records each request (path and query) and answers a path with the body
// that was given for it, 404 otherwise.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServerStub {

	private final HttpServer server;
	private final Map<String, String> answers = new ConcurrentHashMap<String, String>();
	private final List<String> requests = new ArrayList<String>();

	public ServerStub() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				String query = exchange.getRequestURI().getRawQuery();
				synchronized (requests) {
					requests.add(query == null ? path : path + "?" + query);
					requests.notifyAll();
				}
				String body = answers.get(path);
				byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
	}

	/** The address of a path on this server. */
	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Answers that path with this body from now on. */
	public void answer(String path, String body) {
		answers.put(path, body);
	}

	/** The requests so far, each as path?query. */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	/** Waits up to timeoutMs for a request whose path and query contain that text. */
	public String await(String text, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (requests) {
			while (true) {
				for (String request : requests) {
					if (request.contains(text)) {
						return request;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return null;
				}
				requests.wait(left);
			}
		}
	}

	public void stop() {
		server.stop(0);
	}
}
