/*
 * Stand-in for the Samsung Accessory SDK's SASocket: the service connection to one peer agent
 * (the watch, a device). send hands data to the peer; the peer's requests arrive in onReceive.
 */
package com.samsung.android.sdk.accessory;

import java.io.IOException;

public abstract class SASocket {

	public static final int CONNECTION_LOST_PEER_DISCONNECTED = 513;

	private final String name;
	SAPeerAgent peer;

	protected SASocket(String name) {
		this.name = name;
	}

	public void send(int channelId, byte[] data) throws IOException {
		SAPeerAgent connected = peer;
		if (connected == null) {
			throw new IOException(name + " is not connected");
		}
		connected.deliver(data);
	}

	public abstract void onError(int channelId, String errorString, int error);

	public abstract void onReceive(int channelId, byte[] data);

	protected abstract void onServiceConnectionLost(int errorCode);
}
