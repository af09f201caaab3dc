package com.renrenex.android.chs.helper.com.jialin.chat;

/**
 * 
 * 操作监听接口
 */
public interface OnOperationListener {
	/**
	 * 
	 * 发送文字
	 * @param content
	 */
	void send(String content);
	/**
	 * 
	 * 选择表情
	 * @param posFace
	 */
	void selectedFace(String posFace);
	/**
	 * 
	 * 选择功能
	 * @param position
	 */
	void selectedFuncation(int position);
}
