/*
 * Stand-in for the Samsung Accessory SDK's SAPeerAgent: the remote agent on the watch (a device).
 * The watch side uses it too: send hands a request to the phone's connected socket (its onReceive),
 * and receive takes the next answer the phone sent back through SASocket.send.
 */
package com.samsung.android.sdk.accessory;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SAPeerAgent {

	private final String name;
	private final LinkedBlockingQueue<byte[]> answers = new LinkedBlockingQueue<byte[]>();
	SASocket socket;

	public SAPeerAgent(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Sends data from the watch to the connected phone service. */
	public void send(int channelId, byte[] data) throws IOException {
		SASocket connected = socket;
		if (connected == null) {
			throw new IOException("peer " + name + " is not connected");
		}
		connected.onReceive(channelId, data);
	}

	/** The next answer from the phone, or null when none comes within the time given. */
	public byte[] receive(long timeoutMillis) throws InterruptedException {
		return answers.poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	void deliver(byte[] data) {
		answers.add(data);
	}
}
