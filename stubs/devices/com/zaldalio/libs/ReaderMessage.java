// Stand-in for the Zaldalio library's reader message: a reader's answer to one command.
package com.zaldalio.libs;

final class ReaderMessage {
    static final class Response2 {
        long result;
        long length;
        byte[] data;
    }
}
