/*
 * Holds a rank, a total and an optional CompetitionPoints breakdown. These are parsed from JSON,
 * written back to JSON, and carried through parcels with the points nested as their own
 * Parcelable, so the field orders of both classes must stay in step.
 */
package net.drasato.xfactor.data.competition.objects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CompetitionScore implements Parcelable
{
   long rank = 0;

   long total = 0;

   CompetitionPoints points = null;

   /**
    * Reads rank, then total, then points, mirroring writeToParcel; readParcelable needs the
    * CompetitionPoints class loader to find its CREATOR and returns null when null was written.
    */
   public CompetitionScore (Parcel parcel)
   {
      rank = parcel.readLong ();
      total = parcel.readLong ();
      points = parcel.readParcelable (CompetitionPoints.class.getClassLoader ());
   }

   public CompetitionScore (JSONObject jsonObject)
   {
      if (jsonObject != null)
      {
         try
         {
            if (jsonObject.has ("rank"))
            {
               rank = jsonObject.getLong ("rank");
            }
         }
         catch (Exception e)
         {
         }

         try
         {
            if (jsonObject.has ("total"))
            {
               total = jsonObject.getLong ("total");
            }
         }
         catch (Exception e)
         {
         }

         try
         {
            // points stays null when the key is missing or holds an empty object, so {"points":{}}
            // yields null rather than a zeroed CompetitionPoints.
            if (jsonObject.has ("points"))
            {
               JSONObject jsonPoints = jsonObject.getJSONObject ("points");

               if (jsonPoints != null && jsonPoints.length () > 0)
               {
                  points = new CompetitionPoints (jsonPoints);
               }
            }
         }
         catch (Exception e)
         {
         }
      }
   }

   public JSONObject getJsonObject ()
   {
      JSONObject jsonObject = new JSONObject ();

      try
      {
         jsonObject.put ("rank", rank);
      }
      catch (Exception e)
      {
      }

      try
      {
         jsonObject.put ("total", total);
      }
      catch (Exception e)
      {
      }

      // With points null the call throws inside this try, and the catch leaves out the "points"
      // key, so only rank and total are written.
      try
      {
         jsonObject.put ("points", points.getJsonObject ());
      }
      catch (Exception e)
      {
      }

      return jsonObject;
   }


   public long getRank ()
   {
      return rank;
   }

   /**
    * Takes an int and widens it into the long field.
    */
   public void setRank (int rank)
   {
      this.rank = rank;
   }

   public long getTotal ()
   {
      return total;
   }

   public void setTotal (int total)
   {
      this.total = total;
   }

   public CompetitionPoints getPoints ()
   {
      return points;
   }

   public void setPoints (CompetitionPoints points)
   {
      this.points = points;
   }

   @Override
   public int describeContents ()
   {
      return 0;
   }

   @Override
   public void writeToParcel (Parcel dest, int flags)
   {
      dest.writeLong (rank);
      dest.writeLong (total);
      // writeParcelable stores the class name and then the object, or a null marker when points is
      // null.
      dest.writeParcelable (points, flags);
   }

   public static final Parcelable.Creator<CompetitionScore> CREATOR = new Parcelable.Creator<CompetitionScore> ()
   {
      @Override
      public CompetitionScore createFromParcel (Parcel parcel)
      {
         return new CompetitionScore (parcel);
      }

      @Override
      public CompetitionScore[] newArray (int size)
      {
         return new CompetitionScore[size];
      }
   };
}
