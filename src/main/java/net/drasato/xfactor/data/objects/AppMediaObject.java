/*
 * Describes one media item by length, type and URL, and can move as a Parcel or through Java
 * serialization, which AppArticle uses for its thumbnail list. The length enum is carried as its
 * toString text. Both the Parcel constructor and the string constructor rebuild it with
 * fromString, so those two conversions must agree.
 */
package net.drasato.xfactor.data.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import net.drasato.xfactor.data.Configuration;

public class AppMediaObject implements Parcelable, Serializable {
	private static final long serialVersionUID = 200775017630168670L;
	
	/**
	 * Default when no length is given; AppArticle.getPhoto compares this value to pick a
	 * thumbnail.
	 */
	Configuration.MEDIA_LENGTH length			= Configuration.MEDIA_LENGTH.RES72;
	String type					= "";
	String url					= "";
	
	
    /* Parcelable interface implementation */
    public static final Parcelable.Creator<AppMediaObject> CREATOR = new Parcelable.Creator<AppMediaObject>() 
    {
		public AppMediaObject createFromParcel(Parcel in) {
		    return new AppMediaObject(in);
		}
	
		public AppMediaObject[] newArray(int size) {
		    return new AppMediaObject[size];
		}
    };

    public int describeContents() {
    	return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
    	out.writeString(this.type);
    	out.writeString(this.url);
    	// Written last and read last. A null length, for example after setLength(null), would make
    	// this line throw.
    	out.writeString(this.length.toString());
    }
    
    public AppMediaObject(Parcel in) {
    	this.type = in.readString();
    	this.url = in.readString();
    	this.length = Configuration.MEDIA_LENGTH.fromString(in.readString());
    }
    
    
    public AppMediaObject(String length, String type, String url) {
		this.length = Configuration.MEDIA_LENGTH.fromString(length);
		this.type = type;
		this.url = url;
	}


	public Configuration.MEDIA_LENGTH getLength() {
		return length;
	}


	public void setLength(Configuration.MEDIA_LENGTH length) {
		this.length = length;
	}


	public String getType() {
		return type;
	}


	public void setType(String type) {
		this.type = type;
	}


	public String getUrl() {
		return url;
	}


	public void setUrl(String url) {
		this.url = url;
	}

}
