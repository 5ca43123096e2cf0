package com.zalveren.tambola.server;

/**
 * One chat line of a ChatSession: its text, its time stamp and the side it is shown on.
 */
public class ChatMessage {

	private long timeStamp;

	private String message = "";

	private boolean left;

	private boolean right;

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setLeft(boolean left) {
		this.left = left;
	}

	public void setRight(boolean right) {
		this.right = right;
	}
}
