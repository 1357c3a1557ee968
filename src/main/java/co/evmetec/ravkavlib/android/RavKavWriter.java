/*
 * Entry point for writing to a card through a web service: each writeUsingWebService overload
 * picks a writer class by the static type of the card object, builds it fresh with the
 * CalypsoAppInterface fetched in the constructor, the caller's uuid and Handler, runs it and
 * returns its int result unchanged. There are eight write overloads, and testAuth is available
 * only for the SunmiCardWrapper type.
 */
package co.evmetec.ravkavlib.android;

import android.nfc.Tag;
import android.os.Handler;

import co.evmetec.ravkavlib.CalypsoAppInterface;
import co.evmetec.ravkavlib.android.cardwrapper.PaxCardWrapper;
import co.evmetec.ravkavlib.android.cardwrapper.SunmiCardWrapper;
import co.evmetec.ravkavlib.android.cardwrapper.TopwiseCardWrapper;
import co.evmetec.ravkavlib.android.cardwrapper.UrovoCardWrapper;
import co.evmetec.ravkavlib.android.writers.AcsCardWriter;
import co.evmetec.ravkavlib.android.writers.SCardWriter;
import co.evmetec.ravkavlib.android.writers.PaxCardWriter;
import co.evmetec.ravkavlib.android.writers.SymevanCardWriter;
import co.evmetec.ravkavlib.android.writers.SunmiCardWriter;
import co.evmetec.ravkavlib.android.writers.NfcCardWriter;
import co.evmetec.ravkavlib.android.writers.TopwiseCardWriter;
import co.evmetec.ravkavlib.android.writers.UrovoCardWriter;
import co.evmetec.ravkavlib.core.CalypsoApp;
import co.evmetec.ravkavlib.core.RavKavCard;
import co.evmetec.ravkavlib.core.RavKavSelectApplicationException;

import com.acs.smartcard.Reader;
import com.zaldalio.libs.SCard;
import com.symevan.Settings;

public class RavKavWriter extends RavKavCard {
    private static final String TAG = "RavKavWriter";

    /**
     * Fetched once in the constructor and shared by every writer this object creates.
     */
    private CalypsoAppInterface calypsoAppI;

    public RavKavWriter() {
        calypsoAppI = CalypsoApp.getInstance();
    }

    /**
     * Unlike the write overloads, this declares no checked exception; the uuid is passed as
     * webServiceUuid in the same position.
     */
    public int testAuth(Handler handler, String webServiceUuid, SunmiCardWrapper sunmiCard) {
        return new SunmiCardWriter(calypsoAppI, sunmiCard, webServiceUuid, handler).testAuth();
    }

    /**
     * The Handler is passed straight to the writer; this class does not use it itself.
     */
    public int writeUsingWebService(Handler handler, String uuid, Tag tag) throws RavKavSelectApplicationException {
        // RavKavSelectApplicationException from the writer propagates to the caller; the int
        // result is returned as the writer produced it.
        return new NfcCardWriter(calypsoAppI, tag, uuid, handler).writeUsingWebService();
    }

    public int writeUsingWebService(Handler handler, String uuid, Reader tag) throws RavKavSelectApplicationException {
        return new AcsCardWriter(calypsoAppI, tag, uuid, handler).writeUsingWebService();
    }

    public int writeUsingWebService(Handler handler, String uuid, SCard tag) throws RavKavSelectApplicationException {
        return new SCardWriter(calypsoAppI, tag, uuid, handler).writeUsingWebService();
    }

    /**
     * Only this overload and readCard in RavKavReader accept Settings; no isRavkav check exists
     * for it.
     */
    public int writeUsingWebService(Handler handler, String uuid, Settings tag) throws RavKavSelectApplicationException {
        return new SymevanCardWriter(calypsoAppI, tag, uuid, handler).writeUsingWebService();
    }

    public int writeUsingWebService(Handler handler, String uuid, SunmiCardWrapper tag) throws RavKavSelectApplicationException {
        return new SunmiCardWriter(calypsoAppI, tag, uuid, handler).writeUsingWebService();
    }

    /**
     * The wildcard lets a wrapper with any type argument through.
     */
    public int writeUsingWebService(Handler handler, String uuid, PaxCardWrapper<?> tag) throws RavKavSelectApplicationException {
        return new PaxCardWriter(calypsoAppI, tag, uuid, handler).writeUsingWebService();
    }

    public int writeUsingWebService(Handler handler, String uuid, TopwiseCardWrapper<?> tag) throws RavKavSelectApplicationException {
        return new TopwiseCardWriter(calypsoAppI, tag, uuid, handler).writeUsingWebService();
    }

    public int writeUsingWebService(Handler handler, String uuid, UrovoCardWrapper tag) throws RavKavSelectApplicationException {
        return new UrovoCardWriter(calypsoAppI, tag, uuid, handler).writeUsingWebService();
    }

}
