/*
 * Stand-in for the Samsung Accessory SDK's SAAgent (the accessory framework and the watch are a
 * device): the base of the app's accessory service. On create it hands its peer-agent callback
 * (PeerAgentForwarder below, the SDK's own code) to the stand-in framework, SAAdapter. A peer
 * that becomes available asks for a service connection; once the app accepts, a socket of the
 * app's class is made and bound to the peer, so the peer's requests reach SASocket.onReceive and
 * SASocket.send answers the peer. A peer that becomes unavailable loses its connection.
 */
package com.samsung.android.sdk.accessory;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.samsung.accessory.api.SAAdapter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.List;

public abstract class SAAgent extends Service {

	static final String TAG = "SAAgent";

	public static final int CONNECTION_SUCCESS = 0;
	public static final int CONNECTION_ALREADY_EXIST = 1029;

	Handler handler;

	private final String mName;
	private final Class<? extends SASocket> mSocketClass;
	private SAAdapter.PeerAgentCallback mPeerAgentCallback;

	protected SAAgent(String name, Class<? extends SASocket> socketClass) {
		mName = name;
		mSocketClass = socketClass;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler(Looper.getMainLooper());
		mPeerAgentCallback = new PeerAgentForwarder(this);
		SAAdapter.getDefaultAdapter().registerPeerAgentCallback(mPeerAgentCallback);
	}

	@Override
	public void onDestroy() {
		if (mPeerAgentCallback != null) {
			SAAdapter.getDefaultAdapter().unregisterPeerAgentCallback(mPeerAgentCallback);
			mPeerAgentCallback = null;
		}
		handler = null;
		super.onDestroy();
	}

	// The stand-in framework keeps no white list of peers, so there is nothing to turn off.
	void disableWhiteList() {
	}

	/** 1: the peer is available and asks for a service connection; 2: it has gone. */
	protected void onPeerAgentUpdated(SAPeerAgent peerAgent, int result) {
		if (result == SAAdapter.PEER_AGENT_AVAILABLE) {
			Log.i(TAG, mName + ": service connection requested by " + peerAgent.getName());
			onServiceConnectionRequested(peerAgent);
		} else if (result == SAAdapter.PEER_AGENT_UNAVAILABLE) {
			SASocket socket = peerAgent.socket;
			if (socket != null) {
				peerAgent.socket = null;
				socket.peer = null;
				socket.onServiceConnectionLost(SASocket.CONNECTION_LOST_PEER_DISCONNECTED);
			}
		}
	}

	protected void acceptServiceConnectionRequest(SAPeerAgent peerAgent) {
		if (peerAgent.socket != null) {
			onServiceConnectionResponse(peerAgent.socket, CONNECTION_ALREADY_EXIST);
			return;
		}
		SASocket socket = newSocket();
		socket.peer = peerAgent;
		peerAgent.socket = socket;
		onServiceConnectionResponse(socket, CONNECTION_SUCCESS);
	}

	// The socket class may be an inner class of the agent, made with the agent as its outer instance.
	private SASocket newSocket() {
		try {
			Class<?> outer = mSocketClass.getEnclosingClass();
			Constructor<? extends SASocket> constructor;
			SASocket socket;
			if (outer != null && !Modifier.isStatic(mSocketClass.getModifiers())) {
				constructor = mSocketClass.getDeclaredConstructor(outer);
				constructor.setAccessible(true);
				socket = constructor.newInstance(this);
			} else {
				constructor = mSocketClass.getDeclaredConstructor();
				constructor.setAccessible(true);
				socket = constructor.newInstance();
			}
			return socket;
		} catch (Exception e) {
			throw new IllegalStateException("cannot create " + mSocketClass.getName(), e);
		}
	}

	protected abstract void onFindPeerAgentResponse(SAPeerAgent peerAgent, int result);

	protected abstract void onServiceConnectionRequested(SAPeerAgent peerAgent);

	protected abstract void onServiceConnectionResponse(SASocket socket, int result);

	/* Forwards peer agent discovery results and peer status updates from the adapter to the agent. */
	static final class PeerAgentForwarder implements SAAdapter.PeerAgentCallback {
		final SAAgent saAgent;

		PeerAgentForwarder( SAAgent saAgent) {
			this.saAgent = saAgent;
		}

		@Override
		public final void onFindPeerAgentResponse(final int i, final List<SAPeerAgent> list) {
			// Without a handler the results are dropped; otherwise they reach the agent on the
			// handler's thread.
			if (this.saAgent.handler != null) {
				this.saAgent.handler.post(new Runnable() {
					@Override
					public final void run() {
						saAgent.disableWhiteList();
						// Code 0 delivers each found peer separately, so an empty list delivers
						// nothing.
						if (i == 0) {
							for (SAPeerAgent sapeera : list) {
								Log.i(SAAgent.TAG, "onFindPeerAgentResponse : PEER_AGENT_FOUND for service " + getClass().getSimpleName());
								saAgent.onFindPeerAgentResponse(sapeera, 0);
							}
							return;
						}
						Log.d(SAAgent.TAG, "no matching peers found  send  null  to indicate UI");
						// Any other code goes on with a null peer, so the agent still gets one
						// callback.
						saAgent.onFindPeerAgentResponse(null, i);
					}
				});
			}
		}

		@Override
		public final void onPeerAgentUpdated(int i, List<SAPeerAgent> list) {
			// Updates run on the calling thread, and codes other than 1 and 2 are ignored.
			if (i == 1) {
				for (SAPeerAgent sapeera : list) {
					Log.i(SAAgent.TAG, "onPeerAgentUpdated : PEER_AGENT_AVAILABLE for service " + getClass().getSimpleName());
					this.saAgent.onPeerAgentUpdated(sapeera, 1);
				}
			} else if (i == 2) {
				for (SAPeerAgent sapeera2 : list) {
					Log.i(SAAgent.TAG, "onPeerAgentUpdated : PEER_AGENT_UNAVAILABLE for service " + getClass().getSimpleName());
					this.saAgent.onPeerAgentUpdated(sapeera2, 2);
				}
			}
		}
	}
}
