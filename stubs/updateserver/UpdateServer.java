/*
 * Starts a loopback HttpServer in the constructor, so both handlers answer until stop is called,
 * and each request rereads the file. A query gets rcode 1 when gameid differs and rcode 2 when
 * versionCode is not one to nine digits; otherwise needUpdate is 1 only when the posted code is
 * below the release's. A Range end past the file is cut to its last byte, and a start at or past
 * the file's end, or after that end, gives 416 with no body.
 */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the update server, which can't be had here. It serves one release on 127.0.0.1:
 * POST /update/query (or GET with the parameters in the URL) answers whether the posted versionCode
 * of the posted gameid is behind the release, with the file's size and MD5 read from the file at
 * each query; GET /files/NAME serves the file, honouring Range.
 *
 * java stubs/updateserver/UpdateServer.java FILE VERSIONCODE VERSIONNAME FORCE(0|1) GAMEID [PORT]
 */
public class UpdateServer
{
	private final File file;
	private final int versionCode;
	private final String versionName;
	private final boolean force;
	private final String gameId;
	private final HttpServer server;

	public UpdateServer(File file, int versionCode, String versionName, boolean force, String gameId,
			int port) throws IOException
	{
		this.file = file;
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.force = force;
		this.gameId = gameId;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/update/query", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				query(exchange);
			}
		});
		server.createContext("/files/", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				serveFile(exchange);
			}
		});
		server.start();
	}

	public String getQueryUrl()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/update/query";
	}

	public String getFileUrl()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + file.getName();
	}

	public void stop()
	{
		server.stop(0);
	}

	private void query(HttpExchange exchange) throws IOException
	{
		String form = "POST".equals(exchange.getRequestMethod())
				? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
				: exchange.getRequestURI().getRawQuery();
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : (form == null ? "" : form).split("&"))
		{
			String[] keyValue = pair.split("=", 2);
			params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
					keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
		}
		String body;
		if (!gameId.equals(params.get("gameid")))
		{
			body = "{\"rcode\":1,\"rdesc\":\"unknown game\"}";
		} else if (params.get("versionCode") == null || !params.get("versionCode").matches("\\d{1,9}"))
		{
			body = "{\"rcode\":2,\"rdesc\":\"bad versionCode\"}";
		} else
		{
			byte[] bytes = Files.readAllBytes(file.toPath());
			boolean behind = Integer.parseInt(params.get("versionCode")) < versionCode;
			body = "{\"rcode\":0,\"rdesc\":\"ok\",\"data\":{\"needUpdate\":" + (behind ? 1 : 0)
					+ ",\"isForce\":" + (force ? 1 : 0) + ",\"latestVersion\":\"" + versionName
					+ "\",\"downloadUrl\":\"" + getFileUrl() + "\",\"md5\":\"" + md5(bytes)
					+ "\",\"size\":" + bytes.length + "}}";
		}
		send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
	}

	private void serveFile(HttpExchange exchange) throws IOException
	{
		if (!exchange.getRequestURI().getPath().equals("/files/" + file.getName()))
		{
			send(exchange, 404, new byte[0]);
			return;
		}
		byte[] bytes = Files.readAllBytes(file.toPath());
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range == null || !range.matches("bytes=\\d+-\\d*"))
		{
			send(exchange, 200, bytes);
			return;
		}
		String[] bounds = range.substring(6).split("-", 2);
		long from = Long.parseLong(bounds[0]);
		long to = bounds[1].isEmpty() ? bytes.length - 1 : Math.min(Long.parseLong(bounds[1]), bytes.length - 1);
		if (from >= bytes.length || from > to)
		{
			exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
			send(exchange, 416, new byte[0]);
			return;
		}
		exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
		byte[] part = new byte[(int) (to - from + 1)];
		System.arraycopy(bytes, (int) from, part, 0, part.length);
		send(exchange, 206, part);
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException
	{
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String md5(byte[] bytes)
	{
		try
		{
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes))
			{
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws IOException
	{
		if (args.length < 5)
		{
			System.err.println("usage: UpdateServer FILE VERSIONCODE VERSIONNAME FORCE(0|1) GAMEID [PORT]");
			System.exit(2);
		}
		UpdateServer server = new UpdateServer(new File(args[0]), Integer.parseInt(args[1]), args[2],
				"1".equals(args[3]), args[4], args.length > 5 ? Integer.parseInt(args[5]) : 8080);
		System.out.println("update server: " + server.getQueryUrl() + " serving " + server.getFileUrl());
	}
}
