package com.zalveren.tambola.server;

/**
 * Exception thrown by the {@code ServerMessage} class when a message cannot be parsed or built.
 */
public class ServerMessageException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a {@code ServerMessageException} with the given {@code cause}.
	 *
	 * @param cause
	 *            the cause.
	 */
	public ServerMessageException(Throwable cause) {
		super(cause);
	}
}
