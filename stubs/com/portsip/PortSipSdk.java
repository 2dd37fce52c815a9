package com.portsip;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the SIP and media engine, which no registry serves and which needs a network peer
 * and an audio device. Registration, sessions, holds, DTMF, conference and recording are kept in
 * memory. Results that the real engine reports later (registration, an incoming call, the far end
 * answering or closing) reach the listener on the main thread. The far end's acts are the
 * incomingCall, remoteAnswer and remoteHangUp calls.
 */
public class PortSipSdk {

	public static final int ERROR_NOT_REGISTERED = -1;
	public static final int ERROR_UNKNOWN_SESSION = -2;
	public static final int ERROR_INVALID_ARGUMENT = -3;
	public static final int REGISTER_REJECTED = 400;

	/** One session's state. */
	public static final class Call {
		public final String remote;
		public final boolean incoming;
		private boolean answered;
		private boolean held;
		private boolean inConference;
		private final StringBuilder dtmf = new StringBuilder();

		Call(String remote, boolean incoming) {
			this.remote = remote;
			this.incoming = incoming;
		}

		public boolean isAnswered() {
			return answered;
		}

		public boolean isHeld() {
			return held;
		}

		public boolean isInConference() {
			return inConference;
		}

		public String getDtmf() {
			return dtmf.toString();
		}
	}

	private static final String DTMF_KEYS = "0123456789*#";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final SipEventListener listener;
	private final Map<Long, Call> calls = new HashMap<Long, Call>();
	private final Set<Long> recording = new LinkedHashSet<Long>();
	private final Set<String> audioCodecs = new LinkedHashSet<String>();
	private final Set<String> audioFeatures = new LinkedHashSet<String>();
	private long nextSessionId = 1;
	private String user;
	private String server;
	private int port;
	private boolean registered;
	private boolean conference;

	public PortSipSdk(SipEventListener listener) {
		this.listener = listener;
	}

	public int setUser(String user, String password, String server, int port, String transport) {
		this.user = user;
		this.server = server;
		this.port = port;
		return 0;
	}

	public void clearAudioCodecs() {
		audioCodecs.clear();
	}

	public void addAudioCodec(String codec) {
		audioCodecs.add(codec);
	}

	public void setAudioFeature(String feature, boolean enabled) {
		if (enabled) {
			audioFeatures.add(feature);
		} else {
			audioFeatures.remove(feature);
		}
	}

	public Set<String> getAudioCodecs() {
		return audioCodecs;
	}

	public Set<String> getAudioFeatures() {
		return audioFeatures;
	}

	/** Sends the registration; its result arrives through the listener. */
	public int registerServer() {
		if (user == null) {
			return ERROR_INVALID_ARGUMENT;
		}
		final boolean accepted = user.length() > 0 && server != null && server.length() > 0
				&& port > 0 && port < 65536;
		handler.post(new Runnable() {
			public void run() {
				registered = accepted;
				if (accepted) {
					listener.onRegisterSuccess();
				} else {
					listener.onRegisterFailure(REGISTER_REJECTED);
				}
			}
		});
		return 0;
	}

	public boolean isRegistered() {
		return registered;
	}

	public int unRegisterServer() {
		registered = false;
		calls.clear();
		return 0;
	}

	public void DeleteCallManager() {
		calls.clear();
		recording.clear();
		conference = false;
	}

	/** Places a call; gives the new session id, or a negative code. */
	public long call(String callee) {
		if (!registered) {
			return ERROR_NOT_REGISTERED;
		}
		if (callee == null || callee.length() == 0) {
			return ERROR_INVALID_ARGUMENT;
		}
		long id = nextSessionId++;
		calls.put(id, new Call(callee, false));
		return id;
	}

	public Call getCall(long sessionId) {
		return calls.get(sessionId);
	}

	public int answerCall(long sessionId) {
		Call call = calls.get(sessionId);
		if (call == null || !call.incoming || call.answered) {
			return ERROR_UNKNOWN_SESSION;
		}
		call.answered = true;
		return 0;
	}

	public int rejectCall(long sessionId, int code) {
		return calls.remove(sessionId) == null ? ERROR_UNKNOWN_SESSION : 0;
	}

	public int hangUp(long sessionId) {
		recording.remove(sessionId);
		return calls.remove(sessionId) == null ? ERROR_UNKNOWN_SESSION : 0;
	}

	public int hold(long sessionId) {
		return setHeld(sessionId, true);
	}

	public int unHold(long sessionId) {
		return setHeld(sessionId, false);
	}

	private int setHeld(long sessionId, boolean held) {
		Call call = calls.get(sessionId);
		if (call == null) {
			return ERROR_UNKNOWN_SESSION;
		}
		call.held = held;
		return 0;
	}

	public int sendDtmf(long sessionId, int mode, int code, int duration, boolean playTone) {
		Call call = calls.get(sessionId);
		if (call == null || code < 0 || code >= DTMF_KEYS.length()) {
			return ERROR_UNKNOWN_SESSION;
		}
		call.dtmf.append(DTMF_KEYS.charAt(code));
		return 0;
	}

	public int createConference(SurfaceView remoteView, int videoResolution, boolean displayLocalVideo) {
		if (!registered) {
			return ERROR_NOT_REGISTERED;
		}
		conference = true;
		return 0;
	}

	public boolean isConference() {
		return conference;
	}

	public int joinToConference(long sessionId) {
		Call call = calls.get(sessionId);
		if (!conference || call == null) {
			return ERROR_UNKNOWN_SESSION;
		}
		call.inConference = true;
		return 0;
	}

	public void destroyConference() {
		conference = false;
		for (Call call : calls.values()) {
			call.inConference = false;
		}
	}

	public int startRecord(long sessionId, String filePath, String fileName, boolean appendTimestamp,
			int audioFileFormat, int audioRecordMode, int videoFileCodecType, int videoRecordMode) {
		if (!calls.containsKey(sessionId)) {
			return ERROR_UNKNOWN_SESSION;
		}
		recording.add(sessionId);
		return 0;
	}

	public int stopRecord(long sessionId) {
		return recording.remove(sessionId) ? 0 : ERROR_UNKNOWN_SESSION;
	}

	/** The far end calls in; gives the new session id, or a negative code. */
	public long incomingCall(final String caller) {
		if (!registered) {
			return ERROR_NOT_REGISTERED;
		}
		final long id = nextSessionId++;
		calls.put(id, new Call(caller, true));
		handler.post(new Runnable() {
			public void run() {
				listener.onInviteIncoming(id, caller);
			}
		});
		return id;
	}

	/** The far end answers an outgoing call. */
	public int remoteAnswer(final long sessionId) {
		Call call = calls.get(sessionId);
		if (call == null) {
			return ERROR_UNKNOWN_SESSION;
		}
		call.answered = true;
		handler.post(new Runnable() {
			public void run() {
				listener.onInviteAnswered(sessionId);
			}
		});
		return 0;
	}

	/** The far end hangs up or cancels. */
	public int remoteHangUp(final long sessionId) {
		if (calls.remove(sessionId) == null) {
			return ERROR_UNKNOWN_SESSION;
		}
		recording.remove(sessionId);
		handler.post(new Runnable() {
			public void run() {
				listener.onInviteClosed(sessionId);
			}
		});
		return 0;
	}
}
