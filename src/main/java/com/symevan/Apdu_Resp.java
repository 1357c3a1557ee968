/*
 * Holds one card response: the two status bytes, a separate 16-bit status word and the payload
 * bytes, each with a plain setter and getter.
 */
package com.symevan;

public class Apdu_Resp {

	private byte sw1;
	private byte sw2;
	private short statusWord;
	private byte[] data;
	
	
	
	public void setSw1(byte sw1) {
		this.sw1 = sw1;
	}

	/**
	 * The status word is kept apart from sw1 and sw2; nothing here combines the two bytes into it.
	 */
	public void setStatusWord(short statusWord) {
		this.statusWord = statusWord;
	}
	

	
	 /** 
	  * 设定 操作数据 的值 
	  */
	public void setData(byte[] data){
		 
	  this.data = data;
	}
	
	/** 
	  * 获取 操作数据 的值 
	  */

	 public byte[] getData(){
		 
		  return this.data;
		} 
	 
	  /** 
	  * 返回该应答报文的状态码 
	  */
	 public short getStatusWord(){
	    return statusWord;
	 }

	public void setSw2(byte sw2) {
		this.sw2 = sw2;
	}
	  /** 
	  * 获取 状态码sw1 
	  */
	  public byte getSw1(){
		return sw1; 
		  
	  }
	  
	  /** 
	  * 获取状态码sw2 
	  */
	  public byte getSw2(){
		return sw2; 
		  
	  }
	 
}
