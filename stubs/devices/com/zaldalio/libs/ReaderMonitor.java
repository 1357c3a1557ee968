// Stand-in for the Zaldalio library's reader monitor: the slot state that CardStatusWaiter and
// SlotHelper share (the reader context, the pending card request, the last ATR).
package com.zaldalio.libs;

final class ReaderMonitor {
    static final CardReader.Context2 context = new CardReader.Context2();
    static final Session.CardRequest request = new Session.CardRequest();
    static int mode;
    static byte[] buffer = new byte[0];
    static int bufferLength;
    boolean stopped;

    /** The reader event state for a slot: card present (0x220) once the reader answered, else empty (0x210). */
    static int mapCode(int cardState, long status) {
        return status == 0 ? 544 : 528;
    }

    /** Takes the length of the reader's last answer as the ATR length. */
    static void fetchData(long length) {
        bufferLength = (int) length;
    }
}
