package com.portsip;

/**
 * Stand-in: what the SIP engine reports after a request returns, delivered on the main thread.
 */
public interface SipEventListener {

	void onRegisterSuccess();

	void onRegisterFailure(int code);

	void onInviteIncoming(long sessionId, String caller);

	void onInviteAnswered(long sessionId);

	void onInviteClosed(long sessionId);
}
