/*
 * Describes one team with an id, title, slug, member count, an optional CompetitionImage and an
 * optional CompetitionScore. The JSON constructor reads each key in its own try, turns empty
 * strings or the text "null" into null, and builds nested objects only from non-empty JSON
 * objects. getJsonObject writes the same keys back. The Parcel constructor and writeToParcel must
 * keep the same field order, with image and score nested as Parcelables.
 */
package net.drasato.xfactor.data.competition.objects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CompetitionTeam implements Parcelable
{
   String id = null;

   String title = null;

   String slug = null;

   CompetitionImage image = null;

   int membersCount = 0;

   CompetitionScore score = null;

   /**
    * The order is id, title, slug, image, membersCount, score; any mismatch with writeToParcel
    * shifts every later read.
    */
   public CompetitionTeam (Parcel parcel)
   {
      id = parcel.readString ();
      title = parcel.readString ();
      slug = parcel.readString ();
      image = parcel.readParcelable (CompetitionImage.class.getClassLoader ());
      membersCount = parcel.readInt ();
      score = parcel.readParcelable (CompetitionScore.class.getClassLoader ());
   }

   public CompetitionTeam (JSONObject jsonObject)
   {
      if (jsonObject != null)
      {
         try
         {
            if (jsonObject.has ("id"))
            {
               id = jsonObject.getString ("id");

               // The text "null" and the empty string both count as no id, so {"id":"null"} and
               // {"id":""} both leave id null; title and slug follow the same rule.
               if (id != null && (id.equals ("null") || id.isEmpty ()))
               {
                  id = null;
               }
            }
         }
         catch (Exception e)
         {
         }

         try
         {
            if (jsonObject.has ("title"))
            {
               title = jsonObject.getString ("title");

               if (title != null && (title.equals ("null") || title.isEmpty ()))
               {
                  title = null;
               }
            }
         }
         catch (Exception e)
         {
         }

         try
         {
            if (jsonObject.has ("slug"))
            {
               slug = jsonObject.getString ("slug");

               if (slug != null && (slug.equals ("null") || slug.isEmpty ()))
               {
                  slug = null;
               }
            }
         }
         catch (Exception e)
         {
         }

         try
         {
            // A missing or unreadable members_count keeps 0, so 0 also covers the unknown case.
            if (jsonObject.has ("members_count"))
            {
               membersCount = jsonObject.getInt ("members_count");
            }
         }
         catch (Exception e)
         {
         }

         try
         {
            // image is built only from a non-empty object; a missing key or {} keeps it null, and
            // a value that is not an object throws and is skipped.
            if (jsonObject.has ("image"))
            {
               JSONObject jsonImage = jsonObject.getJSONObject ("image");

               if (jsonImage != null && jsonImage.length () > 0)
               {
                  image = new CompetitionImage (jsonImage);
               }
            }
         }
         catch (Exception e)
         {
         }

         // Same rule as image: score stays null unless "score" holds a non-empty object.
         try
         {
            if (jsonObject.has ("score"))
            {
               JSONObject jsonScore = jsonObject.getJSONObject ("score");

               if (jsonScore != null && jsonScore.length () > 0)
               {
                  score = new CompetitionScore (jsonScore);
               }
            }
         }
         catch (Exception e)
         {
         }
      }
   }

   /**
    * Writes id, title, slug and members_count, then the nested image and score; a null nested
    * object throws inside its own try, so that key is left out while the others remain.
    */
   public JSONObject getJsonObject ()
   {
      JSONObject jsonObject = new JSONObject ();

      try
      {
         jsonObject.put ("id", id);
      }
      catch (Exception e)
      {
      }

      try
      {
         jsonObject.put ("title", title);
      }
      catch (Exception e)
      {
      }

      try
      {
         jsonObject.put ("slug", slug);
      }
      catch (Exception e)
      {
      }

      try
      {
         jsonObject.put ("members_count", membersCount);
      }
      catch (Exception e)
      {
      }

      try
      {
         jsonObject.put ("image", image.getJsonObject ());
      }
      catch (Exception e)
      {
      }

      try
      {
         jsonObject.put ("score", score.getJsonObject ());
      }
      catch (Exception e)
      {
      }

      return jsonObject;
   }

   public String getId ()
   {
      return id;
   }

   public void setId (String id)
   {
      this.id = id;
   }

   public String getTitle ()
   {
      return title;
   }

   public void setTitle (String title)
   {
      this.title = title;
   }

   public String getSlug ()
   {
      return slug;
   }

   public void setSlug (String slug)
   {
      this.slug = slug;
   }

   public CompetitionImage getImage ()
   {
      return image;
   }

   public void setImage (CompetitionImage image)
   {
      this.image = image;
   }

   public int getMembersCount ()
   {
      return membersCount;
   }

   public void setMembersCount (int membersCount)
   {
      this.membersCount = membersCount;
   }

   public CompetitionScore getScore ()
   {
      return score;
   }

   public void setScore (CompetitionScore score)
   {
      this.score = score;
   }

   @Override
   public int describeContents ()
   {
      return 0;
   }

   /**
    * image and score go out through writeParcelable, which also writes null values, so a team
    * without them still round-trips.
    */
   @Override
   public void writeToParcel (Parcel dest, int flags)
   {
      dest.writeString (id);
      dest.writeString (title);
      dest.writeString (slug);
      dest.writeParcelable (image, flags);
      dest.writeInt (membersCount);
      dest.writeParcelable (score, flags);
   }

   /**
    * Static CREATOR that Parcelable needs to rebuild teams through the Parcel constructor.
    */
   public static final Parcelable.Creator<CompetitionTeam> CREATOR = new Parcelable.Creator<CompetitionTeam> ()
   {
      @Override
      public CompetitionTeam createFromParcel (Parcel parcel)
      {
         return new CompetitionTeam (parcel);
      }

      @Override
      public CompetitionTeam[] newArray (int size)
      {
         return new CompetitionTeam[size];
      }
   };
}
