/*
 * Holds one comment or reply as parsed from the comment list responses, with its author, target,
 * image and text.
 */
package com.obvera.charity.bean;

/**
 * 评论/回复我的（comment/selectAllComment.ajax, selectAllReply.ajax）
 */
public class CommentInfo {
	// "H" 公益, "P" 商品
	private String type;
	private String targetId;
	private String fdHeadImage;
	private String image;
	private String fdNickName;
	// 毫秒
	private String createTime;
	private String replyNickName;
	private String content;

	public String getType() {
		return type;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getFdHeadImage() {
		return fdHeadImage;
	}

	public String getImage() {
		return image;
	}

	public String getFdNickName() {
		return fdNickName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getReplyNickName() {
		return replyNickName;
	}

	public String getContent() {
		return content;
	}
}
