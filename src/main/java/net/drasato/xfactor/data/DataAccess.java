/*
 * Wraps the app's remote calls: a version check against a JSON config, paged news feeds fetched as
 * signed XML, chat room and official id lists, and competition API calls for users, teams, scores,
 * leaderboards and a daily question game. Most public methods build a URL (and, for writes, a JSON
 * body), pass it to sendGetRequest or sendPostRequest, parse the text reply and return their
 * results in a string-keyed HashMap with a boolean success flag, catching exceptions instead of
 * throwing them. The news requests sign their query string with getHashValue and append the
 * signature as a hash parameter. One shared instance comes from getInstance, and its apiCode field
 * is added to every competition request.
 */
package net.drasato.xfactor.data;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.drasato.xfactor.data.Configuration.APP_UPDATE_RESPONSE;
import net.drasato.xfactor.data.Configuration.CONTESTANT_TEAM;
import net.drasato.xfactor.data.Configuration.FEED_ENTRY_TYPE;
import net.drasato.xfactor.data.Configuration.FEED_SECTION;
import net.drasato.xfactor.data.Configuration.LANG;
import net.drasato.xfactor.data.competition.objects.CompetitionQuestion;
import net.drasato.xfactor.data.competition.objects.CompetitionScore;
import net.drasato.xfactor.data.competition.objects.CompetitionTeam;
import net.drasato.xfactor.data.competition.objects.CompetitionUser;
import net.drasato.xfactor.data.objects.AppArticle;
import net.drasato.xfactor.data.objects.AppChatRoom;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds no per-request state, so every request method builds its own client, URL and result map
 * from its arguments alone.
 */
public class DataAccess {
	
	/**
	 * Created lazily by the first getInstance call and reused by every later call.
	 */
	private static DataAccess dataAccess = null;
	
	/**
	 * Sent as the code query parameter on competition GET requests and as the code field in
	 * competition POST bodies.
	 */
	String apiCode = "code";
	
	/**
	 * Private so the only way to get an instance is through getInstance.
	 */
	private DataAccess () {
		
	}
	
	public static DataAccess getInstance() {
		// The first call creates the instance, and later calls return that same object.
		if(dataAccess == null) {
			dataAccess = new DataAccess();
		}
		return dataAccess;
	}
	
	/**
	 * Returns UPDATED when the installed versionName is equal to or newer than the config's
	 * app.devices.android.versioncontrol.version, and FORCE_UPDATE when it is older. A missing
	 * key, an unreadable reply or a version part that is not a number, such as "1.2-beta", throws
	 * inside the try and yields FAILED.
	 */
	public APP_UPDATE_RESPONSE isAppUpdated(Activity activity) {
		APP_UPDATE_RESPONSE response = APP_UPDATE_RESPONSE.FAILED;
		try {
			String responseJson = sendGetRequest(Configuration.URL_CONFIG);
			JSONObject jResult = new JSONObject(responseJson);
			JSONObject jApp = jResult.getJSONObject("app");
			JSONObject jDevice = jApp.getJSONObject("devices");
			JSONObject jAndroid = jDevice.getJSONObject("android");
			JSONObject jVersionControl = jAndroid.getJSONObject("versioncontrol");
			String updatedVersion = jVersionControl.getString("version");
			
			// Flag 0 asks for no extra package data, since only versionName is read.
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo (activity.getPackageName(), 0);
			String currentAppVersion = pInfo.versionName;
			
			// Compared part by part as numbers, so 1.10 is newer than 1.9; a missing part counts as 0.
			String[] currentParts = currentAppVersion.split("\\."), updatedParts = updatedVersion.split("\\.");
			// The loop stops at the first part that differs. Example: installed 2.3 against server
			// 2.3.1 gives 0, 0, then 0 - 1 = -1, so FORCE_UPDATE; installed 1.10 against 1.9 gives
			// 10 - 9 = 1 at the second part, so UPDATED.
			int compare = 0;
			for(int i = 0; compare == 0 && i < Math.max(currentParts.length, updatedParts.length); i++)
				compare = (i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0)
						- (i < updatedParts.length ? Integer.parseInt(updatedParts[i]) : 0);
			
			// Zero means every part matched, so an exact match counts as up to date.
			if(compare >= 0)
				response = APP_UPDATE_RESPONSE.UPDATED;
			else
				response = APP_UPDATE_RESPONSE.FORCE_UPDATE;
		} catch(Exception e) {
			response = APP_UPDATE_RESPONSE.FAILED;
		}
		return response;
	}
	
	/**
	 * Builds the query from the section, optional contestant subsection, entry types, tags, poll
	 * flags, paging and language, then signs and sends it. The map holds "array" (AppArticle list,
	 * or null if nothing was parsed), "total" (-1 until a total is read) and "success".
	 */
	public HashMap <String, Object> getFeeds (FEED_SECTION feedSection, ArrayList <FEED_ENTRY_TYPE> arrayFeedTypes, ArrayList <String> arrayTags, 
			boolean flagPolls, boolean flagPollsOnly, int page, int pageSize, LANG lang) {
		
		HashMap <String, Object> mapResult = new HashMap <String, Object> ();
		ArrayList <AppArticle>  arrayArticles = null;
		boolean flagSucces = false;
		int totalItems=-1;
		
		try {
		 StringBuilder  builder= new StringBuilder();
		 
		 builder.append("sections=").append(feedSection.getText());

		 // Check selection of subsections in case of contestants
		 if(feedSection == FEED_SECTION.CONTESTANTS && arrayFeedTypes != null) {
			 
			 String subSection = "";
			 
			 if (arrayFeedTypes.contains(FEED_ENTRY_TYPE.ARTICLE)) 
			 	subSection = "/news";
			 else 
				 if (arrayFeedTypes.contains(FEED_ENTRY_TYPE.VIDEO))
					 subSection = "/videos";
			 	 else 
			 		 if (arrayFeedTypes.contains(FEED_ENTRY_TYPE.PHOTO))
			 			subSection = "/photos";
			 
			 // Stays empty when none of the three types is in the list, and the section is then
			 // sent unchanged.
			 if (subSection.length() > 0) 
				 builder.append(subSection);
		 }
		 

		 // Each type adds its own entryTypes key, so the key repeats; types are sent for
		 // contestants too, in addition to the subsection.
		 if(arrayFeedTypes != null && arrayFeedTypes.size() >0) {
			 for(int i=0; i < arrayFeedTypes.size(); i++) {
				 FEED_ENTRY_TYPE feedType = arrayFeedTypes.get(i);
				 builder.append("&entryTypes=");
				 builder.append(feedType.getText());
			 }
		 }
		 
		 // Tags are appended as given, one editorialTag key per entry, including null or empty
		 // entries.
		 if(arrayTags != null ) {
			 for(int i=0; i < arrayTags.size(); i++) {
				 builder.append("&editorialTag=");
				 builder.append(arrayTags.get(i));
			 }
		 }
		 
		 builder.append("&includePolls=");
		 builder.append(flagPolls);
		 
		 builder.append("&pollsOnly=");
		 builder.append(flagPollsOnly);
		 
		 // A zero or negative page size falls back to 20. The page number is sent unchecked.
		 if(pageSize <= 0)
			 pageSize = 20;
		 
		 builder.append("&pageSize=");
	     builder.append(pageSize);
	     
		 builder.append("&page=");
		 builder.append(page);
		 
		 // UNDEFINED leaves out the lang parameter altogether.
		 if(lang != LANG.UNDEFINED) {
			 builder.append("&lang=");
			 builder.append(lang.toString());
		 }
		 
		 // The signature covers exactly this string, so only parameters appended before this point
		 // are signed; the host and path are not part of it.
		 String params = builder.toString();
		 String hashValue = getHashValue(params);
		 // Base64 output can contain '+', '/' and '=', which have to be percent-encoded to survive
		 // in a query string.
		 hashValue = URLEncoder.encode(hashValue, "UTF-8");
		 
		 // build url
		 String url = Configuration.host + "programNews.xml?";
		 url = url + params + "&hash=" + hashValue;
		 
		 String xmlResult = sendGetRequest(url);
		
		 // A null reply means the request or read failed, and the map then returns success false
		 // and a null array.
		 if(xmlResult != null) {
			 
			 // Set before parsing; a failure while parsing the document or the total falls to the
			 // catch, which resets it to false.
			 flagSucces = true;
			 
			 Document doc = XMLHelper.getDomElement(xmlResult);
				
			 // Reads the text of the first child of the first total element. If that element is
			 // missing, item(0) is null and the cast then throws, so the call fails.
			 NodeList  nlTotal = doc.getElementsByTagName(XMLHelper.TOTAL_SIZE);
			 
			 Element nodeTotal = (Element) nlTotal.item(0);
			 Node nodeValue = nodeTotal.getChildNodes().item(0);
			 String strValue = nodeValue.getNodeValue();
			 
			 // A total that is not a number makes parseInt throw, which also fails the whole call.
			 if(strValue != null)
				 totalItems = Integer.parseInt(strValue);
			 
			 NodeList nl = doc.getElementsByTagName(XMLHelper.ENTRY);
			  
			 arrayArticles = new ArrayList <AppArticle> ();
			  
			 for(int i=0; i < nl.getLength(); i++) {
				 // Each entry has its own try, so one entry that AppArticle rejects is dropped and
				 // the rest are kept; the list can be shorter than the entry count.
				 try {
				 Element e = (Element) nl.item(i);
				 AppArticle article = new AppArticle(e);
				 arrayArticles.add(article);
				 } catch(Exception iioe) {
					 
				 }
			  }
			 
		 }
		} catch(Exception e) {
			flagSucces = false;
		}
		
		// The same keys are written on every path, so callers can read them without checking that
		// they exist.
		mapResult.put("array", arrayArticles);
		mapResult.put("total", totalItems);
	    mapResult.put("success", flagSucces);
		
		
		return mapResult;		
	}
	
	/**
	 * Retrieve cast news
	 * @param feedSection
	 * @param arrayTags
	 * @param page
	 * @param pageSize
	 */
	public HashMap <String, Object> getCastNews (FEED_SECTION feedSection, ArrayList <String> arrayTags, 
																int page, int pageSize) {
		// Fetches a section page with only tags and paging, always excluding polls and sending no
		// entry types or language. Unlike getFeeds, a single entry that fails to parse fails the
		// whole call, and success is set only once every entry has been added.
		HashMap <String, Object> mapResult = new HashMap <String, Object> ();
		ArrayList <AppArticle>  arrayArticles = null;
		boolean flagSuccess = false;
		int totalItems = -1;
		 
		try {
			String url = Configuration.host + "programNews.xml?";
			StringBuilder builder = new StringBuilder("sections=" + feedSection.getText());
			String editTag;
			
			 if (arrayTags != null) {
				 for(int i=0; i < arrayTags.size(); i++) {
					 editTag = arrayTags.get(i); 
					 // Null or empty tags are skipped rather than sent as empty parameters.
					 if (editTag != null && editTag.length() > 0) {
						 builder.append("&editorialTags=");
						 builder.append(editTag);
					 }
				 }
			 }
			
			 builder.append("&includePolls=false");
			 
			 if(pageSize <= 0)
				 pageSize = 20;
			
			 builder.append("&pageSize=");
			 builder.append(pageSize);
		     
			 builder.append("&page=");
			 builder.append(page);
			 
			 String params = builder.toString();
			 String hashValue = getHashValue(params);
			 hashValue = URLEncoder.encode(hashValue, "UTF-8");
			 
			 // The signature is computed over the parameters before the hash parameter is
			 // appended, as in getFeeds.
			 url = url + params + "&hash=" + hashValue;

			 String xmlResult = sendGetRequest(url);
			 Document doc = XMLHelper.getDomElement(xmlResult);
						
			 NodeList  nlTotal = doc.getElementsByTagName(XMLHelper.TOTAL_SIZE);
			 
			 Element nodeTotal = (Element) nlTotal.item(0);
			 Node nodeValue = nodeTotal.getChildNodes().item(0);
			 String strValue = nodeValue.getNodeValue();
			 
			 if(strValue != null)
				 totalItems = Integer.parseInt(strValue);
			 
			 NodeList nl = doc.getElementsByTagName(XMLHelper.ENTRY);
			  
			 // Assigned before the loop, so on a parse failure the returned array holds the
			 // entries read so far while success is false.
			 arrayArticles = new ArrayList <AppArticle> ();
			  
			 Element e;
			 AppArticle article;
			  
			 for(int i=0; i < nl.getLength(); i++) {
				 e = (Element) nl.item(i);
				 article = new AppArticle(e);
				 arrayArticles.add(article);
			 } 			 
			 
			 // Reached only after the total and every entry have been parsed.
			 flagSuccess = true;
			
		} catch(Exception e) {
			flagSuccess = false;
		}
			
		mapResult.put("array", arrayArticles);
		mapResult.put("total", totalItems);
		mapResult.put("success", flagSuccess);
			
		return mapResult;		
	}
	
	/**
	 * Retrieve contestants team videos, photos news
	 * @param contestantTeam
	 * @param arrayTags
	 * @param page
	 * @param pageSize
	 */
	public HashMap <String, Object> getContestantsTeamNews (CONTESTANT_TEAM contestantTeam, ArrayList <String> arrayTags, 
			int page, int pageSize) {
		
		 // Same flow as getCastNews, but the section path is fixed to the contestants section
		 // followed by "/" and the team text.
		 HashMap <String, Object> mapResult = new HashMap <String, Object> ();
		 ArrayList <AppArticle> arrayArticles = null;
		 boolean flagSuccess = false;
		 int totalItems=-1;
			
		try {
		String url = Configuration.host + "programNews.xml?";
		// For example a team text of "x" gives sections=<contestants text>/x.
		StringBuilder builder = new StringBuilder("sections=" + FEED_SECTION.CONTESTANTS.getText() 
				+ "/" + contestantTeam.getText());
		String editTag;
		
			 if (arrayTags != null) {
				 for(int i=0; i < arrayTags.size(); i++) {
					 editTag = arrayTags.get(i);
					 if (editTag != null && editTag.length() > 0) {
						 builder.append("&editorialTags=");
						 builder.append(editTag);
					 }
				 }
			 }
			
		builder.append("&includePolls=false");
			
		if(pageSize <= 0)
			pageSize = 20;
			 
			builder.append("&pageSize=");
			builder.append(pageSize);
			
			builder.append("&page=");
			builder.append(page);
			 
			String params = builder.toString();
			String hashValue = getHashValue(params);
			hashValue = URLEncoder.encode(hashValue, "UTF-8");
			 
			url = url + params + "&hash=" + hashValue;

		 String xmlResult = sendGetRequest(url);
		 Document doc = XMLHelper.getDomElement(xmlResult);
					
		 NodeList  nlTotal = doc.getElementsByTagName(XMLHelper.TOTAL_SIZE);
		 
		 Element nodeTotal = (Element) nlTotal.item(0);
		 Node nodeValue = nodeTotal.getChildNodes().item(0);
		 String strValue = nodeValue.getNodeValue();
		 
		 if(strValue != null)
			 totalItems = Integer.parseInt(strValue);
		 
		 NodeList nl = doc.getElementsByTagName(XMLHelper.ENTRY);
		  
		 arrayArticles = new ArrayList <AppArticle> ();
		  
		 Element e;
		 AppArticle article;
		  
		 // Any entry that AppArticle rejects aborts the loop and leaves success false with a
		 // partial array.
		 for(int i=0; i < nl.getLength(); i++) {
			 e = (Element) nl.item(i);
			 article = new AppArticle(e);
			 arrayArticles.add(article);
		 }			  	 
		 flagSuccess = true;
	} catch(Exception e) {
		flagSuccess = false;
	}
		mapResult.put("array", arrayArticles);
		mapResult.put("total", totalItems);
		mapResult.put("success", flagSuccess);
		return mapResult;		
	}

	
	/**
	 * Success is true only when the reply contains a chat_rooms array and every element is turned
	 * into an AppChatRoom; any exception is swallowed and leaves success false.
	 */
	public HashMap <String, Object> getChatRooms() {
		HashMap <String, Object> mapResult = new HashMap <String, Object> ();
		boolean flagSuccess = false;
		ArrayList <AppChatRoom> array = null;
		
		try {
			JSONObject jChatRoom;
			String url = Configuration.URL_CHAT_ROOMS;
			String response = sendGetRequest(url);
			if(response != null) {
			 JSONObject jResult = new JSONObject(response);
			 if(jResult.has("chat_rooms")) {
				JSONArray jArray = jResult.getJSONArray("chat_rooms");
				if(jArray != null) {
					// Sized to the element count, because every element is added.
					array = new ArrayList <AppChatRoom> (jArray.length());
					for(int i=0; i < jArray.length(); i++) {
						jChatRoom = jArray.getJSONObject(i);
						AppChatRoom chatRoom = new AppChatRoom(jChatRoom);
						array.add(chatRoom);
					}
					flagSuccess = true;
				}
			 }
			}
		} catch(Exception e) {
			
		}
		
		mapResult.put("success", flagSuccess);
		mapResult.put("array", array);
		
		return mapResult;
	}
	
	/**
	 * Each element of official_gids is expected to be an object, and its "gids" string is what
	 * gets collected; an element of another shape throws and leaves success false.
	 */
	public HashMap <String, Object> getChatOfficialsIds() {
		HashMap <String, Object> mapResult = new HashMap <String, Object> ();
		boolean flagSuccess = false;
		ArrayList <String> array = null;
		
		try {
			JSONObject jChatOfficial;
			String url = Configuration.URL_CHAT_OFFICIALS;
			String response = sendGetRequest(url);
			if(response != null) {
			 JSONObject jResult = new JSONObject(response);
			 if(jResult.has("official_gids")) {
				JSONArray jArray = jResult.getJSONArray("official_gids");
				if(jArray != null) {
					array = new ArrayList <String> (jArray.length());
					for(int i=0; i < jArray.length(); i++) {
						jChatOfficial = jArray.getJSONObject(i);
						String officialId = jChatOfficial.getString("gids");
						array.add(officialId);
					}
					flagSuccess = true;
				}
			 }
			}
		} catch(Exception e) {
			
		}
		
		mapResult.put("success", flagSuccess);
		mapResult.put("array", array);
		
		return mapResult;
	}
	
	/**
	 * The reply's own status field, not the HTTP status, decides the outcome: 200 with data gives
	 * a registered user, a 4xx status with error code 1400 gives success with isRegistered false
	 * and a null user, and anything else gives success false.
	 */
	public HashMap <String, Object> getCompetitionUser (String userId) {
		HashMap <String, Object> mapResult = new HashMap <String, Object> ();
		boolean flagSuccess = false;
		boolean isRegistered = false;
		CompetitionUser competitionUser = null;
		
		try {
			String url = Configuration.URL_API_COMPETITION + "/users/"+ userId +"?code=" + apiCode;
			String response = sendGetRequest(url);
			if(response != null) {
				JSONObject jResult = new JSONObject(response);
				
				if(jResult.has("status")) {
				 int status = jResult.getInt("status");
					
					 // A 200 status without data counts as a failure, even though isRegistered
					 // stays true.
					 if(status == 200) {  // success
							flagSuccess = true;
							isRegistered = true;
							if(jResult.has("data")) {
								JSONObject jData = jResult.getJSONObject("data"); 
								competitionUser = new CompetitionUser(jData);
							} else
								flagSuccess = false;
						} else 	if(status >= 400 && status < 500) {
						// A 4xx reply without an error object throws here and ends up as success
						// false.
						JSONObject jError = jResult.getJSONObject("error");
						int errorCode = jError.getInt("code");
						if (errorCode == 1400) { // not registered, still a successful request
							flagSuccess = true;
							isRegistered = false;
						}
				    }
				}
		   }
		} catch(Exception e) {
			flagSuccess = false;
		}
		mapResult.put("success", flagSuccess);
		mapResult.put("isRegistered", isRegistered);
		mapResult.put("user", competitionUser);
		return mapResult;
	}
	
	/**
	 * Success requires status 200 with a data object, which becomes the CompetitionScore; any
	 * other status leaves score null.
	 */
	public HashMap <String, Object> getCompetitionUserScore (String userId) {
		HashMap <String, Object> mapResult = new HashMap <String, Object> ();
		boolean flagSuccess = false;
		CompetitionScore competitionScore = null;
		
		try {
			String url = Configuration.URL_API_COMPETITION + "/users/"+ userId +"/score?code=" + apiCode;
			String response = sendGetRequest(url);
			if(response != null) {
				JSONObject jResult = new JSONObject(response);
				if(jResult.has("status")) {
					int status = jResult.getInt("status");
					if(status == 200) {
						flagSuccess = true;
						if(jResult.has("data")) {
							JSONObject jData = jResult.getJSONObject("data"); 
							competitionScore = new CompetitionScore(jData);
						} else
							flagSuccess = false;
					}
				}
		   }
		} catch(Exception e) {
			flagSuccess = false;
		}
		mapResult.put("success", flagSuccess);
		mapResult.put("score", competitionScore);
		return mapResult;
	}
	
	/**
	 * A 200 reply with an empty data array gives success true and an empty list, while a missing
	 * data key gives success false and a null list.
	 */
	public HashMap <String, Object> getCompetitionTeams () {
		HashMap <String, Object> mapResult = new HashMap <String, Object> ();
		boolean flagSuccess = false;
		ArrayList <CompetitionTeam> arrayCompetitionTeams = null;
		
		try {
			String url = Configuration.URL_API_COMPETITION + "/teams" +"?code=" + apiCode;
			String response = sendGetRequest(url);
			if(response != null) {
				JSONObject jResult = new JSONObject(response);
				
				if(jResult.has("status")) {
					int status = jResult.getInt("status");
					if(status == 200) {
						flagSuccess = true;
						if(jResult.has("data")) {
							JSONArray jTeams = jResult.getJSONArray("data"); 

							arrayCompetitionTeams = new ArrayList <CompetitionTeam> ();
							JSONObject jTeam;
							
							for(int i=0; i < jTeams.length(); i++) {
								jTeam = jTeams.getJSONObject(i);
								CompetitionTeam competitionTeam = new CompetitionTeam(jTeam);
								arrayCompetitionTeams.add(competitionTeam);
							}
							
						} else
							flagSuccess = false;
					}
				}
			}
		} catch(Exception e) {
			flagSuccess = false;
		}
		mapResult.put("success", flagSuccess);
		mapResult.put("array", arrayCompetitionTeams);
		return mapResult;
	}
	
	/**
	 * Same status and data rules as the other single-object competition reads, keyed by the team
	 * slug in the path.
	 */
	public HashMap <String, Object> getCompetitionTeam (String teamSlug) {
		HashMap <String, Object> mapResult = new HashMap <String, Object> ();
		boolean flagSuccess = false;
		CompetitionTeam competitionTeam = null;
		
		try {
			String url = Configuration.URL_API_COMPETITION + "/teams/"+ teamSlug +"?code=" + apiCode;
			String response = sendGetRequest(url);
			if(response != null) {
				JSONObject jResult = new JSONObject(response);
				
				if(jResult.has("status")) {
					int status = jResult.getInt("status");
					if(status == 200) {
						flagSuccess = true;
						if(jResult.has("data")) {
							JSONObject jData = jResult.getJSONObject("data"); 
							competitionTeam = new CompetitionTeam(jData);
						} else
							flagSuccess = false;
					}
				}
		   }
		} catch(Exception e) {
			flagSuccess = false;
		}
		mapResult.put("success", flagSuccess);
		mapResult.put("team", competitionTeam);
		return mapResult;
	}
	
	/**
	 * Posts the member details as a JSON body, with the code in the body rather than in the URL,
	 * and on a 200 reply with data returns the created CompetitionUser.
	 */
	public HashMap <String, Object> joimCompetitionTeam (String name, String gigyaId, String avatar, String country , String teamSlug) {
		HashMap <String, Object> mapResult = new HashMap <String, Object> ();
		boolean flagSuccess = false;
		CompetitionUser competitionUser = null;
		
		try {
			// A null or empty avatar is replaced by the literal "avatar", so the field is never
			// sent empty.
			if (avatar == null || avatar.isEmpty())
			{
					avatar = "avatar";
			}
			JSONObject joPairs = new JSONObject ();
			joPairs.put("name", name);
			joPairs.put("gigya_id", gigyaId);
			joPairs.put("avatar", avatar);
			joPairs.put("country", country);
			joPairs.put("code", apiCode);
			
			String url = Configuration.URL_API_COMPETITION + "/teams/"+ teamSlug +"/join";
			String response = sendPostRequest(url, joPairs);
			if(response != null) {
				JSONObject jResult = new JSONObject(response);
				if(jResult.has("status")) {
					int status = jResult.getInt("status");
					if(status == 200) {
						flagSuccess = true;
						if(jResult.has("data")) {
							JSONObject jData = jResult.getJSONObject("data");
							competitionUser = new CompetitionUser(jData);
						} else
							flagSuccess = false;
					}
				}
			}
		} catch(Exception e) {
			flagSuccess = false;
		}		
		mapResult.put("success", flagSuccess);
		mapResult.put("user", competitionUser);
		return mapResult;
	}
	
	/**
	 * Posts the four counters as JSON numbers and returns the score from the reply's data object.
	 */
	public HashMap <String, Object> updateCompetitionUserScore (String userId, long sharing, long commenting, long chatting, long others) {
		HashMap <String, Object> mapResult = new HashMap <String, Object> ();
		boolean flagSuccess = false;
		CompetitionScore competitionScore = null;
		
		try {
			String url = Configuration.URL_API_COMPETITION + "/users/"+ userId +"/score";
			
			JSONObject joPairs = new JSONObject ();
			joPairs.put("sharing", sharing);
			joPairs.put("commenting", commenting);
			joPairs.put("chatting", chatting);
			joPairs.put("others", others);
			joPairs.put("code", apiCode);
			
			String response = sendPostRequest(url, joPairs);
			if(response != null) {
				JSONObject jResult = new JSONObject(response);
				if(jResult.has("status")) {
					int status = jResult.getInt("status");
					if(status == 200) {
						flagSuccess = true;
						if(jResult.has("data")) {
							JSONObject jData = jResult.getJSONObject("data"); 
							competitionScore = new CompetitionScore(jData);
						} else
							flagSuccess = false;
					}
				}
			}
		} catch(Exception e) {
			flagSuccess = false;
		}
		mapResult.put("success", flagSuccess);
		mapResult.put("score", competitionScore);
		return mapResult;
	}
	
	/**
	 * Page and limit go into the query as given. Total and page default to 0 when absent, and are
	 * read on a 200 reply even when data is missing.
	 */
	public HashMap <String, Object> getCompetitionTeamMembers (String teamSlug, int page, int limit) {
		HashMap <String, Object> mapResult = new HashMap <String, Object> ();
		boolean flagSuccess = false;
		int total = 0;
		int currentPage = 0;
		ArrayList <CompetitionUser> arrayCompetitionUsers = null;
		
		try {
			String url = Configuration.URL_API_COMPETITION + "/teams/" + teamSlug + "/members" + "?code=" + apiCode + "&page="+page+"&limit="+limit;
			String response = sendGetRequest(url);
			if(response != null) {
				JSONObject jResult = new JSONObject(response);

				if(jResult.has("status")) {
					int status = jResult.getInt("status");
					if(status == 200) {
						flagSuccess = true;
						if(jResult.has("data")) {
							JSONArray jMembers = jResult.getJSONArray("data"); 

							arrayCompetitionUsers = new ArrayList <CompetitionUser> ();
							JSONObject jMember;
							
							for(int i=0; i < jMembers.length(); i++) {
								jMember = jMembers.getJSONObject(i);
								CompetitionUser user = new CompetitionUser(jMember);
								arrayCompetitionUsers.add(user);
							}
						} else {
							flagSuccess = false;
						}
						
						// Read after the data check, so a 200 reply without data still reports its
						// paging values alongside success false.
						if(jResult.has("total"))
							total = jResult.getInt("total");
						if(jResult.has("page"))
							currentPage = jResult.getInt("page");
							
					}
				}
			}
		} catch(Exception e ) {
			flagSuccess = false;
		}
		
		mapResult.put("success", flagSuccess);
		mapResult.put("array", arrayCompetitionUsers);
		mapResult.put("page", currentPage);
		mapResult.put("total", total);
		return mapResult;
	}
	
	/**
	 * Same rules as getCompetitionUserScore, but for a team slug.
	 */
	public HashMap <String, Object> getCompetitionTeamScore (String teamSlug) {
		HashMap <String, Object> mapResult = new HashMap <String, Object> ();
		boolean flagSuccess = false;
		CompetitionScore competitionScore = null;
		
		try {
			String url = Configuration.URL_API_COMPETITION + "/teams/" + teamSlug + "/score" + "?code=" + apiCode;
			String response = sendGetRequest(url);
			if(response != null) {
				JSONObject jResult = new JSONObject(response);
				
				if(jResult.has("status")) {
					int status = jResult.getInt("status");
					if(status == 200) {
						flagSuccess = true;
						if(jResult.has("data")) {
							JSONObject jData = jResult.getJSONObject("data"); 
							competitionScore = new CompetitionScore(jData);
						} else
							flagSuccess = false;
					}
				}
		   }
		} catch(Exception e) {
			flagSuccess = false;
		}
		mapResult.put("success", flagSuccess);
		mapResult.put("score", competitionScore);
		return mapResult;
	}
	
	/**
	 * Always asks for ranksCount top ranks, and adds the user id and user ranking count only when
	 * userId is not null.
	 */
	public HashMap <String, Object> getCompetitionTeamLeaderboard (String teamSlug, String userId, int ranksCount, int userRanksCount) {
		HashMap <String, Object> mapResult = new HashMap <String, Object> ();
		boolean flagSuccess = false;
		ArrayList <CompetitionUser> arrayTopCompetitionUsers = null;
		ArrayList <CompetitionUser> arrayUserCompetitionUsers = null;
		int position = -1;
		
		try {
			String url = Configuration.URL_API_COMPETITION + "/teams/" + teamSlug + "/leaderboard" + "?code=" + apiCode;
			url = url + "&ranks_count=" + ranksCount;
			if(userId != null) {
				url = url + "&user_id=" + userId;
				url = url + "&user_ranking_count=" + userRanksCount;
			}
			String response = sendGetRequest(url);
			if(response != null) {
				JSONObject jResult = new JSONObject(response);

				if(jResult.has("status")) {
					int status = jResult.getInt("status");
					if(status == 200) {
						flagSuccess = true;
						// Inside data, ranks, user_ranking and position are each optional: missing
						// lists stay null and a missing position stays -1, while success is still
						// true.
						if(jResult.has("data")) {
							
							JSONObject jData = jResult.getJSONObject("data");
							
							if(jData.has("ranks")) {
								JSONArray jRanks = jData.getJSONArray("ranks");
								arrayTopCompetitionUsers = new ArrayList <CompetitionUser> ();
								for(int i=0; i < jRanks.length(); i++) {
									JSONObject jRank = jRanks.getJSONObject(i);
									CompetitionUser competitionUser = new CompetitionUser(jRank);
									arrayTopCompetitionUsers.add(competitionUser);
								}
							}
							
							if(jData.has("user_ranking")) {
								JSONArray jRanks = jData.getJSONArray("user_ranking");
								arrayUserCompetitionUsers = new ArrayList <CompetitionUser> ();
								for(int i=0; i < jRanks.length(); i++) {
									JSONObject jRank = jRanks.getJSONObject(i);
									CompetitionUser competitionUser = new CompetitionUser(jRank);
									arrayUserCompetitionUsers.add(competitionUser);
								}
							}
							
							if(jData.has("position")) {
								position = jData.getInt("position");
							}
						} else
							flagSuccess = false;
					}
				}
		   }
		} catch(Exception e) {
			flagSuccess = false;
		}
		mapResult.put("success", flagSuccess);
		mapResult.put("arrayUserRanks", arrayUserCompetitionUsers);
		mapResult.put("arrayTopRanks", arrayTopCompetitionUsers);
		mapResult.put("position", position);
		return mapResult;
	}
	
	/**
	 * The map uses "isSuccess" rather than "success". A status of 400 with error code 1600 gives
	 * success with isAnswered true and no question; 200 with data gives the question; other
	 * replies or exceptions leave success false.
	 */
	public HashMap <String, Object> getCompetitionQuestion (String userId) {
		HashMap <String, Object> mapResult = new HashMap <String, Object> ();
		boolean flagSuccess = false;
		boolean isUserTodayAnswered = false;
		CompetitionQuestion competitionQuestion = null;
		
		try {
			String url = Configuration.URL_API_COMPETITION + "/games/find-the-x/question?code=" +apiCode;
			url += "&user_id=" + userId; 
			String response = sendGetRequest(url);
			if(response != null) {
				JSONObject jResult = new JSONObject(response);
				if(jResult.has("status")) {
					int status = jResult.getInt("status");
					// A 400 reply with another error code leaves both flags false.
					if (status == 400 && jResult.has("error")) {
						JSONObject jError = jResult.getJSONObject("error");
						int errorCode = jError.getInt("code");  
						if (errorCode == 1600) {
							flagSuccess = true;
							isUserTodayAnswered = true;
						}
					}
					else if(status == 200) {
						isUserTodayAnswered = false;
						if(jResult.has("data")) {
							JSONObject jData = jResult.getJSONObject("data"); 
							competitionQuestion = new CompetitionQuestion(jData);
							// Set only after CompetitionQuestion is built, so a data object it
							// rejects leaves success false.
							flagSuccess = true;
						}
					}
				}
				
		   }
		} catch(Exception e) {
		}
		mapResult.put("isSuccess", flagSuccess);
		mapResult.put("isAnswered", isUserTodayAnswered);
		mapResult.put("question", competitionQuestion);
		
		return mapResult;
	}
	
	/**
	 * Posts the user id, the chosen item id as answer_id, and the code. A 200 reply with data
	 * returns the new score, and a 400 reply with error code 1600 counts as success with
	 * isAnsweredPreviously true and a null score.
	 */
	public HashMap <String, Object> submitCompetitionAnswer (String userId, String questionId, String itemId) {
		HashMap <String, Object> mapResult = new HashMap <String, Object> ();
		boolean isSuccess = false;
		boolean isAnsweredPreviously = false;
		CompetitionScore competitionScore = null;
		
		try {
			String url = Configuration.URL_API_COMPETITION + "/games/find-the-x/questions/"+ questionId +"/answer";
			
			JSONObject joPairs = new JSONObject ();
			joPairs.put("user_id", userId);
			joPairs.put("answer_id", itemId);
			joPairs.put("code", apiCode);
			
			String response = sendPostRequest(url, joPairs);
			if(response != null) {
				JSONObject jResult = new JSONObject(response);
				
				if(jResult.has("status")) {
					int status = jResult.getInt("status");
					if(status == 200) {
						isSuccess = true;
						if(jResult.has("data")) {
							JSONObject jData = jResult.getJSONObject("data"); 
							competitionScore = new CompetitionScore(jData);
						} else
							isSuccess = false;
					}
					else if (status == 400 && jResult.has("error")) {
						JSONObject jError = jResult.getJSONObject("error");
						int errorCode = jError.getInt("code");  
						if (errorCode == 1600) {
							isAnsweredPreviously = true;
							isSuccess = true;
						}
					}
				}
			}
		} catch(Exception e) {
			// Any exception resets success, including one thrown after a 200 status had set it.
			isSuccess = false;
		}
		mapResult.put("isSuccess", isSuccess);
		mapResult.put("isAnsweredPreviously", isAnsweredPreviously);
		mapResult.put("score", competitionScore);
		return mapResult;
	}
	
	/**
	 * Asks the competition API to send a push notification.
	 * @param gigyaId
	 */
	public void requestPerformPN(String gigyaId ) {
		// Sends a POST with no body, with all values in the query string; the reply is ignored and
		// failures are swallowed, so the caller cannot tell whether it worked.
		try {
			String url = Configuration.URL_API_COMPETITION + "/notifications/send?" + "user_id=" + gigyaId + "&code="+apiCode;
			
			sendPostRequest(url, null);
		} catch(Exception e) {
		}
	}
	
	
	// HMAC-SHA256 signature of the request parameters, Base64 encoded
	private static String getHashValue (String data)  {
		String signature="";
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			// getBytes() without a charset uses the platform default, which is UTF-8 on Android.
			SecretKeySpec secret = new SecretKeySpec("HMAC_SECRET_PLACEHOLDER".getBytes (), "HmacSHA256");
			mac.init (secret);
			byte[] digest = mac.doFinal (data.getBytes ());
			// A 32-byte digest encodes to 44 characters; Base64.DEFAULT adds a trailing newline,
			// which trim removes.
			byte[] chars = Base64.encode(digest, Base64.DEFAULT);
			signature = new String (chars, "UTF-8");
			signature = signature.trim();
		} catch (Exception ex) {
		}
	    
	    return signature;
	}
	
	

	/**
	 * Uses a new client for each call and returns null if the request or the read fails. The HTTP
	 * status is not checked, so an error page comes back as ordinary text.
	 */
	String sendGetRequest (String url) {

		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse response;
		
		try { 
		   HttpGet request = new HttpGet(url);
		   response = httpClient.execute(request);
		   		
		} catch(Exception e) {
		   return null;
		}
		   		      
		// Stays "" for an empty body, so callers get "" rather than null in that case.
		String str = "";
		try {
		   BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		   StringBuilder s = new StringBuilder();
		   String line;
		      
		   while ((line = reader.readLine()) != null) {
		   // Each line is followed by "\n", so a non-empty result always ends with a newline.
		   s.append(line + "\n");
		   }
		   reader.close();
		   
		   str = s.toString();
		} catch (Exception e) {
			str = null;
		}
		 
		return str;
	}
	
	
	/**
	 * Sends the JSON body as UTF-8 with content type application/json only when params is not
	 * null. Returns the trimmed reply text, or null when the request or the read fails.
	 */
	private String sendPostRequest (String url, JSONObject params) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse response;
		
		try {
		   HttpPost post = new HttpPost(url);
			
		   if(params != null) {
				StringEntity entity = new StringEntity(params.toString(), "UTF-8");
			    entity.setContentType("application/json");
			    post.setEntity(entity);
		   }
		   
		   response = httpClient.execute(post);
		   		
		   
		} catch(Exception e) {
		   return null;
		}
		   		      
		// Starts as null, so a failed read returns null instead of an empty string.
		String str = null;
		try {
		   BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		   StringBuilder s = new StringBuilder();
		   String line;
		      
		   while ((line = reader.readLine()) != null) {
		   s.append(line + "\n");
		   }
		   reader.close();
		   
		   str = s.toString();
		   // Removes the trailing newline added by the read loop, as well as any other surrounding
		   // whitespace.
		   str = str.trim();
		} catch (Exception e) {}
		
		return str;
	}

}
