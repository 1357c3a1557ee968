package com.pax.dal;

import com.pax.dal.entity.EDetectMode;
import com.pax.dal.entity.PiccCardInfo;
import com.pax.dal.exceptions.PiccDevException;

/**
 * Stand-in for the Pax terminal SDK (NeptuneLite DAL): the contactless reader. A card is present
 * while the system property pax.card names a card image (StandInCard).
 */
public class IPicc {
    public void open() throws PiccDevException {
    }

    public void close() throws PiccDevException {
    }

    /**
     * Null when no card is on the reader.
     */
    public PiccCardInfo detect(EDetectMode mode) throws PiccDevException {
        return StandInCard.presented("pax.card") == null ? null : new PiccCardInfo();
    }

    public byte[] isoCommand(byte cid, byte[] apdu) throws PiccDevException {
        StandInCard card = StandInCard.presented("pax.card");
        if (card == null) {
            throw new PiccDevException("no card on the contactless reader");
        }
        return card.answer(apdu);
    }
}
