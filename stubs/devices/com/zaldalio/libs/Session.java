// Stand-in for the Zaldalio library's reader session (CCID commands over USB). No reader is attached
// to this host, so no command gets an answer.
package com.zaldalio.libs;

final class Session {
    enum CommandCode { IFD_SLOT_STATUS, IFD_POWER, IFD_SETPROTOCOL }

    static final class Request2 {
        final Power power = new Power();
        final Protocol protocol = new Protocol();

        static final class Power {
            long mode;
        }

        static final class Protocol {
            long type;
            long low;
            long high;
        }
    }

    static final class CardRequest {
        short low = -1;
        short high = -1;
        long timeout;
    }

    /** Sends one command to the reader; null when no reader answers. */
    ReaderMessage.Response2 send(CommandCode code, Request2 request, CardReader.Context2 context, byte[] data,
                                 long dataLength, long expectedLength) {
        return null;
    }
}
