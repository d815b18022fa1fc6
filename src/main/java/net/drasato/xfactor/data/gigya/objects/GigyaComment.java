/*
 * Builds a comment from a Gigya GSObject, reading each field under its own try so that a missing
 * or malformed key leaves only that field at its default. The replies array is parsed by recursing
 * into this same constructor, so a whole reply thread becomes a tree of GigyaComment objects.
 * After construction, the like state and count can be changed locally and addReply grows the reply
 * list. The object also moves between Android components as a Parcelable: its fields are written
 * and read in one fixed order, and the sender and reply list go through Java serialization.
 */
package net.drasato.xfactor.data.gigya.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.gigya.socialize.GSArray;
import com.gigya.socialize.GSObject;

import java.io.Serializable;
import java.util.ArrayList;

public class GigyaComment implements Parcelable, Serializable{

    String id = "";
    String parentId = "";
    String streamId = "";
    String text = "";
    String vote = "";
    String timestamp = "";
    GigyaCommentSender sender = null;
    /**
     * Null, not empty, when the source has no replies; addReply creates the list on first use.
     */
    ArrayList<GigyaComment> replies = null;
    /**
     * Set from vote in the constructor and changed later only through the setters, which leave the
     * raw vote string as it was.
     */
    boolean liked = false;
    int repliesCount = 0;
    int likesCount = 0;

    public GigyaComment(GSObject commentObject){

        // A null source gives a comment with every field at its default.
        if(commentObject != null){

            try{
                id = commentObject.getString("ID", "");
            }
            catch (Exception e){
            }

            try{
                streamId = commentObject.getString("streamId");
            }
            catch (Exception e){
            }

            try{
                parentId = commentObject.getString("parentID", "");
            }
            catch (Exception e){
            }

            try{
                text = commentObject.getString("commentText", "");
            }
            catch (Exception e){
            }

            try{
                vote = commentObject.getString("vote", "");
                // Only the exact value pos marks the comment liked; any other vote, or none,
                // leaves liked false.
                if(vote.equals("pos")) liked = true;
            }
            catch (Exception e){
            }

            try{
                timestamp = commentObject.getString("timestamp", "");
            }
            catch (Exception e){
            }

            try{
                // If this read throws, sender stays null.
                sender = new GigyaCommentSender(commentObject.getObject("sender"));
            }
            catch (Exception e){
            }

            try{
                // Each reply is parsed by this same constructor, so nested replies are read to any
                // depth. An exception partway through leaves the replies read so far in the list
                // and repliesCount at 0, because the count is set only after the loop.
                GSArray replies = commentObject.getArray("replies");
                if(replies != null && replies.length() > 0){

                    GigyaComment reply;
                    this.replies = new ArrayList<GigyaComment>();

                    for(int i = 0 ; i < replies.length() ; i++){

                        GSObject nextReply = replies.getObject(i);
                        reply = new GigyaComment(nextReply);
                        this.replies.add(reply);
                    }

                    repliesCount = this.replies.size();
                }
            }
            catch (Exception e){
            }

            try{
                // If posVotes is missing or unreadable, likesCount stays 0.
                likesCount = commentObject.getInt("posVotes");
            }
            catch (Exception e){
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getText() {
        return text;
    }

    public GigyaCommentSender getSender() {
        return sender;
    }

    public ArrayList<GigyaComment> getReplies() {
        return replies;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    /**
     * Moves the count one step in the direction of the new state without comparing it with the
     * current one, so two calls with true on a comment at 4 likes give 5 and then 6.
     */
    public void setLikedAndUpdateCount(boolean liked) {

        this.liked = liked;

        if(liked){

            likesCount ++;
        }
        else{

            likesCount --;
        }
    }

    public String getParentId() {
        return parentId;
    }

    /**
     * A null reply adds nothing, but the list is still created and repliesCount is recomputed from
     * its size, so replies is non-null after any call.
     */
    public void addReply(GigyaComment reply){

        if(this.replies == null){

            this.replies = new ArrayList<GigyaComment>();
        }

        if(reply != null){

            this.replies.add(reply);
        }

        repliesCount = this.replies.size();
    }

    public int getLikesCount() {
        return likesCount;
    }

    public int getRepliesCount() {
        return repliesCount;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a change to one side must
     * be made on the other as well.
     */
    public GigyaComment(Parcel parcel) {

        id = parcel.readString();
        parentId = parcel.readString();
        streamId = parcel.readString();
        text = parcel.readString();
        vote = parcel.readString();
        timestamp = parcel.readString();
        sender = (GigyaCommentSender)parcel.readSerializable();
        replies = (ArrayList<GigyaComment>)parcel.readSerializable();
        // liked is stored as a single byte, 1 for true and 0 for false.
        liked = parcel.readByte() == 1;
        repliesCount = parcel.readInt();
        likesCount = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        parcel.writeString(id);
        parcel.writeString(parentId);
        parcel.writeString(streamId);
        parcel.writeString(text);
        parcel.writeString(vote);
        parcel.writeString(timestamp);
        parcel.writeSerializable(sender);
        // The reply list, with each nested comment and its sender, is written by Java
        // serialization rather than by the Parcelable path.
        parcel.writeSerializable(replies);
        parcel.writeByte((byte)(liked ? 1 : 0));
        parcel.writeInt(repliesCount);
        parcel.writeInt(likesCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild single comments and comment arrays from a Parcel through the parcel
     * constructor.
     */
    public static final Creator<GigyaComment> CREATOR = new Creator<GigyaComment>() {
        @Override
        public GigyaComment createFromParcel(Parcel in) {
            return new GigyaComment(in);
        }

        @Override
        public GigyaComment[] newArray(int size) {
            return new GigyaComment[size];
        }
    };
}
