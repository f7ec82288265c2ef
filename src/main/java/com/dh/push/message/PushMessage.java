/*
 * Holds one push event as plain strings, built by the channel receivers and passed to
 * PushDispatcher. The constructor fills the id, title, content and description. actionType stays
 * empty until setActionType is called, and toString leaves it out.
 */
package com.dh.push.message;

public class PushMessage {
	private String messageId = "";
	private String title = "";
	private String content = "";
	private String description = "";
	/**
	 * Receivers set this to one of the PushScheme.PushActions strings before dispatching.
	 */
	private String actionType = "";

	/**
	 * The setters store values as given, so a null argument replaces the empty-string default.
	 */
	public PushMessage(String messageid, String title, String content, String description) {
		setTitle(title);
		setMessageId(messageid);
		setContent(content);
		setDescription(description);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageid) {
		this.messageId = messageid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return "{messageid=" + messageId + ",title=" + title + ",content="
				+ content + ",description=" + description + "}";
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
}
