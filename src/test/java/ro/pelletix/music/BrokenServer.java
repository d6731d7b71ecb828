package ro.pelletix.music;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import ro.pelletix.music.util.UserUtils;

/**
 * Test support for error paths: a back end on loopback that fails every request with HTTP 500 and records the
 * JSON-RPC requests it gets; a method given an answer with answer() gets that body with HTTP 200 instead. When made
 * with hold, it keeps each request waiting until release(). The app is pointed at it through its branch setting;
 * close() points the app back at the server replacement.
 */
public final class BrokenServer implements AutoCloseable {

	public final List<JsonObject> requests = new CopyOnWriteArrayList<>();
	private final Map<String, String> mAnswers = new ConcurrentHashMap<>();
	private final CountDownLatch mRelease;
	private final HttpServer mServer;
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();

	public BrokenServer(boolean hold) throws IOException {
		mRelease = new CountDownLatch(hold ? 1 : 0);
		InetAddress loopback = InetAddress.getLoopbackAddress();
		mServer = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		mServer.setExecutor(mExecutor);
		mServer.createContext("/", exchange -> {
			JsonElement body = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
			if (body.isJsonObject()) {
				requests.add(body.getAsJsonObject());
			}
			try {
				mRelease.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			String answer = body.isJsonObject() && body.getAsJsonObject().has("method")
					? mAnswers.get(body.getAsJsonObject().get("method").getAsString()) : null;
			if (answer != null) {
				byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, bytes.length);
				exchange.getResponseBody().write(bytes);
			} else {
				exchange.sendResponseHeaders(500, -1);
			}
			exchange.close();
		});
		mServer.start();
		String host = loopback.getHostAddress();
		UserUtils.setBranchName("http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + mServer.getAddress().getPort() + "/");
		PelletixApplication.changeBranch();
	}

	/** From now on answers the JSON-RPC method with HTTP 200 and this body, as it is (it need not be JSON). */
	public BrokenServer answer(String method, String body) {
		mAnswers.put(method, body);
		return this;
	}

	public void release() {
		mRelease.countDown();
	}

	/** The JSON-RPC methods asked for so far, in order, keeping those that start with prefix. */
	public List<String> methods(String prefix) {
		List<String> methods = new ArrayList<>();
		for (JsonObject request : requests) {
			String method = request.get("method").getAsString();
			if (method.startsWith(prefix)) {
				methods.add(method);
			}
		}
		return methods;
	}

	@Override
	public void close() throws Exception {
		release();
		mServer.stop(0);
		mExecutor.shutdownNow();
		AppDriver.pointAtServer();
	}
}
