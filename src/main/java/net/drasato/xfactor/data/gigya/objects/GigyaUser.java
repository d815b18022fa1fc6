/*
 * Builds a user profile from a Gigya GSObject in one of two layouts, chosen by isLogin. The login
 * layout keeps the raw JSON, reads socialProviders, takes personal fields from a nested profile
 * object and extra fields from an optional data object. The other layout reads the same fields
 * flat from the top level, uses providers instead, and takes the display name from nickname. Each
 * field is read under its own try, so a missing or malformed key leaves only that field at its
 * default. After construction, updateProviders rewrites the stored JSON and raises the provider
 * flags.
 */
package net.drasato.xfactor.data.gigya.objects;

import com.gigya.socialize.GSObject;

import net.drasato.xfactor.data.Configuration;

public class GigyaUser {

    String name = "";
    String id = "";
    String photoUrl = "";
    /**
     * MALE is the default. Only a gender value of exactly f switches it to FEMALE, so any other
     * value or a missing key leaves MALE.
     */
    Configuration.GENDER gender = Configuration.GENDER.MALE;
    String email = "";
    String firstName = "";
    String lastName = "";
    String country = "";
    int birthDay = 0;
    int birthMonth = 0;
    int birthYear = 0;

    /**
     * phoneNumber and the two registration fields start null rather than empty, so callers see
     * null when the source lacks them.
     */
    String phoneNumber = null;
    String thumbnailURL = "";

    /**
     * The raw account JSON, filled only in the login branch. For the flat layout it stays null, so
     * getGsonString returns null and updateProviders has no stored JSON to parse.
     */
    String jsonObject = null;

    boolean facebook = false;
    boolean site = false;
    boolean twitter = false;

    String registrationOrigin = null;
    String registrationUsage = null;

    public GigyaUser(GSObject incomingUser, boolean isLogin){

        // A null source leaves every field at its default.
        if(incomingUser != null){

            GSObject profile;
            GSObject data;

            if(isLogin){

                try{
                    jsonObject = incomingUser.toString();
                }
                catch (Exception e){
                }

                try{
                    id = incomingUser.getString("UID");
                }
                catch (Exception e){
                }

                try {
                    // Providers are matched by substring, so a value such as site,facebook sets
                    // site and facebook and leaves twitter false.
                    if (incomingUser.containsKey("socialProviders")) {

                        String activeProviders = incomingUser.getString("socialProviders", null);
                        if (activeProviders != null) {

                            if (activeProviders.contains("site")) {
                                site = true;
                            }

                            if (activeProviders.contains("facebook")) {
                                facebook = true;
                            }

                            if (activeProviders.contains("twitter")) {
                                twitter = true;
                            }
                        }
                    }
                }
                catch (Exception e){
                }

                // The rest of the login branch runs only if this block does not throw. If
                // getObject throws, the constructor returns with only jsonObject, id and the
                // provider flags filled. A failed first or last name read does not cause the
                // return, since each has its own catch.
                try{

                    profile = incomingUser.getObject("profile");
                    // data is optional. When the key is absent, data stays null and the later
                    // reads from it throw NullPointerException into their catches, leaving
                    // phoneNumber and the registration fields null.
                    data = incomingUser.containsKey("data") ? incomingUser.getObject("data") : null;

                    try{
                        firstName = profile.getString("firstName");
                    }
                    catch (Exception e){
                    }

                    try{
                        lastName = profile.getString("lastName");
                    }
                    catch (Exception e){
                    }

                    // Joins both parts and trims the result, so a first name Ann with an empty
                    // last name gives Ann without a trailing space.
                    if(firstName != null && lastName != null){
                        name = (firstName + " " + lastName).trim();
                    }
                }
                catch (Exception e){
                    // Without a profile object there is nothing more to read
                    return;
                }

                try{
                    email = profile.getString("email");
                }
                catch (Exception e){
                }

                try{
                    country = profile.getString("country");
                }
                catch (Exception e){
                }

                try{
                    // Each birth date part stays 0 when absent or unreadable, so 0 is what callers
                    // see for a missing part.
                    birthDay = profile.getInt("birthDay");
                }
                catch (Exception e){
                }

                try{
                    birthMonth = profile.getInt("birthMonth");
                }
                catch (Exception e){
                }

                try{
                    birthYear = profile.getInt("birthYear");
                }
                catch (Exception e){
                }

                try{
                    photoUrl = profile.getString("photoURL");
                }
                catch (Exception e){
                }

                try{
                    thumbnailURL = profile.getString("thumbnailURL");
                }
                catch (Exception e){
                }

                try{
                    String sex = profile.getString("gender");
                    if(sex.equals("f")) gender = Configuration.GENDER.FEMALE;
                }
                catch (Exception e){
                }

                try{
                    phoneNumber = data.getString("phoneNumber");
                }
                catch (Exception e){
                }

                try {
                    registrationOrigin = data.getString("registrationOrigin");
                }
                catch (Exception e){
                }

                try {
                    registrationUsage = data.getString("registrationUsage");
                }
                catch (Exception e){
                }
            }
            else{

                try{
                    id = incomingUser.getString("UID");
                }
                catch (Exception e){
                }

                try {
                    // Same substring matching as in the login branch, but read from the providers
                    // key.
                    if (incomingUser.containsKey("providers")) {

                        String activeProviders = incomingUser.getString("providers", null);
                        if (activeProviders != null) {

                            if (activeProviders.contains("site")) {
                                site = true;
                            }

                            if (activeProviders.contains("facebook")) {
                                facebook = true;
                            }

                            if (activeProviders.contains("twitter")) {
                                twitter = true;
                            }
                        }
                    }
                }
                catch (Exception e){
                }

                try{
                    firstName = incomingUser.getString("firstName");
                }
                catch (Exception e){
                }

                try{
                    lastName = incomingUser.getString("lastName");
                }
                catch (Exception e){
                }

               try{
                   // Here the display name comes from nickname, not from joining the first and
                   // last names, so name stays empty when nickname is absent even if both name
                   // parts were read.
                   name = incomingUser.getString("nickname");
                }
                catch (Exception e){
                }

                try{
                    email = incomingUser.getString("email");
                }
                catch (Exception e){
                }

                try{
                    country = incomingUser.getString("country");
                }
                catch (Exception e){
                }

                try{
                    birthDay = incomingUser.getInt("birthDay");
                }
                catch (Exception e){
                }

                try{
                    birthMonth = incomingUser.getInt("birthMonth");
                }
                catch (Exception e){
                }

                try{
                    birthYear = incomingUser.getInt("birthYear");
                }
                catch (Exception e){
                }

                try{
                    photoUrl = incomingUser.getString("photoURL");
                }
                catch (Exception e){
                }

                try{
                    thumbnailURL = incomingUser.getString("thumbnailURL");
                }
                catch (Exception e){
                }

                try{
                    String sex = incomingUser.getString("gender");
                    if(sex.equals("f")) gender = Configuration.GENDER.FEMALE;
                }
                catch (Exception e){
                }

                try{
                    phoneNumber = incomingUser.getString("phoneNumber");
                }
                catch (Exception e){
                }

                try {
                    registrationOrigin = incomingUser.getString("registrationOrigin");
                }
                catch (Exception e){
                }

                try {
                    registrationUsage = incomingUser.getString("registrationUsage");
                }
                catch (Exception e){
                }
            }
        }
    }

    /**
     * Parses the stored JSON, replaces socialProviders, serializes it again, then raises the flag
     * of each provider named in newProviders. Flags are only ever set to true, so a provider left
     * out of newProviders keeps its earlier value. If parsing jsonObject throws, neither the JSON
     * nor any flag changes, because both are written only after the parse.
     */
    public void updateProviders(String newProviders){

        try{

            GSObject obj = new GSObject(jsonObject);
            obj.put("socialProviders", newProviders);
            jsonObject = obj.toString();

            if(newProviders.contains("site")){

                site = true;
            }

            if(newProviders.contains("facebook")){

                facebook = true;
            }

            if(newProviders.contains("twitter")){

                twitter = true;
            }

        }
        catch (Exception e){
        }
    }

    /**
     * Returns the raw account JSON, including any provider update, or null for a user built from
     * the flat layout.
     */
    public String getGsonString(){

        return jsonObject;
    }

    public int getBirthDay(){

        return birthDay;
    }

    public int getBirthMonth(){

        return birthMonth;
    }

    public int getBirthYear(){

        return birthYear;
    }

    public String getName(){

        return name;
    }

    public String getId(){

        return id;
    }

    /**
     * Picks one of the two stored image URLs. Both start empty and stay empty when the source
     * lacks them.
     */
    public String getPhotoUrl(boolean isThumbnail){

        return isThumbnail ? thumbnailURL : photoUrl;
    }

    public boolean isFacebook(){

        return facebook;
    }

    public boolean isTwitter(){

        return twitter;
    }

    public boolean isSite(){

        return site;
    }

    public Configuration.GENDER getGender(){

        return gender;
    }

    public String getEmail(){

        return email;
    }

    public String getFirstName(){

        return firstName;
    }

    public String getLastName(){

        return lastName;
    }

    public String getCountry(){

        return country;
    }

    public String getPhoneNumber(){

        return phoneNumber;
    }

    public String getRegistrationOrigin() {
        return registrationOrigin;
    }

    /**
     * The registration setters let callers overwrite the values read from the source.
     */
    public void setRegistrationOrigin(String registrationOrigin) {
        this.registrationOrigin = registrationOrigin;
    }

    public String getRegistrationUsage() {
        return registrationUsage;
    }

    public void setRegistrationUsage(String registrationUsage) {
        this.registrationUsage = registrationUsage;
    }
}
