/*
 * Pairs a link type with a URL, and can travel either as a Parcel or through Java serialization,
 * which is how AppArticle writes it inside its own Parcel. writeToParcel writes type then url, and
 * the Parcel constructor reads them back in that same order.
 */
package net.drasato.xfactor.data.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AppArticleLink implements Parcelable, Serializable {
	/**
	 * Fixed value so that serialized links stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = -7892983147566184010L;
	String type = "";
	String url = "";
	
	
    /* Parcelable interface implementation */
    public static final Parcelable.Creator<AppArticleLink> CREATOR = new Parcelable.Creator<AppArticleLink>() 
    {
		public AppArticleLink createFromParcel(Parcel in) {
		    return new AppArticleLink(in);
		}
	
		public AppArticleLink[] newArray(int size) {
		    return new AppArticleLink[size];
		}
    };

    public int describeContents() {
    	return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
    	out.writeString(this.type);
    	out.writeString(this.url);
    }
    
    public AppArticleLink(Parcel in) {
    	this.type = in.readString();
    	this.url = in.readString();
    }
    
    
    public AppArticleLink(String type, String url) {
    	this.type = type;
    	this.url = url;
    }

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}
}
