/*
 * Reply type for ChallengeResponse lines, reading its challenge and key fields.
 */
package com.valletro.trading;

public class ChallengeResponse extends Response {
	public String getChallenge() {
		return get("challenge");
	}

	public String getKey() {
		return get("key");
	}
}
