/*
 * Represents one competition user with identity strings, an optional CompetitionTeam and an
 * optional CompetitionScore, built from a JSON object and written back to one. Each key is parsed
 * in its own try, so a bad value affects only its own field. Unlike the team and score it
 * contains, the class is not Parcelable.
 */
package net.drasato.xfactor.data.competition.objects;

import org.json.JSONObject;

public class CompetitionUser
{
   String id = null;

   String name = null;

   String gigyaId = null;

   String avatar = null;

   String country = null;

   CompetitionTeam team = null;

   CompetitionScore score = null;

   public CompetitionUser (JSONObject jsonObject)
   {
      if (jsonObject != null)
      {
         try
         {
            if (jsonObject.has ("id"))
            {
               id = jsonObject.getString ("id");

               // Empty strings and the text "null" are treated as no value and stored as null;
               // name, avatar and country follow the same rule.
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
            if (jsonObject.has ("name"))
            {
               name = jsonObject.getString ("name");

               if (name != null && (name.equals ("null") || name.isEmpty ()))
               {
                  name = null;
               }
            }
         }
         catch (Exception e)
         {
         }

         try
         {
            if (jsonObject.has ("gigya_id"))
            {
               // gigya_id is stored exactly as read, without the empty or "null" check the other
               // strings get, so {"gigya_id":""} keeps an empty string.
               gigyaId = jsonObject.getString ("gigya_id");
            }
         }
         catch (Exception e)
         {
         }

         try
         {
            if (jsonObject.has ("avatar"))
            {
               avatar = jsonObject.getString ("avatar");

               if (avatar != null && (avatar.equals ("null") || avatar.isEmpty ()))
               {
                  avatar = null;
               }
            }
         }
         catch (Exception e)
         {
         }

         try
         {
            if (jsonObject.has ("country"))
            {
               country = jsonObject.getString ("country");

               if (country != null && (country.equals ("null") || country.isEmpty ()))
               {
                  country = null;
               }
            }
         }
         catch (Exception e)
         {
         }

         try
         {
            // score and team are built only from non-empty JSON objects; a missing key or {}
            // leaves them null.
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

         try
         {
            if (jsonObject.has ("team"))
            {
               JSONObject jsonTeam = jsonObject.getJSONObject ("team");

               if (jsonTeam != null && jsonTeam.length () > 0)
               {
                  // The nested team can carry its own score, separate from this user's score
                  // field.
                  team = new CompetitionTeam (jsonTeam);
               }
            }
         }
         catch (Exception e)
         {
         }
      }
   }

   /**
    * Strings go out under the same keys the constructor reads, so the output can be fed back into
    * that constructor; null strings are passed to put, and a null score or team throws inside its
    * own try, leaving that key out.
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
         jsonObject.put ("name", name);
      }
      catch (Exception e)
      {
      }

      try
      {
         jsonObject.put ("gigya_id", gigyaId);
      }
      catch (Exception e)
      {
      }

      try
      {
         jsonObject.put ("avatar", avatar);
      }
      catch (Exception e)
      {
      }

      try
      {
         jsonObject.put ("country", country);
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

      try
      {
         jsonObject.put ("team", team.getJsonObject ());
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

   public String getName ()
   {
      return name;
   }

   public void setName (String name)
   {
      this.name = name;
   }

   public String getGigyaId ()
   {
      return gigyaId;
   }

   public void setGigyaId (String gigyaId)
   {
      this.gigyaId = gigyaId;
   }

   public String getAvatar ()
   {
      return avatar;
   }

   public void setAvatar (String avatar)
   {
      this.avatar = avatar;
   }

   public String getCountry ()
   {
      return country;
   }

   public void setCountry (String country)
   {
      this.country = country;
   }

   public CompetitionTeam getTeam ()
   {
      return team;
   }

   public void setTeam (CompetitionTeam team)
   {
      this.team = team;
   }

   public CompetitionScore getScore ()
   {
      return score;
   }

   public void setScore (CompetitionScore score)
   {
      this.score = score;
   }

   /**
    * Always replaces score with a new CompetitionScore, even for a null or empty object, which
    * then gives rank 0, total 0 and null points; the constructor instead leaves score null for {}.
    */
   public void setScore (JSONObject jsonScore)
   {
      score = new CompetitionScore (jsonScore);
   }
}
