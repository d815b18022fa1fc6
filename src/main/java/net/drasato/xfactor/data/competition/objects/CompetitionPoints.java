/*
 * Holds four long point counters that default to 0 and use their field names as JSON keys. They
 * are read from a JSON object, written back to a JSON object or its string form, and sent through
 * Android parcels in a fixed field order.
 */
package net.drasato.xfactor.data.competition.objects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CompetitionPoints implements Parcelable
{
   long sharing = 0;

   long commenting = 0;

   long chatting = 0;

   long others = 0;

   /**
    * The read order must match writeToParcel exactly, or counters land in the wrong fields.
    */
   public CompetitionPoints (Parcel parcel)
   {
      sharing = parcel.readLong ();
      commenting = parcel.readLong ();
      chatting = parcel.readLong ();
      others = parcel.readLong ();
   }

   /**
    * Each key has its own try, so one unreadable value leaves just that counter at 0; for example
    * {"sharing":5,"chatting":"x"} gives sharing 5 and chatting 0 because getLong throws on "x". A
    * null object or missing keys leave all affected counters at 0.
    */
   public CompetitionPoints (JSONObject jsonObject)
   {
      if (jsonObject != null)
      {
         try
         {
            if (jsonObject.has ("sharing"))
            {
               sharing = jsonObject.getLong ("sharing");
            }
         }
         catch (Exception e)
         {
         }

         try
         {
            if (jsonObject.has ("commenting"))
            {
               commenting = jsonObject.getLong ("commenting");
            }
         }
         catch (Exception e)
         {
         }

         try
         {
            if (jsonObject.has ("chatting"))
            {
               chatting = jsonObject.getLong ("chatting");
            }
         }
         catch (Exception e)
         {
         }

         try
         {
            if (jsonObject.has ("others"))
            {
               others = jsonObject.getLong ("others");
            }
         }
         catch (Exception e)
         {
         }
      }
   }

   /**
    * Emits all four keys, since a long value is never null and the key names are fixed.
    */
   public JSONObject getJsonObject ()
   {
      JSONObject jsonObject = new JSONObject ();

      try
      {
         jsonObject.put ("sharing", sharing);
      }
      catch (Exception e)
      {
      }

      try
      {
         jsonObject.put ("commenting", commenting);
      }
      catch (Exception e)
      {
      }

      try
      {
         jsonObject.put ("chatting", chatting);
      }
      catch (Exception e)
      {
      }

      try
      {
         jsonObject.put ("others", others);
      }
      catch (Exception e)
      {
      }

      return jsonObject;
   }

   /**
    * Serialises the same object getJsonObject builds, so the text carries all four counters.
    */
   public String getJsonString ()
   {
      return getJsonObject ().toString ();
   }

   public long getSharing ()
   {
      return sharing;
   }

   public void setSharing (long sharing)
   {
      this.sharing = sharing;
   }

   public long getCommenting ()
   {
      return commenting;
   }

   public void setCommenting (long commenting)
   {
      this.commenting = commenting;
   }

   public long getChatting ()
   {
      return chatting;
   }

   public void setChatting (long chatting)
   {
      this.chatting = chatting;
   }

   public long getOthers ()
   {
      return others;
   }

   public void setOthers (long others)
   {
      this.others = others;
   }

   @Override
   public int describeContents ()
   {
      return 0;
   }

   @Override
   public void writeToParcel (Parcel dest, int flags)
   {
      dest.writeLong (sharing);
      dest.writeLong (commenting);
      dest.writeLong (chatting);
      dest.writeLong (others);
   }

   /**
    * Static CREATOR that Parcelable needs; CompetitionScore reaches it through readParcelable with
    * this class's loader.
    */
   public static final Parcelable.Creator<CompetitionPoints> CREATOR = new Parcelable.Creator<CompetitionPoints> ()
   {
      @Override
      public CompetitionPoints createFromParcel (Parcel parcel)
      {
         return new CompetitionPoints (parcel);
      }

      @Override
      public CompetitionPoints[] newArray (int size)
      {
         return new CompetitionPoints[size];
      }
   };
}
