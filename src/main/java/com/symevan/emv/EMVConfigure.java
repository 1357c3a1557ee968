/*
 * Builds a configuration with fixed defaults and fills two lists, with two application entries and
 * four public key entries. The constructor runs in a set order: scalar fields first, then new
 * empty lists, then initApps and initCapks, which append to those lists. Each instance gets
 * identical literal values and its own fresh lists, so instances share no entries. There are no
 * getters or setters, so the shown code reads none of these values back.
 */
package com.symevan.emv;

import java.util.ArrayList;
import java.util.List;

public class EMVConfigure {
	private byte mode;
	private boolean debugEnabled;
	private String country;
	private String bankCode;
	private String merchantId;
	private String terminalId;
	private byte terminalType;
	private String terminalCapabilities;
	private String additionalCapabilities;
	private byte posEntryMode;
	private String currencyCode;
	private String countryCode;
	private byte adviceFlag;
	private String serialNumber;
	/**
	 * Both counters start at zero and nothing in this class changes them.
	 */
	private int transactionCounter;
	private int retryCount;
	private List<EMVApp> apps;
	private List<EMVCapk> capks;
	public EMVConfigure() {
		this.mode = 0;
		this.debugEnabled = false;
		this.country = "China";
		this.bankCode = "0001";
		this.merchantId = "123456789012345";
		this.terminalId = "12345678";
		this.terminalType = 0x22;
		this.terminalCapabilities = "E0F8C8";
		this.additionalCapabilities = "F00000A001";
		this.posEntryMode = 0x02;
		this.currencyCode = "0156";
		this.countryCode = "0156";
		this.adviceFlag = 0;
		this.serialNumber = "88888888";
		this.transactionCounter = 0;
		this.retryCount = 0;
		// The lists must be created before initApps and initCapks run; calling those first would
		// make their add calls throw NullPointerException.
		this.apps = new ArrayList<EMVApp>();
		this.capks = new ArrayList<EMVCapk>();
		initApps();
		initCapks();
	}
	/**
	 * Adds two entries that differ only in AID; every other parameter, including the TACs, floor
	 * limit, DDOL and kernel version, is the same literal.
	 */
	private void initApps() {
		EMVApp app1 = new EMVApp();
		app1.setPreName("");
		app1.setAid("A0000003330101");
		// EMVConstants.defaultFlag is zero, but it is a non-final static, so a change made to it
		// before construction changes this value too.
		app1.setTransType(EMVConstants.defaultFlag);
		app1.setSelectMode((byte)0x00);
		app1.setTacDefaultFlag((byte)0x0E);
		app1.setTacOnlineFlag((byte)0x20);
		app1.setRandomSelectFlag((byte)1);
		app1.setTargetPercentage(5);
		app1.setMaxTargetPercentage(28);
		app1.setTacDenial("0010000000");
		app1.setTacOnline("FC78FCF8F0");
		app1.setTacDefault("FC78FCF8F0");
		app1.setFloorLimit("000000123456");
		app1.setDefaultDdol("039F3704");
		app1.setDefaultTdol("");
		app1.setKernelVersion("0020");
		apps.add(app1);
		
		EMVApp app2 = new EMVApp();
		app2.setPreName("");
		app2.setAid("A0000003330102");
		app2.setTransType(EMVConstants.defaultFlag);
		app2.setSelectMode((byte)0x00);
		app2.setTacDefaultFlag((byte)0x0E);
		app2.setTacOnlineFlag((byte)0x20);
		app2.setRandomSelectFlag((byte)1);
		app2.setTargetPercentage(5);
		app2.setMaxTargetPercentage(28);
		app2.setTacDenial("0010000000");
		app2.setTacOnline("FC78FCF8F0");
		app2.setTacDefault("FC78FCF8F0");
		app2.setFloorLimit("000000123456");
		app2.setDefaultDdol("039F3704");
		app2.setDefaultTdol("");
		app2.setKernelVersion("0020");
		apps.add(app2);

	}
	
	/**
	 * Adds four keys under the same rid with indexes 1 to 4, all with exponent 000003; the modulus
	 * strings are not all the same length.
	 */
	private void initCapks() {
		EMVCapk capk1 = new EMVCapk();
		capk1.setRid("A000000333");
		capk1.setKeyIndex((byte)0x01);
		// Modulus, expiry and checksum are stored as given; nothing here checks the checksum
		// against the key or the expiry against a clock.
		capk1.setModulus("BBE9066D2517511D239C7BFA77884144AE20C7372F515147E8CE6537C54C0A6A4D45F8CA4D290870CDA59F1344EF71D17D3F35D92F3F06778D0D511EC2A7DC4FFEADF4FB1253CE37A7B2B5A3741227BEF72524DA7A2B7B1CB426BEE27BC513B0CB11AB99BC1BC61DF5AC6CC4D831D0848788CD74F6D543AD37C5A2B4C5D5A93B");
		capk1.setExponent("000003");
		capk1.setExpiryDate("091231");
		capk1.setChecksum("E881E390675D44C2DD81234DCE29C3F5AB2297A0");
		capks.add(capk1);
		
		EMVCapk capk2 = new EMVCapk();
		capk2.setRid("A000000333");
		capk2.setKeyIndex((byte)0x02);
		capk2.setModulus("A3767ABD1B6AA69D7F3FBF28C092DE9ED1E658BA5F0909AF7A1CCD907373B7210FDEB16287BA8E78E1529F443976FD27F991EC67D95E5F4E96B127CAB2396A94D6E45CDA44CA4C4867570D6B07542F8D4BF9FF97975DB9891515E66F525D2B3CBEB6D662BFB6C3F338E93B02142BFC44173A3764C56AADD202075B26DC2F9F7D7AE74BD7D00FD05EE430032663D27A57");
		capk2.setExponent("000003");
		capk2.setExpiryDate("141231");
		capk2.setChecksum("03BB335A8549A03B87AB089D006F60852E4B8060");
		capks.add(capk2);
		
		EMVCapk capk3 = new EMVCapk();
		capk3.setRid("A000000333");
		capk3.setKeyIndex((byte)0x03);
		capk3.setModulus("B0627DEE87864F9C18C13B9A1F025448BF13C58380C91F4CEBA9F9BCB214FF8414E9B59D6ABA10F941C7331768F47B2127907D857FA39AAF8CE02045DD01619D689EE731C551159BE7EB2D51A372FF56B556E5CB2FDE36E23073A44CA215D6C26CA68847B388E39520E0026E62294B557D6470440CA0AEFC9438C923AEC9B2098D6D3A1AF5E8B1DE36F4B53040109D89B77CAFAF70C26C601ABDF59EEC0FDC8A99089140CD2E817E335175B03B7AA33D");
		capk3.setExponent("000003");
		capk3.setExpiryDate("171231");
		capk3.setChecksum("87F0CD7C0E86F38F89A66F8C47071A8B88586F26");
		capks.add(capk3);
		
		EMVCapk capk4 = new EMVCapk();
		capk4.setRid("A000000333");
		capk4.setKeyIndex((byte)0x04);
		capk4.setModulus("BC853E6B5365E89E7EE9317C94B02D0ABB0DBD91C05A224A2554AA29ED9FCB9D86EB9CCBB322A57811F86188AAC7351C72BD9EF196C5A01ACEF7A4EB0D2AD63D9E6AC2E7836547CB1595C68BCBAFD0F6728760F3A7CA7B97301B7E0220184EFC4F653008D93CE098C0D93B45201096D1ADFF4CF1F9FC02AF759DA27CD6DFD6D789B099F16F378B6100334E63F3D35F3251A5EC78693731F5233519CDB380F5AB8C0F02728E91D469ABD0EAE0D93B1CC66CE127B29C7D77441A49D09FCA5D6D9762FC74C31BB506C8BAE3C79AD6C2578775B95956B5370D1D0519E37906B384736233251E8F09AD79DFBE2C6ABFADAC8E4D8624318C27DAF1");
		capk4.setExponent("000003");
		capk4.setExpiryDate("171231");
		capk4.setChecksum("F527081CF371DD7E1FD4FA414A665036E0F5E6E5");
		capks.add(capk4);
	}
}
