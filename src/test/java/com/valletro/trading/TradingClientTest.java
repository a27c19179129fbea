/*
 * Runs TradingClient against a real TradingServer on port 7117. send builds a request whose
 * callback is a fresh Recorder, fills numbered tags from string pairs and sends it under a request
 * type. The Recorder's call list then shows which callback ran for each reply line, and in what
 * order. Two smaller tests check the password encoding and PooledArrays.
 */
package com.valletro.trading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.valletro.android.AndroidUtils;
import com.valletro.buffer.Buffer;
import com.valletro.pool.PooledArrays;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.TradingServer;

public class TradingClientTest {
	/** Records each reply as "onResponse Kind" or "onError Kind code". */
	private static final class Recorder extends ResponseCallback {
		final List<String> calls = new ArrayList<>();
		/**
		 * Only onResponse sets this, so it stays null when the reply was an error.
		 */
		Response last;

		@Override
		public void onResponse(Object response) {
			last = (Response) response;
			calls.add("onResponse " + response.getClass().getSimpleName());
		}

		@Override
		public void onError(Object response) {
			calls.add("onError " + response.getClass().getSimpleName() + " " + ((Response) response).getErrorCode());
		}
	}

	/**
	 * Tags come as pairs of number and value: (client, 100, "1", "emma", "2", "pass1234") puts tag
	 * 1 and tag 2, then sends type 100.
	 */
	private static Recorder send(TradingClient client, int type, String... tagValues) {
		Recorder recorder = new Recorder();
		RequestMessage request = client.createRequest(recorder);
		for (int i = 0; i < tagValues.length; i += 2) {
			request.put(Integer.parseInt(tagValues[i]), tagValues[i + 1]);
		}
		client.send((short) type, request);
		return recorder;
	}

	@Test
	public void eachReplyLineReachesTheCallbackAndErrorsGoToOnError() throws Exception {
		TradingServer server = new TradingServer(7117, new File("stubs/accounts.txt"));
		server.start();
		TradingClient client = new TradingClient("localhost:7117");
		try {
			assertEquals(List.of("onError LoginResponse 71"), send(client, 100, "1", "emma", "2", "pass & 1234").calls);
			// The session id from a successful login goes out as tag 54 in the requests that
			// follow.
			String session = ((LoginResponse) send(client, 100, "1", "emma", "2", "pass1234").last).getSessionId();
			// One request of type 205 must bring three callbacks, one per reply line, in this
			// order.
			assertEquals(List.of("onResponse ClientInfo", "onResponse CashInfo", "onResponse CurrencyCashInfo"),
					send(client, 205, "54", session).calls);
			// A position reply with error code 130 must reach onError, not onResponse.
			assertEquals(List.of("onError PositionInfo 130"), send(client, 204, "54", session, "6", "9999").calls);
		} finally {
			server.stop();
		}
		// Once the server is stopped, a request must fail with code -1 on a plain Response.
		assertEquals(List.of("onError Response -1"), send(client, 205, "54", "any").calls);
	}

	@Test
	public void passwordTravelsAsBase64OfItsUtf8Bytes() {
		assertEquals("cMOkc3Mx", AndroidUtils.encodePassword("päss1"));
	}

	@Test
	public void pooledArraysHandsOutOneBufferArray() {
		PooledArrays pool = new PooledArrays();
		Object[] array = pool.acquire();
		assertEquals(Buffer[].class, array.getClass());
		// The pool must give back the very same array on a second acquire, not a new one.
		assertSame(array, pool.acquire());
		pool.checkBufferA();
	}
}
