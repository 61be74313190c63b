/*
 * Represents one comment on an activity: its text, time, author nickname, reply and replied-to
 * names, user id and head image, in public fields. It is Parcelable, so writeToParcel and the
 * Parcel constructor must keep the same field order and types, and CREATOR rebuilds instances from
 * a Parcel.
 */
package com.obvera.charity.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentBean implements Parcelable {
    /**
     * 评论内容.
     */
    public String fdContent;
    public String id;
    public String fdActiveId;
    /**
     * 评论时间。
     */
    public long fdTime;
    /**
     * 评论人昵称。
     */
    public String fdNickName;
    /**
     * 回复人昵称。
     */
    public String fdReplyNickName;
    /**
     * 被回复人。
     */
    public String fdCommentedUser;
    /**
     * 用户id.
     */
    public String fdUserId;
    public int rowState;
    /**
     * 用户头像.
     */
    public String fdHeadImage;
    /**
     * Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fdContent);
        dest.writeString(this.id);
        dest.writeString(this.fdActiveId);
        // fdTime is a long on both sides; the writeLong here must stay paired with readLong in the
        // constructor.
        dest.writeLong(this.fdTime);
        dest.writeString(this.fdNickName);
        dest.writeString(this.fdReplyNickName);
        dest.writeString(this.fdCommentedUser);
        dest.writeString(this.fdUserId);
        dest.writeInt(this.rowState);
        dest.writeString(this.fdHeadImage);
    }
    public CommentBean() {
    }

    /**
     * Reads the ten values in the order they were written; adding or moving a field means changing
     * both methods the same way.
     */
    protected CommentBean(Parcel in) {
        this.fdContent = in.readString();
        this.id = in.readString();
        this.fdActiveId = in.readString();
        this.fdTime = in.readLong();
        this.fdNickName = in.readString();
        this.fdReplyNickName = in.readString();
        this.fdCommentedUser = in.readString();
        this.fdUserId = in.readString();
        this.rowState = in.readInt();
        this.fdHeadImage = in.readString();
    }

    public static final Parcelable.Creator<CommentBean> CREATOR = new Parcelable.Creator<CommentBean>() {
        @Override
        public CommentBean createFromParcel(Parcel source) {
            return new CommentBean(source);
        }

        @Override
        public CommentBean[] newArray(int size) {
            return new CommentBean[size];
        }
    };
}
