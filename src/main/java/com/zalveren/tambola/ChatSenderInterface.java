/*
 * Declares sending a chat message and updating a seat's UI.
 */
package com.zalveren.tambola;

public interface ChatSenderInterface {
	public void sendChat(String message);
	public void updateUI(int Seatpos);
}
