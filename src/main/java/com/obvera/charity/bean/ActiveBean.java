/*
 * Carries one activity post, with its group, author, times, praise and comment counts and attached
 * images, in public fields, and moves it between Android components as a Parcelable. A Parcel is
 * read back by position, so writeToParcel and the Parcel constructor must handle the same fields
 * in the same order with the same types. CREATOR is what Android uses to rebuild an instance from
 * a Parcel.
 */
package com.obvera.charity.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActiveBean implements Parcelable {

	public String fdAddress;
	public String fdGroupName;
	public int praiseCount;
	public long fdStartTime;
	public String fdCreator;
	public long fdCreateDate;
	public String fdNickName;
	public int commentCount;
	public String fdGroupId;
	public int rowState;
	public long fdEndTime;
	public String id;
	public String fdContext;
	public String fdSubjectName;
	public boolean praise;
	/**
	 * Written with writeList, so each ActiveImage goes into the Parcel as a Serializable value.
	 */
	public List<ActiveImage> activeImage;
	public String fdHeadImage;
	public String fdGroupHead;

	/**
	 * Serializable rather than Parcelable, which lets the outer bean's writeList and readList
	 * carry it.
	 */
	public static class ActiveImage implements Serializable {
		public String fdActiveId;
		public String fdImageUrl;
		public String id;
		public int rowState;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.fdAddress);
		dest.writeString(this.fdGroupName);
		dest.writeInt(this.praiseCount);
		dest.writeLong(this.fdStartTime);
		dest.writeString(this.fdCreator);
		dest.writeLong(this.fdCreateDate);
		dest.writeString(this.fdNickName);
		dest.writeInt(this.commentCount);
		dest.writeString(this.fdGroupId);
		dest.writeInt(this.rowState);
		dest.writeLong(this.fdEndTime);
		dest.writeString(this.id);
		dest.writeString(this.fdContext);
		dest.writeString(this.fdSubjectName);
		// The boolean travels as one byte, 1 or 0, and any nonzero byte reads back as true.
		dest.writeByte(this.praise ? (byte) 1 : (byte) 0);
		dest.writeList(this.activeImage);
		dest.writeString(this.fdHeadImage);
		dest.writeString(this.fdGroupHead);
	}

	public ActiveBean() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel wrote them; one mismatch shifts every
	 * later value.
	 */
	protected ActiveBean(Parcel in) {
		this.fdAddress = in.readString();
		this.fdGroupName = in.readString();
		this.praiseCount = in.readInt();
		this.fdStartTime = in.readLong();
		this.fdCreator = in.readString();
		this.fdCreateDate = in.readLong();
		this.fdNickName = in.readString();
		this.commentCount = in.readInt();
		this.fdGroupId = in.readString();
		this.rowState = in.readInt();
		this.fdEndTime = in.readLong();
		this.id = in.readString();
		this.fdContext = in.readString();
		this.fdSubjectName = in.readString();
		this.praise = in.readByte() != 0;
		// A fresh list is made before readList fills it, so activeImage is a list after
		// unparceling, empty when no images were written.
		this.activeImage = new ArrayList<ActiveImage>();
		in.readList(this.activeImage, ActiveImage.class.getClassLoader());
		this.fdHeadImage = in.readString();
		this.fdGroupHead = in.readString();
	}

	public static final Parcelable.Creator<ActiveBean> CREATOR = new Parcelable.Creator<ActiveBean>() {
		@Override
		public ActiveBean createFromParcel(Parcel source) {
			return new ActiveBean(source);
		}

		@Override
		public ActiveBean[] newArray(int size) {
			return new ActiveBean[size];
		}
	};

	@Override
	public String toString() {
		return "ActiveBean [fdAddress=" + fdAddress + ", fdGroupName=" + fdGroupName + ", praiseCount=" + praiseCount
				+ ", fdStartTime=" + fdStartTime + ", fdCreator=" + fdCreator + ", fdCreateDate=" + fdCreateDate
				+ ", fdNickName=" + fdNickName + ", commentCount=" + commentCount + ", fdGroupId=" + fdGroupId
				+ ", rowState=" + rowState + ", fdEndTime=" + fdEndTime + ", id=" + id + ", fdContext=" + fdContext
				+ ", fdSubjectName=" + fdSubjectName + ", praise=" + praise + ", activeImage=" + activeImage
				+ ", fdHeadImage=" + fdHeadImage + ", fdGroupHead=" + fdGroupHead + "]";
	}
}
