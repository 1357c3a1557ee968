package com.pax.dal;

import com.pax.dal.entity.EPiccType;

/**
 * Stand-in for the Pax terminal SDK (NeptuneLite DAL): the terminal's devices. The contactless
 * reader presents the card image named by the system property pax.card, the contact reader the one
 * named by pax.icc (StandInCard), the magnetic reader the tracks in the file named by pax.mag, and
 * the printer writes PNG files into the folder named by pax.prints.
 */
public class IDAL {
    private final IIcc icc = new IIcc();
    private final IPicc picc = new IPicc();
    private final IMag mag = new IMag();
    private final IPrinter printer = new IPrinter();

    public IIcc getIcc() {
        return icc;
    }

    public IPicc getPicc(EPiccType type) {
        return picc;
    }

    public IMag getMag() {
        return mag;
    }

    public IPrinter getPrinter() {
        return printer;
    }
}
