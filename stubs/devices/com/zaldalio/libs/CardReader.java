// Stand-in for the Zaldalio library's reader driver state (com.zaldalio.libs.CardReader): the reader
// and card context that SlotHelper fills and reads. No reader is attached to this host.
package com.zaldalio.libs;

final class CardReader {

    static final class Context2 {
        long flags;
        long stage;
        final Reader reader = new Reader();
        final Port port = new Port();
        final Buffer txBuffer = new Buffer();
        final Buffer rxBuffer = new Buffer();
        final Card card = new Card();
        final SlotStatus slotStatus = new SlotStatus();
        final Channel channel = new Channel();
    }

    static final class Reader {
        long baud;
        int protocol;
        long flagsA;
        long flagsB;
        long flagsC;
        long mask;
        final Table levels = new Table();
        final Table table = new Table();
    }

    static final class Table {
        long[] values;
        char count;
    }

    static final class Port {
        final State state = new State();

        static final class State {
            int flag;
        }
    }

    static final class Buffer {
        long size;
    }

    static final class Card {
        final CardBuffer buffer = new CardBuffer();
        final CardFlags flags = new CardFlags();
        final CardPort port = new CardPort();
        short currentHigh;
        short currentLow;
    }

    static final class CardBuffer {
        byte[] data;
        char length;
    }

    static final class CardFlags {
        long active;
        long supported;
    }

    static final class CardPort {
        int kind;
        short low;
        short high;
    }

    static final class SlotStatus {
        long cardState;
    }

    static final class Channel {
        final Response response = new Response();
    }

    static final class Response {
        long length;
        byte[] bytes = new byte[0];
    }

    /** Hands the settings to the reader; with none attached there is nothing to send. */
    static void applySettings(Context2 context) {
    }

    void preparePower(Context2 context) {
    }

    /** Reads the card's answer to reset; without one there is no card (-982, no answer). */
    static long updateCardState(Context2 context) {
        return context.card.buffer.length > 0 ? 0L : -982L;
    }
}
