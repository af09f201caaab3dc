/*
 * Stores chat messages, raw original messages and the signed-in user in a local database through
 * ActiveAndroid models. Message methods filter on message_type, the user or circle ids and
 * read_flag. The user methods also copy the user's id, token and notification settings into the
 * HSGlobal singleton, so other code can read them without a query. getUser is the point where
 * HSGlobal is filled from a stored row.
 */
package com.renrenex.android.chs.service;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.renrenex.android.chs.model.MessageModel;
import com.renrenex.android.chs.model.db.MessageDBModel;
import com.renrenex.android.chs.model.db.OriginalMessageDBModel;
import com.renrenex.android.chs.model.db.UserDBModel;

import java.util.List;

public class LocalDBService {
	/**
	 * Copies each field of the in-memory model into a new database model, then delegates to the
	 * overload, so both insert paths get the same unread marking.
	 */
	public void insertMessage(MessageModel message) {
		MessageDBModel dbMessage = new MessageDBModel();
		dbMessage.self_user_id = message.getSelf_user_id();
		dbMessage.another_user_id = message.getAnother_user_id();  
		dbMessage.circle_id = message.getCircle_id();
		dbMessage.nick_name = message.getNick_name();
		dbMessage.user_avatar = message.getUser_avatar();
		dbMessage.message_type = message.getMessage_type();
		dbMessage.message_content = message.getMessage_content();
		dbMessage.text_type=message.getText_type();
		dbMessage.create_date = message.getCreate_date();
		dbMessage.audio_duration = message.getAudio_duration();

		insertMessage(dbMessage);
	}
	public void insertMessage(MessageDBModel message) {
		// Every inserted message starts unread, whatever read_flag the caller set;
		// getUnreadMessageCount counts exactly these rows with read_flag 0.
		message.read_flag = 0;
		message.save();
	}
	
	/**
	 * Both branches test the two ids in either order. For type 4 with caller 7 and callee 9, rows
	 * (self 7, another 9) and (self 9, another 7) both match. In the other branch callee_id is
	 * compared with circle_id: a self of 7 with circle 9 matches, and so does a self of 9 with
	 * circle 7. Results are oldest first.
	 */
	public List<MessageDBModel> getMessages(int message_type, int caller_id, int callee_id) {
		List<MessageDBModel> historyMessages = null;
		// type 4 is matched by user pair, every other type by circle
		if(message_type == 4)
		{
			historyMessages = new Select()
		    .from(MessageDBModel.class)
		    .where("message_type = ? and ((self_user_id = ? and another_user_id = ?) or (self_user_id = ? and another_user_id = ?))", message_type, caller_id, callee_id, callee_id, caller_id)
		    .orderBy("create_date asc")
		    .execute();
		}
		else
		{
			historyMessages = new Select()
		    .from(MessageDBModel.class)
		    .where("message_type = ? and ((self_user_id = ? and circle_id = ?) or (self_user_id = ? and circle_id = ?))", message_type, caller_id, callee_id, callee_id, caller_id)
		    .orderBy("create_date asc")
		    .execute();
		}
		
		return historyMessages;
	}
	/**
	 * Returns type 98 rows where the user is on either side, newest first; getSystemMessages does
	 * the same for type 99.
	 */
	public List<MessageDBModel> getUserMessages(int callee_id) {
		List<MessageDBModel> historyMessages = new Select()
		    .from(MessageDBModel.class)
		    .where("message_type = ? and (self_user_id = ? or another_user_id = ?)", 98, callee_id, callee_id)
		    .orderBy("create_date desc")
		    .execute();
		
		return historyMessages;
	}
	public List<MessageDBModel> getSystemMessages(int callee_id) {
		List<MessageDBModel> historyMessages = new Select()
		    .from(MessageDBModel.class)
		    .where("message_type = ? and (self_user_id = ? or another_user_id = ?)", 99, callee_id, callee_id)
		    .orderBy("create_date desc")
		    .execute();
		
		return historyMessages;
	}
	/**
	 * Counts the unread rows of types 98 and 99 together. If a user has 2 unread rows of type 98
	 * and 3 of type 99, the result is 5.
	 */
	public int getUnreadMessageCount(int callee_id) {
		int unreadCount = new Select()
		    .from(MessageDBModel.class)
		    .where("(message_type = ? or message_type = ?) and (self_user_id = ? or another_user_id = ?) and read_flag = ?", 98, 99, callee_id, callee_id, 0)
		    .count();
		
		return unreadCount;
	}
	public void updateMessageReadFlag(MessageModel message)
	{
		// The row is found by five columns together, including create_date. executeSingle returns
		// the first match if several rows share those values.
		MessageDBModel messageModel =  new Select().from(MessageDBModel.class).where("self_user_id = ? and another_user_id = ? and circle_id = ? and create_date = ? and message_type = ?", message.getSelf_user_id(),message.getAnother_user_id(),message.getCircle_id(),message.getCreate_date(),message.getMessage_type()).executeSingle();
		messageModel.read_flag=1;
		messageModel.save();
		
	}
	/**
	 * Saves the models as given and sets no flag itself. The transaction commits all saves
	 * together; if a save throws, setTransactionSuccessful is skipped, and the finally block still
	 * ends the transaction.
	 */
	public void updateMessageReadFlagList(List<MessageDBModel> messages)
	{
		ActiveAndroid.beginTransaction();
		try{
			for (MessageDBModel message :messages) {
				message.save();
			}
			ActiveAndroid.setTransactionSuccessful();
		}finally{
			ActiveAndroid.endTransaction();
		}
		
	}
	/**
	 * Rewrites the timestamp of the row whose create_date equals sendTime. If no row matches,
	 * nothing changes.
	 */
	public void updateMessageTime(String sendTime,String msgTime)
	{
		MessageDBModel messageModel =  new Select().from(MessageDBModel.class).where("create_date = ?",sendTime).executeSingle();
		if (messageModel!=null) {
			messageModel.create_date = msgTime;
			messageModel.save();
		}
		
	}
	public void clearUsrSysMessages(int user_id)
	{
		// Removes only the type 98 and 99 rows that involve the user; other message types stay.
		new Delete().from(MessageDBModel.class).where("(self_user_id = ? or another_user_id = ?) and (message_type = ? or message_type = ?)", user_id, user_id, 98, 99).execute();
	}

	/**
	 * Matches on another_user_id alone, across all message types, oldest first.
	 */
	public List<MessageDBModel> getMessagesUserId(int caller_id) {
		List<MessageDBModel> historyMessages = new Select()
	    .from(MessageDBModel.class)
	    .where("another_user_id = ?", caller_id)
	    .orderBy("create_date asc")
	    .execute();

		return historyMessages;
	}
	public void insertOriginalMessage(OriginalMessageDBModel jsonMessage) {
		jsonMessage.save();
	}
	public void clearOriginalMessage() {
		// Empties the whole original-message table, not just one user's rows.
		new Delete().from(OriginalMessageDBModel.class).execute();
	}
	public List<OriginalMessageDBModel> getOriginalMessages() {
		List<OriginalMessageDBModel> result = new Select().from(OriginalMessageDBModel.class).execute();
	
		return result;
	}
	public void updateUser(UserDBModel user) {
		// Deleting every user row before saving leaves this user as the only row in the table.
		new Delete().from(UserDBModel.class).execute();
		
		user.save();
		
		HSGlobal.getInstance().setUser_id(user.user_id);
		HSGlobal.getInstance().setToken(user.token);
		HSGlobal.getInstance().setNew_message_notify(user.new_message_notify);
		HSGlobal.getInstance().setSound_message(user.sound_message);
		HSGlobal.getInstance().setVibrate_message(user.vibrate_message);
		HSGlobal.getInstance().setShow_message_content(user.show_message_content);
		HSGlobal.getInstance().setUndisturbed_time_start(user.undisturbed_time_start);
		HSGlobal.getInstance().setUndisturbed_time_end(user.undisturbed_time_end);
		HSGlobal.getInstance().setDate(user.last_date);
	}
	
	/**
	 * With rows present, the first row is returned and all of its settings are copied into
	 * HSGlobal. With an empty table, it returns an unsaved model whose user_id is -1, and only
	 * that id is pushed to HSGlobal.
	 */
	public UserDBModel getUser() { 
		UserDBModel user = null;
		List<UserDBModel> userList = new Select().from(UserDBModel.class).execute();
		
		if(userList != null && userList.size() > 0) {
			user = userList.get(0);
			
			HSGlobal.getInstance().setUser_id(user.user_id);
			HSGlobal.getInstance().setToken(user.token);
			HSGlobal.getInstance().setNew_message_notify(user.new_message_notify);
			HSGlobal.getInstance().setSound_message(user.sound_message);
			HSGlobal.getInstance().setVibrate_message(user.vibrate_message);
			HSGlobal.getInstance().setShow_message_content(user.show_message_content);
			HSGlobal.getInstance().setUndisturbed_time_start(user.undisturbed_time_start);
			HSGlobal.getInstance().setUndisturbed_time_end(user.undisturbed_time_end);
			HSGlobal.getInstance().setDate(user.last_date);
		}
		else {
			user = new UserDBModel();
			user.user_id = -1;
			
			HSGlobal.getInstance().setUser_id(user.user_id);
		}
		
		return user;
	}
	
	public void deleteUser() {
		new Delete().from(UserDBModel.class).execute();
		
		// This sets the same -1 id that getUser reports when no user is stored.
		HSGlobal.getInstance().setUser_id(-1);
	}
	
	public void updateUserDate(String date) { 
		// getUser refreshes HSGlobal before last_date changes, so HSGlobal keeps the old date. On
		// an empty table, the save stores a new row with user_id -1.
		UserDBModel user = getUser();
		user.last_date = date;
		user.save();
	}
	/**
	 * Pushes the settings to HSGlobal before saving. Unlike updateUser, this deletes no other user
	 * rows.
	 */
	public void updateSetUser(UserDBModel updateUser)
	{
		HSGlobal.getInstance().setUser_id(updateUser.user_id);
		HSGlobal.getInstance().setToken(updateUser.token);
		HSGlobal.getInstance().setNew_message_notify(updateUser.new_message_notify);
		HSGlobal.getInstance().setSound_message(updateUser.sound_message);
		HSGlobal.getInstance().setVibrate_message(updateUser.vibrate_message);
		HSGlobal.getInstance().setShow_message_content(updateUser.show_message_content);
		HSGlobal.getInstance().setUndisturbed_time_start(updateUser.undisturbed_time_start);
		HSGlobal.getInstance().setUndisturbed_time_end(updateUser.undisturbed_time_end);
		HSGlobal.getInstance().setDate(updateUser.last_date);		
		updateUser.save();
		
	}
}
