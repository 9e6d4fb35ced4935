/*
 * Stand-in for the Samsung Accessory framework's SAAdapter (the framework and the watch are a
 * device). Agents register their PeerAgentCallback here; a watch (a peer agent) is connected with
 * connectPeer and disconnected with disconnectPeer, and every registered agent hears of it through
 * onPeerAgentUpdated (1 = available, 2 = unavailable).
 */
package com.samsung.accessory.api;

import com.samsung.android.sdk.accessory.SAPeerAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SAAdapter {

	public static final int PEER_AGENT_AVAILABLE = 1;
	public static final int PEER_AGENT_UNAVAILABLE = 2;

	private static final SAAdapter defaultAdapter = new SAAdapter();

	private final List<PeerAgentCallback> callbacks = new ArrayList<PeerAgentCallback>();
	private final List<SAPeerAgent> peers = new ArrayList<SAPeerAgent>();

	public static SAAdapter getDefaultAdapter() {
		return defaultAdapter;
	}

	/** Registers an agent; it is told at once of the peers already connected. */
	public void registerPeerAgentCallback(PeerAgentCallback callback) {
		List<SAPeerAgent> connected;
		synchronized (this) {
			callbacks.add(callback);
			connected = new ArrayList<SAPeerAgent>(peers);
		}
		callback.onFindPeerAgentResponse(0, connected);
	}

	public synchronized void unregisterPeerAgentCallback(PeerAgentCallback callback) {
		callbacks.remove(callback);
	}

	public void connectPeer(SAPeerAgent peer) {
		List<PeerAgentCallback> listeners;
		synchronized (this) {
			if (peers.contains(peer)) {
				return;
			}
			peers.add(peer);
			listeners = new ArrayList<PeerAgentCallback>(callbacks);
		}
		for (PeerAgentCallback callback : listeners) {
			callback.onPeerAgentUpdated(PEER_AGENT_AVAILABLE, Collections.singletonList(peer));
		}
	}

	public void disconnectPeer(SAPeerAgent peer) {
		List<PeerAgentCallback> listeners;
		synchronized (this) {
			if (!peers.remove(peer)) {
				return;
			}
			listeners = new ArrayList<PeerAgentCallback>(callbacks);
		}
		for (PeerAgentCallback callback : listeners) {
			callback.onPeerAgentUpdated(PEER_AGENT_UNAVAILABLE, Collections.singletonList(peer));
		}
	}

	public interface PeerAgentCallback {

		void onFindPeerAgentResponse(int result, List<SAPeerAgent> peerAgents);

		void onPeerAgentUpdated(int status, List<SAPeerAgent> peerAgents);
	}
}
