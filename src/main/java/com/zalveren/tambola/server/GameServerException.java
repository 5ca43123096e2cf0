package com.zalveren.tambola.server;

/**
 * Exception thrown by the {@code GameServer} class.
 */
public class GameServerException extends Exception {
	/**
	 * Kept fixed so serialized instances stay readable across compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a {@code GameServerException}.
	 */
	public GameServerException() {
		super();
	}

	/**
	 * Constructs a {@code GameServerException} with the given {@code message}.
	 *
	 * @param message
	 *            the message.
	 */
	public GameServerException(String message) {
		super(message);
	}

	/**
	 * Constructs a {@code GameServerException} with the given {@code cause}.
	 *
	 * @param cause
	 *            the cause.
	 */
	public GameServerException(Throwable cause) {
		// With only a cause, the message becomes cause.toString(), or null if cause is null, as
		// Throwable defines.
		super(cause);
	}

	/**
	 * Constructs a {@code GameServerException} with the given {@code message}
	 * and {@code cause}.
	 *
	 * @param message
	 *            the message.
	 * @param cause
	 *            the cause.
	 */
	public GameServerException(String message, Throwable cause) {
		super(message, cause);
	}
}
