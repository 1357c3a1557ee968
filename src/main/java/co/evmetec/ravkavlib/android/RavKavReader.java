/*
 * Entry point that checks for and reads a card through whichever reader object the caller holds,
 * choosing the reader class by overload on the argument's static type. Every call builds a fresh
 * reader, hands it the CalypsoAppInterface fetched once in the constructor, and delegates to its
 * isRavkav or readCard. Checking is offered for six reader types and reading for eight; the
 * Settings and PaxCardWrapper inputs can only be read.
 */
package co.evmetec.ravkavlib.android;

import android.nfc.Tag;
import android.os.RemoteException;

import co.evmetec.ravkavlib.CalypsoAppInterface;
import co.evmetec.ravkavlib.android.cardwrapper.PaxCardWrapper;
import co.evmetec.ravkavlib.android.cardwrapper.SunmiCardWrapper;
import co.evmetec.ravkavlib.android.cardwrapper.TopwiseCardWrapper;
import co.evmetec.ravkavlib.android.cardwrapper.UrovoCardWrapper;
import co.evmetec.ravkavlib.android.readers.AcsCardReader;
import co.evmetec.ravkavlib.android.readers.SCardReader;
import co.evmetec.ravkavlib.android.readers.PaxCardReader;
import co.evmetec.ravkavlib.android.readers.SymevanCardReader;
import co.evmetec.ravkavlib.android.readers.SunmiCardReader;
import co.evmetec.ravkavlib.android.readers.NfcCardReader;
import co.evmetec.ravkavlib.android.readers.TopwiseCardReader;
import co.evmetec.ravkavlib.android.readers.UrovoCardReader;
import co.evmetec.ravkavlib.core.CalypsoApp;
import co.evmetec.ravkavlib.core.RavKavReadException;

import com.acs.smartcard.Reader;
import com.zaldalio.libs.SCard;
import com.symevan.Settings;

public class RavKavReader {
    private static final String TAG = "RavKavReader";

    /**
     * Set in the constructor and passed to every reader this object creates, so all of them work
     * on the same card-app object.
     */
    private CalypsoAppInterface calypsoAppI;

    public RavKavReader() {
        calypsoAppI = CalypsoApp.getInstance();
    }

    //
    // Check if tag has RavKav app
    //

    public boolean isRavkav(Tag tag) {
        // No reader is kept between calls; a later readCard on the same input builds a new one.
        return new NfcCardReader(calypsoAppI, tag).isRavkav();
    }

    public boolean isRavkav(Reader tag) {
        return new AcsCardReader(calypsoAppI, tag).isRavkav();
    }

    public boolean isRavkav(SCard tag) {
        return new SCardReader(calypsoAppI, tag).isRavkav();
    }

    public boolean isRavkav(SunmiCardWrapper tag) {
        return new SunmiCardReader(calypsoAppI, tag).isRavkav();
    }

    /**
     * The wildcard accepts a wrapper with any type argument.
     */
    public boolean isRavkav(TopwiseCardWrapper<?> tag) {
        return new TopwiseCardReader(calypsoAppI, tag).isRavkav();
    }

    public boolean isRavkav(UrovoCardWrapper tag) {
        return new UrovoCardReader(calypsoAppI, tag).isRavkav();
    }

    //
    // Read tags
    //

    public void readCard(Settings tag) throws RavKavReadException {
        // readCard returns nothing; failures are reported by RavKavReadException.
        new SymevanCardReader(calypsoAppI, tag).readCard();
    }

    public void readCard(SCard tag) throws RavKavReadException {
        new SCardReader(calypsoAppI, tag).readCard();
    }

    /**
     * This overload alone can also propagate RemoteException from the reader.
     */
    public void readCard(Reader tag) throws RavKavReadException, RemoteException {
        new AcsCardReader(calypsoAppI, tag).readCard();
    }

    public void readCard(Tag tag) throws RavKavReadException {
        new NfcCardReader(calypsoAppI, tag).readCard();
    }

    public void readCard(SunmiCardWrapper tag) throws RavKavReadException {
        new SunmiCardReader(calypsoAppI, tag).readCard();
    }

    public void readCard(PaxCardWrapper<?> tag) throws RavKavReadException {
        new PaxCardReader(calypsoAppI, tag).readCard();
    }

    public void readCard(TopwiseCardWrapper<?> tag) throws RavKavReadException {
        new TopwiseCardReader(calypsoAppI, tag).readCard();
    }

    public void readCard(UrovoCardWrapper tag) throws RavKavReadException {
        new UrovoCardReader(calypsoAppI, tag).readCard();
    }

}
