/*
 * Holds one chat message for display: its kind, send state, sender, content, time and audio
 * length. Only state can change after construction.
 */
package com.renrenex.android.chs.helper.com.jialin.chat;

import java.util.Date;

/**
 * 一条聊天消息: type 0 文字, 1 图片, 2 语音; state 0 发送中, 1 已发送. The receiver's name and
 * avatar are taken but not kept: nothing reads them.
 */
public class Message {
	private int type;
	/**
	 * Boxed, so getState returns an Integer. Compare it with equals or by unboxing, not with ==,
	 * against other Integers.
	 */
	private Integer state;
	private String fromUserName;
	private String fromUserAvatar;
	private String content;
	private int userID;
	/**
	 * Stored as given and only read back.
	 */
	private boolean isSend;
	private Boolean sendSucces;
	private Date time;
	/**
	 * Voice length, kept exactly as passed in. No unit conversion is done here.
	 */
	private int audio_duration;

	public Message(int type, int state, String fromUserName, String fromUserAvatar, String toUserName,
			String toUserAvatar, String content, int userID, boolean isSend, boolean sendSucces, Date time,
			int audio_duration) {
		this.type = type;
		this.state = state;
		this.fromUserName = fromUserName;
		this.fromUserAvatar = fromUserAvatar;
		this.content = content;
		this.userID = userID;
		this.isSend = isSend;
		this.sendSucces = sendSucces;
		this.time = time;
		this.audio_duration = audio_duration;
	}

	public int getType() {
		return type;
	}

	public Integer getState() {
		return state;
	}

	/**
	 * The only mutator. It is used to move a message from 0 to 1 once sending finishes.
	 */
	public void setState(int state) {
		this.state = state;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public String getFromUserAvatar() {
		return fromUserAvatar;
	}

	public String getContent() {
		return content;
	}

	public int getUserID() {
		return userID;
	}

	public boolean getIsSend() {
		return isSend;
	}

	public Boolean getSendSucces() {
		return sendSucces;
	}

	public Date getTime() {
		return time;
	}

	public int getAudio_duration() {
		return audio_duration;
	}
}
