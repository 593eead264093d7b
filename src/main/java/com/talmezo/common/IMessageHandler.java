/*
 * The single callback through which WeakHandler passes each Message to its owner on the main
 * thread.
 */
package com.talmezo.common;

import android.os.Message;

/**
 * Receives the messages of a WeakHandler.
 */
public interface IMessageHandler {
	public void handleMessageFromHandler(Message msg);
}
