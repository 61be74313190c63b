/*
 * Holds one group-related record as public fields and lets Android pass it between components
 * through a Parcel. writeToParcel flattens the fields in a fixed sequence. The Parcel constructor,
 * reached through CREATOR, reads them back in that same sequence. Parcel values carry no names, so
 * the two lists must be kept in step. toString lists every field for logging.
 */
package com.obvera.charity.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupEliteBean implements Parcelable {

	public int rowState;
	public String fdHeadImage;
	public String fdStatus;
	public String fdImage;
	public long fdCreateTime;
	public String fdNickName;
	public String fdContextId;
	public String fdType;
	public String fdSubjectName;
	public String fdGroupId;
	public String fdUserId;
	public int fdCount;
	public String fdContext;
	public String id;

	public GroupEliteBean() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes fdHeadImage before rowState, not in declaration order. A new field must be appended
	 * here and read at the same position in the Parcel constructor. Otherwise every later value
	 * shifts, e.g. a String would be read where an int was written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.fdHeadImage);
		dest.writeInt(this.rowState);
		dest.writeString(this.fdStatus);
		dest.writeString(this.fdImage);
		dest.writeLong(this.fdCreateTime);
		dest.writeString(this.fdNickName);
		dest.writeString(this.fdContextId);
		dest.writeString(this.fdType);
		dest.writeString(this.fdSubjectName);
		dest.writeString(this.fdGroupId);
		dest.writeString(this.fdUserId);
		dest.writeInt(this.fdCount);
		dest.writeString(this.fdContext);
		dest.writeString(this.id);
	}

	/**
	 * Rebuilds an instance for CREATOR by reading the fourteen values in exactly the order
	 * writeToParcel wrote them.
	 */
	protected GroupEliteBean(Parcel in) {
		this.fdHeadImage = in.readString();
		this.rowState = in.readInt();
		this.fdStatus = in.readString();
		this.fdImage = in.readString();
		this.fdCreateTime = in.readLong();
		this.fdNickName = in.readString();
		this.fdContextId = in.readString();
		this.fdType = in.readString();
		this.fdSubjectName = in.readString();
		this.fdGroupId = in.readString();
		this.fdUserId = in.readString();
		this.fdCount = in.readInt();
		this.fdContext = in.readString();
		this.id = in.readString();
	}

	@Override
	public String toString() {
		return "GroupEliteBean [rowState=" + rowState + ", fdHeadImage="
				+ fdHeadImage + ", fdStatus=" + fdStatus + ", fdImage="
				+ fdImage + ", fdCreateTime=" + fdCreateTime + ", fdNickName="
				+ fdNickName + ", fdContextId=" + fdContextId + ", fdType="
				+ fdType + ", fdSubjectName=" + fdSubjectName + ", fdGroupId="
				+ fdGroupId + ", fdUserId=" + fdUserId + ", fdCount="
				+ fdCount + ", fdContext=" + fdContext + ", id=" + id + "]";
	}

	public static final Parcelable.Creator<GroupEliteBean> CREATOR = new Parcelable.Creator<GroupEliteBean>() {
		@Override
		public GroupEliteBean createFromParcel(Parcel source) {
			return new GroupEliteBean(source);
		}

		@Override
		public GroupEliteBean[] newArray(int size) {
			return new GroupEliteBean[size];
		}
	};
}
