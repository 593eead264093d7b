/*
 * Hands messages posted from any thread to an IMessageHandler on the main thread. The owner is
 * held through a WeakReference, so a queued message cannot keep it from being collected, and
 * handleMessage drops a message once the owner is gone.
 */
package com.talmezo.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler on the main looper that hands each message to its IMessageHandler. The handler is
 * held weakly, so a pending message does not keep it alive.
 */
public class WeakHandler extends Handler {
	private final WeakReference<IMessageHandler> mTarget;

	public WeakHandler(IMessageHandler target) {
		// Bound to the main looper whatever thread creates it, so the callback always runs on the
		// UI thread.
		super(Looper.getMainLooper());
		mTarget = new WeakReference<IMessageHandler>(target);
	}

	@Override
	public void handleMessage(Message msg) {
		IMessageHandler target = mTarget.get();
		// Once the target has been collected, messages are dropped without any error.
		if (target != null) {
			target.handleMessageFromHandler(msg);
		}
	}
}
