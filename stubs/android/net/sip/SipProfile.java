// Stand-in for the Android host's SIP service (android.net.sip is absent from SDK 35): a SIP account or peer address.
package android.net.sip;

import java.text.ParseException;

public class SipProfile {
	private String userName;
	private String domain;
	private int port = 5060;
	/**
	 * Stored only: Android's SipProfile has getPassword and getSendKeepAlive, but this stub gives
	 * no way to read the password or the keep-alive flag back.
	 */
	private String password;
	private String displayName = "";
	private boolean autoRegistration = true;
	private boolean sendKeepAlive;

	private SipProfile() {
	}

	public String getUriString() {
		return "sip:" + userName + "@" + domain + (port != 5060 ? ":" + port : "");
	}

	public String getUserName() {
		return userName;
	}

	public String getSipDomain() {
		return domain;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getPort() {
		return port;
	}

	public boolean getAutoRegistration() {
		return autoRegistration;
	}

	public static class Builder {
		private final SipProfile profile = new SipProfile();

		public Builder(String username, String serverDomain) throws ParseException {
			if (username == null || username.isEmpty())
				throw new ParseException("empty user name", 0);
			if (serverDomain == null || serverDomain.isEmpty())
				throw new ParseException("empty domain", 0);
			profile.userName = username;
			profile.domain = serverDomain;
		}

		// Parses "user@domain", "sip:user@domain" or "sip:user@domain:port".
		public Builder(String uriString) throws ParseException {
			if (uriString == null)
				throw new ParseException("no uri", 0);
			String s = uriString.startsWith("sip:") ? uriString.substring(4) : uriString;
			int at = s.indexOf('@');
			if (at <= 0 || at == s.length() - 1)
				throw new ParseException("not a SIP uri: " + uriString, 0);
			profile.userName = s.substring(0, at);
			String host = s.substring(at + 1);
			int colon = host.indexOf(':');
			if (colon >= 0) {
				try {
					profile.port = Integer.parseInt(host.substring(colon + 1));
				} catch (NumberFormatException e) {
					throw new ParseException("bad port: " + uriString, at + 1 + colon);
				}
				host = host.substring(0, colon);
			}
			if (host.isEmpty())
				throw new ParseException("empty domain: " + uriString, at + 1);
			profile.domain = host;
		}

		public Builder setPassword(String password) {
			profile.password = password;
			return this;
		}

		public Builder setSendKeepAlive(boolean flag) {
			profile.sendKeepAlive = flag;
			return this;
		}

		public Builder setAutoRegistration(boolean flag) {
			profile.autoRegistration = flag;
			return this;
		}

		public Builder setPort(int port) {
			if (port < 1 || port > 65535)
				throw new IllegalArgumentException("port out of range: " + port);
			profile.port = port;
			return this;
		}

		public Builder setDisplayName(String displayName) {
			profile.displayName = displayName == null ? "" : displayName;
			return this;
		}

		public SipProfile build() {
			return profile;
		}
	}
}
