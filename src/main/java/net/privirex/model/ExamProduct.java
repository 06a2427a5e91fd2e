/*
 * Holds a purchasable exam product's productNo, name, summary and price, and makes it Parcelable
 * so it can travel in an Intent or Bundle. writeToParcel and the Parcel constructor use the same
 * order: three strings, then price.
 */
package net.privirex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExamProduct implements Parcelable {
	private String productNo;
	private String name;
	private String summary;
	/**
	 * price is a double, and writeDouble and readDouble carry it bit for bit, so no rounding
	 * happens in transit.
	 */
	private double price;
	
	public ExamProduct() {
		
	}
	
	public ExamProduct(Parcel src) {
		productNo = src.readString();
		name = src.readString();
		summary = src.readString();
		price = src.readDouble();
	}
	
	/**
	 * Zero means no file descriptors are carried.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public String getName() {
		return name;
	}

	public double getPrice() {
		return price;
	}

	public String getProductNo() {
		return productNo;
	}

	public String getSummary() {
		return summary;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrice(double price) {
		this.price = price;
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
		dest.writeDouble(price);
	}

	public static final Parcelable.Creator<ExamProduct> CREATOR = new Parcelable.Creator<ExamProduct>() {
		public ExamProduct createFromParcel(Parcel in) {
			return new ExamProduct(in);
		}

		public ExamProduct[] newArray(int size) {
			return new ExamProduct[size];
		}
	};
}
