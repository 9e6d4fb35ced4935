package com.samsung.android.sdk.accessory;

import android.util.Log;

import com.samsung.accessory.api.SAAdapter;

import java.util.List;

/* Forwards peer agent discovery results and peer status updates from the adapter to the agent. */
final class SAAgent$4 implements SAAdapter.PeerAgentCallback {
    final SAAgent saAgent;

    SAAgent$4( SAAgent saAgent) {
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
