package com.symevan.enums;

/**
 * What the reader reports about a card: contactless type, chip, insert, removal, swipe, key.
 */
public enum CardDetected {
    NFC_TYPEA, NFC_TYPEB, NFC_M1, ICCHIP, INSERTED, REMOVED, SWIPED, MAGERR, KEYENTER, KEYCANCEL
}
