package br.com.solvanex.android.operation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * A small HTTP server on 127.0.0.1 for the operation tests: it serves shared-resource folders
 * (the folder URL answers with its manifest.json, in the delivery service's form) and records every
 * request path, so tests can tell which files were fetched. A request can be held back, or a file
 * cut off halfway, until released, to catch a download in the middle; Range requests get the rest.
 */
public final class LocalFileServer {
	private final HttpServer _server;
	private final ExecutorService _executor = Executors.newFixedThreadPool(4);
	private final Map<String, byte[]> _files = new ConcurrentHashMap<>();
	private final Map<String, String> _manifests = new ConcurrentHashMap<>();
	private final Map<String, CountDownLatch> _holds = new ConcurrentHashMap<>();
	private final Map<String, CountDownLatch> _splits = new ConcurrentHashMap<>();
	private final List<String> _requests = new CopyOnWriteArrayList<>();
	private final List<String> _ranges = new CopyOnWriteArrayList<>();

	public LocalFileServer() throws IOException {
		_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		_server.setExecutor(_executor);
		_server.createContext("/", this::handle);
		_server.start();
	}

	public String url(String path) {
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + _server.getAddress().getPort() + path;
	}

	/**
	 * Serves folder/ (a path ending in "/") with a manifest listing the files, each with its length and
	 * md5 (md5 overridden where md5s gives one).
	 */
	public String sharedResource(String folder, Map<String, byte[]> files, Map<String, String> md5s) {
		StringBuilder json = new StringBuilder("{\"formatVersion\":\"1.0.0\",\"targetViewerVersion\":\"32.0.0\",\"resources\":[");
		int i = 0;
		for (Map.Entry<String, byte[]> file : files.entrySet()) {
			String href = url(folder + file.getKey());
			String md5 = md5s != null && md5s.containsKey(file.getKey()) ? md5s.get(file.getKey()) : md5(file.getValue());
			json.append(i++ > 0 ? "," : "").append("{\"href\":\"").append(href).append("\",\"type\":\"application/octet-stream\",\"length\":")
					.append(file.getValue().length).append(",\"md5\":\"").append(md5).append("\"}");
			_files.put(folder + file.getKey(), file.getValue());
		}
		_manifests.put(folder, json.append("],\"sharedResources\":[]}").toString());
		return url(folder);
	}

	/** Answers 404 for this path. */
	public void remove(String path) {
		_files.remove(path);
	}

	/** Requests for path wait until release(path). */
	public void hold(String path) {
		_holds.put(path, new CountDownLatch(1));
	}

	public void release(String path) {
		for (Map<String, CountDownLatch> map : java.util.Arrays.asList(_holds, _splits)) {
			CountDownLatch latch = map.remove(path);
			if (latch != null) {
				latch.countDown();
			}
		}
	}

	/** Serves a file at path. */
	public String file(String path, byte[] content) {
		_files.put(path, content);
		return url(path);
	}

	/** The next full answer for path sends half of the file, then waits until release(path). */
	public void split(String path) {
		_splits.put(path, new CountDownLatch(1));
	}

	/** The Range headers received, oldest first. */
	public List<String> ranges() {
		return _ranges;
	}

	public int count(String path) {
		int n = 0;
		for (String request : _requests) {
			if (request.equals(path)) {
				n++;
			}
		}
		return n;
	}

	public void stop() {
		for (String path : new java.util.ArrayList<>(_splits.keySet())) {
			release(path);
		}
		for (String path : new java.util.ArrayList<>(_holds.keySet())) {
			release(path);
		}
		_server.stop(0);
		_executor.shutdownNow();
	}

	public static Map<String, byte[]> files(Object... nameAndContent) {
		Map<String, byte[]> files = new LinkedHashMap<>();
		for (int i = 0; i < nameAndContent.length; i += 2) {
			Object content = nameAndContent[i + 1];
			files.put((String) nameAndContent[i], content instanceof byte[] ? (byte[]) content : ((String) content).getBytes(StandardCharsets.UTF_8));
		}
		return files;
	}

	public static String md5(byte[] bytes) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		_requests.add(path);
		CountDownLatch hold = _holds.get(path);
		if (hold != null) {
			try {
				hold.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		byte[] body = _manifests.containsKey(path) ? _manifests.get(path).getBytes(StandardCharsets.UTF_8) : _files.get(path);
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "application/octet-stream");
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null) {
			_ranges.add(range);
			int start = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (body.length - 1) + "/" + body.length);
			ex.sendResponseHeaders(206, body.length - start);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body, start, body.length - start);
			}
			return;
		}
		CountDownLatch split = _splits.get(path);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			if (split != null) {
				out.write(body, 0, body.length / 2);
				out.flush();
				try {
					split.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				out.write(body, body.length / 2, body.length - body.length / 2);
			} else {
				out.write(body);
			}
		} catch (IOException e) {
			// The client went away (a paused download).
		}
	}
}
