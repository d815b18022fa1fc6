/*
 * Holds four variants of one image as strings, keyed by COMPETITION_IMAGE_TYPE. It is filled from
 * JSON whose keys are those enum texts and written back to JSON under the same keys. getImage
 * looks up a variant by type. Instances cross Android parcels with the fields in a fixed order,
 * and any variant not supplied stays null.
 */
package net.drasato.xfactor.data.competition.objects;

import android.os.Parcel;
import android.os.Parcelable;

import net.drasato.xfactor.data.Configuration;

import org.json.JSONObject;

public class CompetitionImage implements Parcelable
{
   String original = null;
   String small = null;
   String thumbnail = null;
   String square = null;

   /**
    * Reads the four strings in the order writeToParcel writes them (original, small, thumbnail,
    * square); changing one order without the other swaps variants.
    */
   public CompetitionImage (Parcel parcel)
   {
      original = parcel.readString ();
      small = parcel.readString ();
      thumbnail = parcel.readString ();
      square = parcel.readString ();
   }

   public CompetitionImage (JSONObject jsonObject)
   {
      if (jsonObject != null)
      {
         // A single try covers all four keys, so an exception on one key leaves that key and every
         // later key null, while earlier keys keep their values.
         try
         {
            if (jsonObject.has (Configuration.COMPETITION_IMAGE_TYPE.ORIGINAL.getText ()))
            {
               original = jsonObject.getString (Configuration.COMPETITION_IMAGE_TYPE.ORIGINAL.getText ());
            }

            if (jsonObject.has (Configuration.COMPETITION_IMAGE_TYPE.SMALL.getText ()))
            {
               small = jsonObject.getString (Configuration.COMPETITION_IMAGE_TYPE.SMALL.getText ());
            }

            if (jsonObject.has (Configuration.COMPETITION_IMAGE_TYPE.THUMBNAIL.getText ()))
            {
               thumbnail = jsonObject.getString (Configuration.COMPETITION_IMAGE_TYPE.THUMBNAIL.getText ());
            }

            if (jsonObject.has (Configuration.COMPETITION_IMAGE_TYPE.SQUARE.getText ()))
            {
               square = jsonObject.getString (Configuration.COMPETITION_IMAGE_TYPE.SQUARE.getText ());
            }
         }
         catch (Exception e)
         {
         }
      }
   }

   /**
    * Each put has its own try, so one failure does not drop the others; a null field is passed to
    * put, which leaves that key absent in org.json.
    */
   public JSONObject getJsonObject ()
   {
      JSONObject jsonObject = new JSONObject ();

      try
      {
         jsonObject.put (Configuration.COMPETITION_IMAGE_TYPE.ORIGINAL.getText (), original);
      }
      catch (Exception e)
      {
      }

      try
      {
         jsonObject.put (Configuration.COMPETITION_IMAGE_TYPE.SMALL.getText (), small);
      }
      catch (Exception e)
      {
      }

      try
      {
         jsonObject.put (Configuration.COMPETITION_IMAGE_TYPE.THUMBNAIL.getText (), thumbnail);
      }
      catch (Exception e)
      {
      }

      try
      {
         jsonObject.put (Configuration.COMPETITION_IMAGE_TYPE.SQUARE.getText (), square);
      }
      catch (Exception e)
      {
      }

      return jsonObject;
   }

   /**
    * Maps the enum to its field; the default branch only runs for a constant not listed here and
    * gives null, and a null type throws NullPointerException at the switch.
    */
   public String getImage (Configuration.COMPETITION_IMAGE_TYPE type)
   {
      String image = null;

      switch (type)
      {
         case ORIGINAL:
            image = original;
            break;

         case SQUARE:
            image = square;
            break;

         case THUMBNAIL:
            image = thumbnail;
            break;

         case SMALL:
            image = small;
            break;

         default:
            image = null;
            break;
      }

      return image;
   }

   @Override
   public int describeContents ()
   {
      return 0;
   }

   @Override
   public void writeToParcel (Parcel dest, int flags)
   {
      dest.writeString (original);
      dest.writeString (small);
      dest.writeString (thumbnail);
      dest.writeString (square);
   }

   /**
    * Parcelable needs this static CREATOR to rebuild instances; it delegates to the Parcel
    * constructor.
    */
   public static final Parcelable.Creator<CompetitionImage> CREATOR = new Parcelable.Creator<CompetitionImage> ()
   {
      @Override
      public CompetitionImage createFromParcel (Parcel parcel)
      {
         return new CompetitionImage (parcel);
      }

      @Override
      public CompetitionImage[] newArray (int size)
      {
         return new CompetitionImage[size];
      }
   };
}
