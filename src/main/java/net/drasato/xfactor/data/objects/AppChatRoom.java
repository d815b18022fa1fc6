/*
 * Describes a chat room built from a JSON object. Each of five optional keys is read in its own
 * try block, so a missing or unreadable value leaves that field null. The room can also be passed
 * as a Parcel, and the Parcel constructor must read the five strings in the order writeToParcel
 * writes them, which differs from the field declaration order.
 */
package net.drasato.xfactor.data.objects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AppChatRoom implements Parcelable {

	String name 			= null;
	String image 			= null;
	String categoryId 		= null;
	String streamId 		= null;
	String trendingTopic	= null;
	

    /* Parcelable interface implementation */
    public static final Parcelable.Creator<AppChatRoom> CREATOR = new Parcelable.Creator<AppChatRoom>() 
    {
		public AppChatRoom createFromParcel(Parcel in) {
		    return new AppChatRoom(in);
		}
	
		public AppChatRoom[] newArray(int size) {
		    return new AppChatRoom[size];
		}
    };

    public int describeContents() {
    	return 0;
    }

    /**
     * Order is name, categoryId, streamId, image, trendingTopic. Changing it here without changing
     * the Parcel constructor would shift values between fields.
     */
    public void writeToParcel(Parcel out, int flags) {
    	out.writeString(name);
    	out.writeString(categoryId);
    	out.writeString(streamId);
    	out.writeString(image);
    	out.writeString(trendingTopic);
    }
    
    public AppChatRoom(Parcel in) {
    	name = in.readString();
        categoryId = in.readString();
        streamId = in.readString();
        image = in.readString();
        trendingTopic = in.readString();
    }

    /**
     * A null object leaves every field null.
     */
    public AppChatRoom(JSONObject jsonObj) {
		if (jsonObj != null) {
			try {
				String categoryName = null;
				// has() is checked first so that an absent key gives null instead of the exception
				// getString would throw.
				if (jsonObj.has("name")) {
					categoryName = jsonObj.getString("name");
				}
				this.name = categoryName;
			} catch (Exception e) {
			}

			try {
				String categoryId = null;
				if (jsonObj.has("categoryId")) {
					categoryId = jsonObj.getString("categoryId");
				}
				this.categoryId = categoryId;
			} catch (Exception e) {
			}

			try {
				String image = null;
		    	if (jsonObj.has("image")) {
		    		image = jsonObj.getString("image");
		    	}
		    	this.image = image;
	    	} catch (Exception e) {
			}

			try {
				String streamId = null;
		    	if (jsonObj.has("streamId")) {
		    		streamId = jsonObj.getString("streamId");
		    	}
		    	this.streamId = streamId;
	    	} catch (Exception e) {
			}

			try {
				String trendingTopic = null;
		    	// The key is all lowercase here, unlike the field name, so a key spelled
		    	// trendingTopic would not be picked up.
		    	if (jsonObj.has("trendingtopic")) {
		    		trendingTopic = jsonObj.getString("trendingtopic");
		    	}
		    	this.trendingTopic = trendingTopic;
	    	} catch (Exception e) {
			}
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getStreamId() {
		return streamId;
	}

	public void setStreamId(String streamId) {
		this.streamId = streamId;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTrendingTopic() {
		return trendingTopic;
	}


	public void setTrendingTopic(String trendingTopic) {
		this.trendingTopic = trendingTopic;
	}
}
