/*
 * Collects chat comments and tracks the sender and timestamp of the most recently added one.
 * addComment appends a comment and refreshes that state. updateComment replaces an existing entry
 * in place by matching id and never changes sender or lastTimestamp.
 */
package net.drasato.xfactor.data.objects;

import java.util.ArrayList;

import net.drasato.xfactor.data.gigya.objects.GigyaComment;
import net.drasato.xfactor.data.gigya.objects.GigyaCommentSender;

public class AppChatComments {

	ArrayList<GigyaComment> arrayComments = null;

	GigyaCommentSender sender = null;
	String lastTimestamp = null;


    public AppChatComments() {
		this.arrayComments = new ArrayList<GigyaComment>();
	}

	/**
	 * Recreates the list if setArrayComments set it to null. A null comment is ignored and leaves
	 * sender and lastTimestamp unchanged.
	 */
	public void addComment(GigyaComment comment) {
		if (this.arrayComments == null)
			this.arrayComments = new ArrayList<GigyaComment>();
		
		if (comment != null) {
			this.arrayComments.add(comment);
			// Overwritten on each add, so both fields always describe the latest appended comment,
			// not the latest by timestamp.
			this.sender = comment.getSender();
			this.lastTimestamp = comment.getTimestamp();
		}
	}


	public ArrayList<GigyaComment> getArrayComments() {
		return arrayComments;
	}

	public void setArrayComments(ArrayList<GigyaComment> arrayComments) {
		this.arrayComments = arrayComments;
	}

	public GigyaCommentSender getSender() {
		return sender;
	}

	public void setSender(GigyaCommentSender sender) {
		this.sender = sender;
	}


	public String getSenderId() {
		String senderId = null;
		if (this.sender != null) {
			senderId = sender.getId();
		}
		return senderId;
	}


	public String getLastTimestamp() {
		return lastTimestamp;
	}


	public void setLastTimestamp(String lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}
	
	
	/**
	 * Replaces only the first entry whose non-null id equals the new comment's id. With no match
	 * nothing is added, and failures such as a null list are swallowed.
	 */
	public void updateComment(GigyaComment comment) {
		
		try {
			for (int i = 0; i < arrayComments.size(); i++) {
				GigyaComment oldComment = arrayComments.get(i);
				
				String oldId = oldComment.getId();
				String newId = comment.getId();
				
				if (oldId != null && newId != null 
						&& oldId.equals(newId)) {
					// in case the old comment and the new comment has the same id, then new comment is update comment
					
					arrayComments.set(i, comment);

					break;
				}
			}
		} catch (Exception e) {
		}

	}
}
