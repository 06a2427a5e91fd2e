package net.privirex.model;

/**
 * Holds a product number, a serial number and a check value as three String fields with plain
 * accessors; nothing here validates them or relates them to one another.
 */
public class SerialNumber {

	private String productNo;	//产品编号
	private String number;	//序列号
	private String checknum;	//验证码
	
	public String getChecknum() {
		return checknum;
	}
	
	public String getNumber() {
		return number;
	}
	
	public String getProductNo() {
		return productNo;
	}
	
	public void setChecknum(String checknum) {
		this.checknum = checknum;
	}
	
	public void setNumber(String number) {
		this.number = number;
	}
	
	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}
}
