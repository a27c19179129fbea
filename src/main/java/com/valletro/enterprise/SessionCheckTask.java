/*
 * Broadcasts CHECK_SESSION and reposts itself on the service's handler after 10 seconds, so the
 * check repeats until the task is removed from the handler.
 */
package com.valletro.enterprise;

import android.content.Intent;

final class SessionCheckTask implements Runnable {
    final TradingService service;

    SessionCheckTask(TradingService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        Intent intent = new Intent();
        intent.setAction("com.valletro.orsl.action.CHECK_SESSION");
        this.service.sendBroadcast(intent);
        // Removing any pending post before reposting leaves at most one queued run.
        this.service.handler.removeCallbacks(this.service.sessionCheckTask);
        this.service.handler.postDelayed(this.service.sessionCheckTask, 10000L);
    }
}
