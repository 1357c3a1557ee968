/*
 * Public string fields for one set of settings: a URL, a dealer number, terminal ids and a
 * version.
 */
package co.evmetec.rksdk.settings;

public class CreditGuard {
    public String url;
    public String dealerNumber;
    public String terminal;
    public String terminal3DSecure;
    public String terminal3DSecureMid;
    public String terminalMagnetic;
    public String terminalPOSManualCC;
    public String version;
}
