/*
 * Runs on its own thread and polls a card reader until its state differs from the one the caller
 * already knows, or until the timeout passes, and then wakes the waiting thread. Each pass reads
 * the first reader not flagged as ignored through SlotHelper, using the static context, request,
 * buffer and mode held in ReaderMonitor, and may power the slot and fetch its answer bytes. The
 * resulting code goes into that reader's eventState, and copied bytes go into its atr fields. The
 * shared monitor's stopped flag ends the loop.
 */
package com.zaldalio.libs;

import android.util.Log;

final class CardStatusWaiter implements Runnable {
    private final long timeoutMs;
    private final int readerCount;
    private final SCard.SCARD_READERSTATE[] readerStates;
    /**
     * Used only as the lock and notify target, so the waiting side must wait on this same object.
     */
    private final Thread waitThread;
    final ReaderMonitor monitor;

    CardStatusWaiter(ReaderMonitor readerMonitor, long timeoutMs, int readerCount, SCard.SCARD_READERSTATE[] readerStates, Thread thread) {
        this.monitor = readerMonitor;
        this.timeoutMs = timeoutMs;
        this.readerCount = readerCount;
        this.readerStates = readerStates;
        waitThread = thread;
    }

    @Override
    public final void run() {
        int elapsed = 0;
        int timeoutInt;

        new SlotHelper();
        do {
            long timeoutMs = this.timeoutMs;
            if (timeoutMs == -1L) {
                // infinite wait: the elapsed counter never reaches the limit
                elapsed = -2;
                // With 101 as the limit and elapsed reset to -2 on each pass, one 100 ms sleep
                // leaves elapsed at 98, so the loop repeats until a change.
                timeoutInt = 101;
            } else timeoutInt = (int) timeoutMs;
            // Breaks after the first reader that is not skipped, so later readers are reached only
            // when earlier ones are skipped.
            for (int readerIndex = 0; readerIndex < readerCount; ++readerIndex) {
                // readers flagged as ignored are skipped
                if ((readerStates[readerIndex].currentState & 1) != 0) {
                    continue;
                }
                int readerstate;
                boolean powered;
                if (readerStates[readerIndex].userData[0] == 1) {
                    SlotHelper.configureSlot(ReaderMonitor.context, ReaderMonitor.request);
                    // A timeout of -1 after configuring ends the wait at once with event state 10.
                    if (-1L == ReaderMonitor.request.timeout) {
                        monitor.stopped = true;
                        readerStates[readerIndex].eventState = 10;
                        break;
                    }
                    powered = true;
                } else {
                    powered = false;
                }
                long slotStatus = SlotHelper.readSlotStatus(ReaderMonitor.context);
                if (ReaderMonitor.context.slotStatus.cardState <= 1L) {
                    readerstate = 528;
                } else {
                    readerstate = 3 == ReaderMonitor.mode ? 8
                            : ReaderMonitor.mapCode((int) ReaderMonitor.context.slotStatus.cardState, slotStatus);
                    // Card state 6 or mode 3 skips the power-on and protocol steps.
                    if (6L != ReaderMonitor.context.slotStatus.cardState && 3 != ReaderMonitor.mode) {
                        ReaderMonitor.context.stage = 2L;
                        // A nonzero power-on result gives 32 and skips the protocol step and the
                        // answer fetch.
                        if (0L != SlotHelper.powerOnSlot(ReaderMonitor.context, ReaderMonitor.request)) {
                            powered = true;
                            readerstate = 32;
                        } else {
                            ReaderMonitor.context.stage = 3L;
                            long responseStatus = SlotHelper.setSlotProtocol(ReaderMonitor.context, ReaderMonitor.request);
                            readerstate = ReaderMonitor.mapCode((int) ReaderMonitor.context.slotStatus.cardState, responseStatus);
                            if (0L != responseStatus) {
                                readerstate = 544;
                            }
                            ReaderMonitor.fetchData(ReaderMonitor.context.channel.response.length);
                            if (ReaderMonitor.bufferLength != 0) {
                                ReaderMonitor.buffer = new byte[ReaderMonitor.bufferLength];
                            }
                            System.arraycopy(ReaderMonitor.context.channel.response.bytes, 0, ReaderMonitor.buffer, 0, ReaderMonitor.bufferLength);
                            powered = true;
                        }
                    }
                    // buffer and bufferLength are static, so a pass that skipped the fetch copies
                    // what an earlier pass left.
                    if (ReaderMonitor.bufferLength != 0) {
                        readerStates[readerIndex].atr = new byte[ReaderMonitor.bufferLength];
                        System.arraycopy(ReaderMonitor.buffer, 0, readerStates[readerIndex].atr, 0, ReaderMonitor.bufferLength);
                        readerStates[readerIndex].atrLength = ReaderMonitor.bufferLength;
                    }
                    if (powered) {
                        ReaderMonitor.context.stage = 0;
                        if (0L != SlotHelper.powerOnSlot(ReaderMonitor.context, ReaderMonitor.request)) {
                            monitor.stopped = true;
                            readerstate = 544;
                        }
                    }
                }
                int currentState = readerStates[readerIndex].currentState;
                Log.i("SCard Library", "----- RM_ProcessCurrentState -----");
                if (currentState >= 4095) {
                    // Values of 4095 and above are reset to 0, so the state always counts as
                    // changed.
                    currentState = 0;
                }
                // the state counts as changed unless the new state matches the caller's known state
                boolean changed = true;
                // A known 0x10 is unchanged only if the new state has 0x10; otherwise a known 0x20
                // needs 0x20; otherwise the known state must lack 0x4 and 0x8. Known 0x10 against
                // 528 (0x210) is unchanged, and known 0x20 against 528 is changed.
                if (currentState != 0 && ((currentState & 0x10) != 0 ? (readerstate & 0x10) != 0
                        : (currentState & 0x20) != 0 ? (readerstate & 0x20) != 0 : (currentState & 0xc) == 0)) {
                    changed = false;
                }
                monitor.stopped = changed;
                if (monitor.stopped) {
                    readerstate |= 2;
                }
                readerStates[readerIndex].eventState = readerstate;
                break;
            }
            if (monitor.stopped) {
                break;
            }
            try {
                // Waits in steps of at most 100 ms, so a 250 ms timeout ends after three steps at
                // 300, and a timeout of 0 gives a single pass.
                if (timeoutInt > 100) {
                    Thread.sleep(100L);
                    elapsed += 100;
                } else {
                    Thread.sleep(timeoutInt);
                    elapsed += timeoutInt;
                }
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
            }
        } while (elapsed < timeoutInt);
        // notify needs the lock of waitThread, and it runs after both a change and a timeout.
        synchronized (waitThread) {
            waitThread.notify();
        }
    }
}
