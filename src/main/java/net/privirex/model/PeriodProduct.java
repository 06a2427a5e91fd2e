/*
 * Holds a product's productNo, name, summary and beans count, and makes it Parcelable for passing
 * between Android components. Its layout mirrors ExamProduct, except that the last field is an int
 * beans value instead of a double price.
 */
package net.privirex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PeriodProduct implements Parcelable {
	private String productNo;
	private String name;
	private String summary;
	private int beans;
	
	public PeriodProduct() {
		
	}
	
	/**
	 * Reads the three strings, then beans, in the same order writeToParcel writes them.
	 */
	public PeriodProduct(Parcel src) {
		productNo = src.readString();
		name = src.readString();
		summary = src.readString();
		beans = src.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public int getBeans() {
		return beans;
	}

	public String getName() {
		return name;
	}

	public String getProductNo() {
		return productNo;
	}

	public String getSummary() {
		return summary;
	}

	public void setBeans(int beans) {
		this.beans = beans;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(productNo);
		dest.writeString(name);
		dest.writeString(summary);
		dest.writeInt(beans);
	}

	/**
	 * Required by Parcelable to rebuild PeriodProduct and PeriodProduct[] values.
	 */
	public static final Parcelable.Creator<PeriodProduct> CREATOR = new Parcelable.Creator<PeriodProduct>() {
		public PeriodProduct createFromParcel(Parcel in) {
			return new PeriodProduct(in);
		}

		public PeriodProduct[] newArray(int size) {
			return new PeriodProduct[size];
		}
	};
}
