/*
 * Holds the decoded environment and holder fields of a card as public mutable fields, with the id
 * passed up to RavKavObject, and renders them as one line of text through toString.
 */
package co.evmetec.ravkavlib.core.rav_kav_objects;

public class RavKavEnvironment extends RavKavObject {
	/**
	 * Not printed by toString, unlike the other fields; HolderBirthDate is the birth date that
	 * toString formats.
	 */
	public long 		HolderBirthDateBCD;
	public long 		HolderCompanyId;
	public int			HolderNumber;
	public long 		EnvApplicationNo;
	public short 		EnvApplicationVersionNumber;
	public int 			HolderCompany;
	public short 		EnvIssuerId;
	public int 			EnvCountryId;
	public long 		EnvIssuingDate;
	public long			EnvEndDate;
	public short 		EnvPayMethod;
	public long			HolderBirthDate;
	public long 		HolderProf1Date;
	public long 		HolderProf2Date;
	public short 		HolderProf1Code;
	public short 		HolderProf2Code;
	public short 		HolderLanguage;
	public short 		HolderRFU;
	
	public RavKavEnvironment(int id) {
		super(id);
	}
	
	@Override
	public String toString() {
		// Each long date field is boxed into a Long for getDtString, so it is never null and never
		// prints empty; it is read as epoch milliseconds in UTC, so a value of 0 prints as "
		// 1.1.1970".
		return "RavKavEnvironment [" +
			"HolderCompanyId=" + this.HolderCompanyId +
			", HolderNumber=" + this.HolderNumber +
			", HolderBirthDate=" + this.getDtString(HolderBirthDate) +
			", EnvApplicationNo=" + this.EnvApplicationNo +
			", HolderCompany=" + this.HolderCompany +
			", EnvCountryId=" + this.EnvCountryId  +
			", EnvIssuingDate=" + this.getDtString(EnvIssuingDate) +
			", EnvEndDate=" + this.getDtString(EnvEndDate) +
			", HolderProf1Date=" + this.getDtString(HolderProf1Date) +
			", HolderProf2Date=" + this.getDtString(HolderProf2Date) +
			", EnvPayMethod=" + this.EnvPayMethod +
			", EnvApplicationVersionNumber=" + this.EnvApplicationVersionNumber +
			", EnvIssuerId=" + this.EnvIssuerId +
			", HolderProf1Code=" + this.HolderProf1Code +
			", HolderProf2Code=" + this.HolderProf2Code +
			", HolderLanguage=" + this.HolderLanguage +
			", HolderRFU=" + this.HolderRFU +
		"]";
	}
}
