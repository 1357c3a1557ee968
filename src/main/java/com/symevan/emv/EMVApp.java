/*
 * Mutable holder for one application's parameters, written only through setters; EMVConfigure
 * fills each instance field by field with literal values.
 */
package com.symevan.emv;

public class EMVApp {
	private String preName;
	private String aid;
	private byte transType;
	private byte selectMode;
	private byte tacDefaultFlag;
	private byte tacOnlineFlag;
	private byte randomSelectFlag;
	/**
	 * Plain int, unchecked by its setter; EMVConfigure sets 5 here and 28 for the maximum, and
	 * nothing here keeps the maximum above this value.
	 */
	private int targetPercentage;
	private int maxTargetPercentage;
	/**
	 * The three TAC fields keep hex text rather than bytes; EMVConfigure passes ten hex digits
	 * each, which decode to five bytes.
	 */
	private String tacDenial;
	private String tacOnline;
	private String tacDefault;
	/**
	 * Kept as a digit string, twelve characters in EMVConfigure, so no numeric parsing or range
	 * check happens here.
	 */
	private String floorLimit;
	private String defaultDdol;
	private String defaultTdol;
	private String kernelVersion;
    /**
     * None of the setters trims, validates or converts its argument; each stores the value as
     * given, null included.
     */
    public void setRandomSelectFlag(byte randomSelectFlag) {
        this.randomSelectFlag = randomSelectFlag;
    }
    public void setTargetPercentage(int targetPercentage) {
        this.targetPercentage = targetPercentage;
    }
    public void setAid(String aid) {
        this.aid = aid;
    }
    public void setTacOnlineFlag(byte tacOnlineFlag) {
        this.tacOnlineFlag = tacOnlineFlag;
    }
    public void setMaxTargetPercentage(int maxTargetPercentage) {
        this.maxTargetPercentage = maxTargetPercentage;
    }
    public void setFloorLimit(String floorLimit) {
        this.floorLimit = floorLimit;
    }
    public void setSelectMode(byte selectMode) {
        this.selectMode = selectMode;
    }
    public void setPreName(String preName) {
        this.preName = preName;
    }
    public void setTransType(byte transType) {
        this.transType = transType;
    }
    public void setDefaultDdol(String defaultDdol) {
        this.defaultDdol = defaultDdol;
    }
    public void setTacDefaultFlag(byte tacDefaultFlag) {
        this.tacDefaultFlag = tacDefaultFlag;
    }
    public void setTacDefault(String tacDefault) {
        this.tacDefault = tacDefault;
    }
    public void setTacDenial(String tacDenial) {
        this.tacDenial = tacDenial;
    }
    public void setTacOnline(String tacOnline) {
        this.tacOnline = tacOnline;
    }
    public void setDefaultTdol(String defaultTdol) {
        this.defaultTdol = defaultTdol;
    }
    public void setKernelVersion(String kernelVersion) {
        this.kernelVersion = kernelVersion;
    }
	
}
