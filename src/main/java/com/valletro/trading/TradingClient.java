/*
 * Holds one socket to the trading server and turns each request into a line exchange. send builds
 * "type&tag=value..." from a RequestMessage. exchange writes that line and reads reply lines up to
 * an empty one. parse builds a typed Response for each line, and send routes each reply to onError
 * or onResponse by isError. exchange and connect are synchronized, so two requests never
 * interleave on the socket. Any I/O failure closes the socket, so the next exchange reconnects.
 */
package com.valletro.trading;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * One connection to the trading server. A request is one line "type&tag=value&...", the reply one
 * or more lines "Kind&field=value&..." closed by an empty line.
 */
public class TradingClient {
	private final String host;
	private final int port;
	/**
	 * volatile because disconnect reads and clears it without holding the lock that connect and
	 * exchange take.
	 */
	private volatile Socket socket;
	private BufferedReader reader;
	private Writer writer;

	/** @param address "host:port" */
	public TradingClient(String address) {
		// Splits at the last colon, so "host:9000" gives port 9000; an address with no colon makes
		// substring throw.
		int colon = address.lastIndexOf(':');
		host = address.substring(0, colon);
		port = Integer.parseInt(address.substring(colon + 1));
	}

	public synchronized void connect() throws IOException {
		// Closes any earlier socket first, so a reconnect never leaves two open.
		disconnect();
		Socket opened = new Socket(host, port);
		reader = new BufferedReader(new InputStreamReader(opened.getInputStream(), "UTF-8"));
		writer = new OutputStreamWriter(opened.getOutputStream(), "UTF-8");
		// Assigned only after both streams exist, so if opening a stream throws, socket stays null
		// and the next exchange tries to connect again.
		socket = opened;
	}

	public void disconnect() {
		// Clearing the field before closing makes the next exchange reconnect; errors from close
		// are dropped.
		Socket open = socket;
		socket = null;
		if (open != null) {
			try {
				open.close();
			} catch (IOException ignored) {
			}
		}
	}

	public RequestMessage createRequest(ResponseCallback callback) {
		return new RequestMessage(callback);
	}

	/** Sends the request and hands each reply line to its callback before it returns. */
	public void send(short type, RequestMessage request) {
		List<Response> replies;
		try {
			// The numeric type followed by the "&tag=value" pairs, e.g. type 3 with put(5, "x")
			// sends "3&5=x".
			replies = exchange(type + request.toString());
		} catch (IOException e) {
			Response failure = new Response();
			// A failed exchange reaches the callback as a Response with errorCode "-1", which
			// isError counts as an error; String.valueOf turns a null exception message into
			// "null".
			failure.set("errorCode", "-1");
			failure.set("errorMessage", String.valueOf(e.getMessage()));
			request.callback.onError(failure);
			return;
		}
		for (Response reply : replies) {
			// Replies go out in server order, one callback per line; an empty reply list calls
			// neither method.
			if (reply.isError()) {
				request.callback.onError(reply);
			} else {
				request.callback.onResponse(reply);
			}
		}
	}

	/** Writes one request line and reads its reply lines, connecting first when not connected. */
	public synchronized List<Response> exchange(String line) throws IOException {
		try {
			if (socket == null) {
				connect();
			}
			writer.write(line + "\n");
			writer.flush();
			List<Response> replies = new ArrayList<>();
			// The empty line ends the reply and is not parsed; a null line means the stream ended
			// before it.
			for (String reply = reader.readLine(); !"".equals(reply); reply = reader.readLine()) {
				if (reply == null) {
					throw new EOFException("connection closed by the server");
				}
				replies.add(parse(reply));
			}
			return replies;
		} catch (IOException e) {
			// Any I/O failure, including the EOFException above, drops the socket before it is
			// rethrown.
			disconnect();
			throw e;
		}
	}

	static Response parse(String line) throws UnsupportedEncodingException {
		// Example: "OrderResponse&orderRefNo=1000001" gives an OrderResponse whose orderRefNo is
		// "1000001". Values are URL-decoded but names are not. A part with no '=' makes substring
		// throw.
		String[] parts = line.split("&");
		Response response = create(parts[0]);
		for (int i = 1; i < parts.length; i++) {
			int equals = parts[i].indexOf('=');
			response.set(parts[i].substring(0, equals), URLDecoder.decode(parts[i].substring(equals + 1), "UTF-8"));
		}
		return response;
	}

	private static Response create(String kind) {
		switch (kind) {
			case "LoginResponse": return new com.valletro.protocol.LoginResponse();
			case "ChallengeResponse": return new ChallengeResponse();
			case "OrderResponse": return new OrderResponse();
			case "OrderAck": return new OrderAck();
			case "OrderStatusList": return new OrderStatusList();
			case "PositionInfo": return new PositionInfo();
			case "CashInfo": return new CashInfo();
			case "CurrencyCashInfo": return new CurrencyCashInfo();
			case "ClientInfo": return new ClientInfo();
			case "OrderDetails": return new OrderDetails();
			// Unknown kinds still parse, as a plain Response.
			default: return new Response();
		}
	}

	public static String encode(String value) {
		try {
			// A null value is sent as an empty one; every Java platform supports UTF-8, so the
			// catch is not expected to run.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
