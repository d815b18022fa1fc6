package net.drasato.xfactor.data.competition.objects;

import org.json.JSONObject;

/**
 * One answer of a question, built only from JSON. The id and text stay null, and correct stays false,
 * when their key is missing.
 */
public class CompetitionAnswer
{
   String id = null;

   String text = null;

   boolean correct = false;

   public CompetitionAnswer (JSONObject jsonObject)
   {
      if (jsonObject != null)
      {
         try
         {
            if (jsonObject.has ("id"))
            {
               id = jsonObject.getString ("id");
            }
         }
         catch (Exception e)
         {
         }

         try
         {
            if (jsonObject.has ("text"))
            {
               text = jsonObject.getString ("text");
            }
         }
         catch (Exception e)
         {
         }

         try
         {
            if (jsonObject.has ("is_correct"))
            {
               correct = jsonObject.getBoolean ("is_correct");
            }
         }
         catch (Exception e)
         {
         }
      }
   }

   public String getId ()
   {
      return id;
   }

   public String getText ()
   {
      return text;
   }

   public boolean isCorrect ()
   {
      return correct;
   }
}
