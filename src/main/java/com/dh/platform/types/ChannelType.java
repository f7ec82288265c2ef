package com.dh.platform.types;

/**
 * Channel ids as the server, the saved login and the sign-in dialogs give them, and the names the
 * channel registry knows them by.
 */
public class ChannelType {

	private final int id;

	protected ChannelType(int id) {
		this.id = id;
	}

	/** The registry name of the channel, "" for an unknown id. */
	public String getChannel() {
		switch (id) {
		case 1:
			return "google";
		case 2:
			return "facebook";
		case 5:
			return "naver";
		case 6:
			return "esoul";
		case 12:
			return "renberex";
		case 13:
			return "wechat";
		case 14:
			return "qq";
		default:
			return "";
		}
	}

	/** A platform's login type (its getPlatformType()). */
	public static class LoginType extends ChannelType {
		public LoginType(int id) {
			super(id);
		}
	}

	/** A sign-in channel of the cross and history dialogs. */
	public static class LoginChannel extends ChannelType {
		public LoginChannel(int id) {
			super(id);
		}
	}

	/** A pay channel of the pay list. */
	public static class PayChannel extends ChannelType {
		public PayChannel(int id) {
			super(id);
		}
	}
}
