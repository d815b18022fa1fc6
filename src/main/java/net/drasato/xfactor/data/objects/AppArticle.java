/*
 * Holds one feed entry built from an XML element. Each field is pulled through XMLHelper in its
 * own try block, so a failure on one field leaves that field at its declared default and the rest
 * still load. Some of the fields can be moved between Android components as a Parcel, and the
 * Parcel constructor must read values in exactly the order writeToParcel writes them. getPhoto and
 * the video URL getters scan the parsed thumbnail and media lists and return null instead of
 * throwing when those lists are missing.
 */
package net.drasato.xfactor.data.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import net.drasato.xfactor.data.Configuration;
import net.drasato.xfactor.data.XMLHelper;

import org.w3c.dom.Element;

public class AppArticle implements Parcelable {

	String id								= "";
	String title 							= "";
	String summary                          = "";
	String body 							= "";
	String published                        = "";
	String biography                        = "";
	
	Configuration.FEED_ENTRY_TYPE entryType = Configuration.FEED_ENTRY_TYPE.ARTICLE;
	/**
	 * Null until the XML constructor fills it, so it stays null for objects built empty or from a
	 * Parcel.
	 */
	ArrayList<Configuration.FEED_SECTION> sections 	 	= null;//multiple per entry
	ArrayList<AppMediaObject> thumbnails 	= null;
	AppArticleLink articleLink				= null;
	/**
	 * Groups of media objects; the video getters search every group, in order, for a matching type
	 * string.
	 */
	ArrayList<ArrayList<AppMediaObject>> mediaLinks = null;
	ArrayList<String> editorialTags			= null;
	
	/**
	 * Set only through setResPhotoBig and zero until then; it is carried through the Parcel as an
	 * int.
	 */
	int resPhotoBig                         = 0;
	String urlContestants                   = null;
	Configuration.CONTESTANT_TEAM team      = Configuration.CONTESTANT_TEAM.NONE;
	
		    /* Parcelable interface implementation */
		    public static final Parcelable.Creator<AppArticle> CREATOR = new Parcelable.Creator<AppArticle>() 
		    {
				public AppArticle createFromParcel(Parcel in) {
				    return new AppArticle(in);
				}
			
				public AppArticle[] newArray(int size) {
				    return new AppArticle[size];
				}
		    };
		
		    public int describeContents() {
		    	return 0;
		    }
		
			/**
			 * Writes ten values in a fixed order that the Parcel constructor mirrors. summary,
			 * published, entryType, sections and mediaLinks are not written, so on the receiving
			 * side they keep their declared defaults (empty strings, ARTICLE, null).
			 */
			public void writeToParcel(Parcel out, int flags) {
		    	out.writeString(id);
		    	out.writeString(title);
		    	out.writeString(body);
		    	out.writeString(biography);
		    	
		    	// The lists and the link go through Java serialization, so AppArticleLink and
		    	// AppMediaObject have to stay Serializable.
		    	out.writeSerializable(editorialTags);
		        out.writeSerializable(thumbnails);
		        out.writeSerializable(articleLink);
		        out.writeInt(resPhotoBig);
		        out.writeString(urlContestants);
		        // team is written as its text and rebuilt with fromString, so those two
		        // conversions must agree; a null team would make this line throw.
		        out.writeString(team.getText());
		    }
		    
		    /**
		     * The casts are unchecked because readSerializable returns a plain Serializable; the
		     * read order must match writeToParcel line for line.
		     */
		    @SuppressWarnings("unchecked")
			public AppArticle(Parcel in) {
		    	id = in.readString();
		    	title = in.readString();
		    	body = in.readString();
		    	biography = in.readString();
		    	
		    	editorialTags = (ArrayList<String>) in.readSerializable();
		        thumbnails = (ArrayList<AppMediaObject>) in.readSerializable();
		        articleLink = (AppArticleLink) in.readSerializable();
		        resPhotoBig = in.readInt();
		        urlContestants = in.readString();
		        team = Configuration.CONTESTANT_TEAM.fromString(in.readString());
		    }
		    
		    
		    public AppArticle() {
		
		    }
    
    /**
     * Every block has an empty catch, so a missing or malformed value leaves only that one field
     * at its default.
     */
    public AppArticle(Element entry) {
        try {
            this.id = XMLHelper.getValueFromElement(entry, XMLHelper.ID);
        } catch (Exception e) {}
        
        try {
            this.title = XMLHelper.getValueFromElement(entry, XMLHelper.TITLE);
        } catch (Exception e) {}
        
        try {
            this.body = XMLHelper.getValueFromElement(entry, XMLHelper.BODY);
        } catch (Exception e) {}
        
        try {
            this.biography = XMLHelper.getValueFromElement(entry, XMLHelper.BIOGRAPHY);
        } catch (Exception e) {}
        
        try {
            this.summary = XMLHelper.getValueFromElement(entry, XMLHelper.SUMMARY);
        } catch (Exception e) {}
        
        try {
            this.published = XMLHelper.getValueFromElement(entry, XMLHelper.PUBLISHED);
        } catch (Exception e) {}
        
        try {
            this.entryType = Configuration.FEED_ENTRY_TYPE.fromString(XMLHelper.getValueFromElement(entry, XMLHelper.ENTRY_TYPE));
        } catch (Exception e) {}
        
        try {
            this.sections = XMLHelper.getAGTSectionsFromElement(entry);
        } catch (Exception e) {}
        
        try {
            this.editorialTags = XMLHelper.getValuesFromElement(entry, XMLHelper.EDITORIAL_TAGS);
        } catch (Exception e) {}
        
        try {
            this.articleLink = XMLHelper.getAGTArticleLink(entry);
        } catch (Exception e) {}
        
        try {
            this.thumbnails = XMLHelper.getAGTMediaFromElement(entry, XMLHelper.THUMBNAIL);
        } catch (Exception e) {}
        
        // Runs after the entryType block because the lookup is given entryType, which that block
        // may have replaced.
        try {
            this.mediaLinks = XMLHelper.getAGTMediaLinks(this.entryType, entry);
        } catch (Exception e) {}
    }

    public String getPublished() {
		return this.published;
	}
	
	public String getId() {
		return this.id;
	}


	/**
	 * Returns an empty string, not null, when no link was parsed.
	 */
	public String getArticleLink() {
		String url = "";
		if (this.articleLink != null)
			url = articleLink.getUrl();
		return url;
	}

	/**
	 * Stores ARTICLE back into the field when it is null, so later reads also see ARTICLE.
	 */
	public Configuration.FEED_ENTRY_TYPE getEntryType() {
		if (this.entryType == null) {
			this.entryType = Configuration.FEED_ENTRY_TYPE.ARTICLE;
		}
		return this.entryType;
	}

	/**
	 * Scans every thumbnail without breaking, so the last match wins. For example, thumbnails with
	 * lengths RES72, other, RES72 and urls a, b, c, asked for RES72, give c. Returns null when
	 * nothing matches or the list is null.
	 */
	public String getPhoto(Configuration.MEDIA_LENGTH res) {
		String photo = null;
		try {
			if (this.thumbnails != null) {
				for (int i = 0; i < thumbnails.size(); i++) {
					if (thumbnails.get(i).getLength() == res) {
						AppMediaObject media = thumbnails.get(i);
						photo = media.getUrl();
					}
				}
			}
		} catch (Exception e) {}
		return photo;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}
	
	public ArrayList<String> getEditorialTags() {
		return editorialTags;
	}

    /**
     * Returns the URL of the first media object, across all groups in order, whose type is exactly
     * video/3gpp. A null mediaLinks throws inside the try, and the method then returns null.
     */
    public String get3GPPVideoUrl() {
        try {
            for (int i = 0; i < mediaLinks.size(); i++) {
                ArrayList<AppMediaObject> arrayMedia = mediaLinks.get(i);
    
                for (int j = 0; j < arrayMedia.size(); j++) {
                    String type = arrayMedia.get(j).getType();
    
                    if (type != null)
                        if (type.equals("video/3gpp"))
                            return arrayMedia.get(j).getUrl();
                }
            }
        } catch (Exception e) {}
        
        return null;
    }
	
	/**
	 * Same search as get3GPPVideoUrl but for video/mp4; the comparison is exact and case
	 * sensitive.
	 */
	public String getMP4VideoUrl() {
        try {
            for (int i = 0; i < mediaLinks.size(); i++) {
                ArrayList<AppMediaObject> arrayMedia = mediaLinks.get(i);
    
                for (int j = 0; j < arrayMedia.size(); j++) {
                    String type = arrayMedia.get(j).getType();
    
                    if (type != null)
                        if (type.equals("video/mp4"))
                            return arrayMedia.get(j).getUrl();
                }
            }
        } catch (Exception e) {}
        
        return null;
    }
	
	public ArrayList<ArrayList<AppMediaObject>> getMediaLinks() {
		return this.mediaLinks;
	}

    public void setTitle(String title) {
        this.title = title;
    }
    
    public void setEditorialTags(ArrayList<String> editorialTags) {
		this.editorialTags = editorialTags;
	}

    public int getResPhotoBig() {
        return resPhotoBig;
    }

    public void setResPhotoBig(int resPhotoBig) {
        this.resPhotoBig = resPhotoBig;
    }

    public String getUrlContestants() {
        return urlContestants;
    }

    public void setUrlContestants(String url) {
        this.urlContestants = url;
    }

    public Configuration.CONTESTANT_TEAM getTeam() {
        return team;
    }

    public void setTeam(Configuration.CONTESTANT_TEAM team) {
        this.team = team;
    }
}
