/*
 * Holds the author of a comment, built from a Gigya sender GSObject with each key read under its
 * own try, so a failed read leaves only that field at its default. Instances move between
 * components either as a Parcelable, through the matching parcel constructor and writeToParcel, or
 * by Java serialization, for which the serialVersionUID is fixed.
 */
package net.drasato.xfactor.data.gigya.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.gigya.socialize.GSObject;

import java.io.Serializable;

public class GigyaCommentSender implements Parcelable, Serializable{

    String photoUrl = "";
    String profileUrl = "";
    String loginProvider = "";
    String name = "";
    /**
     * Starts null, while the other strings start empty, so a missing UID reads as null; setId can
     * replace it later.
     */
    String id = null;
    boolean self = false;

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public String getLoginProvider() {
        return loginProvider;
    }

    public String getName() {
        return name;
    }

    public boolean isSelf() {
        return self;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;

    }

    public GigyaCommentSender(GSObject senderObject){

        // A null source leaves every field at its default.
        if(senderObject != null){

            try{
                photoUrl = senderObject.getString("photoURL", "");
            }
            catch (Exception e){
            }

            try{
                profileUrl = senderObject.getString("profileURL", "");
            }
            catch (Exception e){
            }

            try{
                loginProvider = senderObject.getString("loginProvider", "");
            }
            catch (Exception e){
            }

            try{
                name = senderObject.getString("name", "");
            }
            catch (Exception e){
            }

            try{
                // Defaults to false when isSelf is absent or unreadable.
                self = senderObject.getBool("isSelf", false);
            }
            catch (Exception e){
            }

            try{
                id = senderObject.getString("UID");
            }
            catch (Exception e){
            }
        }
    }

    /**
     * Reads in the order writeToParcel writes: the four strings, then the self byte, then id. Both
     * methods must change together.
     */
    public GigyaCommentSender(Parcel parcel) {

        photoUrl = parcel.readString();
        profileUrl = parcel.readString();
        loginProvider = parcel.readString();
        name = parcel.readString();
        self = parcel.readByte() == 1;
        id = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        parcel.writeString(photoUrl);
        parcel.writeString(profileUrl);
        parcel.writeString(loginProvider);
        parcel.writeString(name);
        parcel.writeByte((byte)(self ? 1 : 0));
        parcel.writeString(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GigyaCommentSender> CREATOR = new Creator<GigyaCommentSender>() {
        @Override
        public GigyaCommentSender createFromParcel(Parcel in) {
            return new GigyaCommentSender(in);
        }

        @Override
        public GigyaCommentSender[] newArray(int size) {
            return new GigyaCommentSender[size];
        }
    };

    /**
     * Fixed so that serialized senders, including those inside a GigyaComment's serialized reply
     * list, stay readable after compatible class changes.
     */
    private static final long serialVersionUID = -8749833645833563833L;
}
