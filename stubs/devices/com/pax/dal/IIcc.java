package com.pax.dal;

import com.pax.dal.exceptions.IccDevException;

/**
 * Stand-in for the Pax terminal SDK (NeptuneLite DAL): the contact (chip) reader. A card is
 * inserted while the system property pax.icc names a card image (StandInCard).
 */
public class IIcc {
    public void init(byte slot) throws IccDevException {
    }

    public void close(byte slot) throws IccDevException {
    }

    public boolean detect(byte slot) throws IccDevException {
        return StandInCard.presented("pax.icc") != null;
    }

    public void autoResp(byte slot, boolean enable) throws IccDevException {
    }

    public byte[] isoCommand(byte slot, byte[] apdu) throws IccDevException {
        StandInCard card = StandInCard.presented("pax.icc");
        if (card == null) {
            throw new IccDevException("no card in the contact reader");
        }
        return card.answer(apdu);
    }
}
