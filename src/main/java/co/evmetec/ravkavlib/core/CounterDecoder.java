/*
 * Decodes a counter record into a RavKavCounter holding nine unsigned 24-bit values taken, in
 * record order, from consecutive 3-byte groups.
 */
package co.evmetec.ravkavlib.core;

import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavCounter;
import co.evmetec.ravkavlib.core.rav_kav_objects.RavKavObject;

import java.nio.ByteBuffer;

public class CounterDecoder extends AbstractApduCommand {

    @Override
    public String getStatus() {
        return "CC1D";
    }

    @Override
    public int reset() {
        return 1;
    }


    public RavKavObject decodeCounters(int i, byte[] recordData) throws CardException {
        final RavKavCounter counter = new RavKavCounter(i);

        try {
            counter.clearCounters();

            // The nine counters span bytes 0-26, so a shorter record raises an index error that is
            // rethrown as CardException.
            final int counterBytesNumber = 9;

            int j = 0;
            while (j < counterBytesNumber) {
                // each counter is a 3-byte big-endian value
                byte[] counterAsString = {
                        0x0,
                        recordData[0 + j * 3],
                        recordData[1 + j * 3],
                        recordData[2 + j * 3]
                };
                // The leading zero byte makes the 4-byte big-endian read unsigned; for example,
                // bytes 01 02 03 give 66051.
                int counterFieldAsByte = ByteBuffer.wrap(counterAsString).getInt();

                counter.addCounter(counterFieldAsByte);

                ++j;
            }
        }
        catch (RuntimeException e) {
            throw new CardException(e);
        }

        return counter;
    }

}
