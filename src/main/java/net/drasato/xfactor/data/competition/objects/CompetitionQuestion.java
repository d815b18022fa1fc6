/*
 * Builds a question with an id, its text and a list of CompetitionAnswer objects from one JSON
 * object. The class is not Parcelable and offers no conversion back to JSON, and its fields can be
 * replaced through setters.
 */
package net.drasato.xfactor.data.competition.objects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompetitionQuestion
{
   String id = null;

   String question = null;

   ArrayList<CompetitionAnswer> arrayAnswers = null;

   public CompetitionQuestion (JSONObject jsonObject)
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
            if (jsonObject.has ("question"))
            {
               question = jsonObject.getString ("question");
            }
         }
         catch (Exception e)
         {
         }

         try
         {
            // The list is created before the loop, so a missing key leaves arrayAnswers null, an
            // empty array gives an empty list, and an element that fails part-way keeps only the
            // answers added before it.
            if (jsonObject.has ("answers"))
            {
               JSONArray jsonArray = jsonObject.getJSONArray ("answers");

               arrayAnswers = new ArrayList<CompetitionAnswer> ();

               for (int i = 0; i < jsonArray.length (); i++)
               {
                  JSONObject jsonAnswer = jsonArray.getJSONObject (i);
                  CompetitionAnswer competitionAnswer = new CompetitionAnswer (jsonAnswer);
                  arrayAnswers.add (competitionAnswer);
               }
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

   public void setId (String id)
   {
      this.id = id;
   }

   public String getQuestion ()
   {
      return question;
   }

   public void setQuestion (String question)
   {
      this.question = question;
   }

   /**
    * Returns the held list itself, so a caller that changes it changes this question.
    */
   public ArrayList<CompetitionAnswer> getArrayAnswers ()
   {
      return arrayAnswers;
   }

   public void setArrayAnswers (final ArrayList<CompetitionAnswer> arrayAnswers)
   {
      this.arrayAnswers = arrayAnswers;
   }
}
