/*
 * Holds a user's profile, built from a server JSON object by the JSONObject constructor and turned
 * into display text by the getters. Comma-separated string fields become lists, and nested arrays
 * become VideoInfo, NeighborhoodInfo, OrganizationInfo and EducationInfo lists through the init
 * methods. Absent integer codes keep -1, and getters map codes to labels from AppConfig tables or
 * the industries resource, returning "" for unset or out-of-range codes. A JSONException stops
 * parsing and leaves the remaining fields at their defaults. toInboxInfo copies a subset into an
 * InboxInfo.
 */
package com.galdevan.ihp.model;

import android.content.Context;
import android.text.TextUtils;

import com.galdevan.ihp.R;
import com.galdevan.ihp.controll.AppConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileInfo implements Serializable {
    /**
     * Stays -1 when the JSON has no id, and after the no-arg constructor.
     */
    public int userId = -1;
    public String firstName;
    public String lastName;
    public String account_type;
    public String attachments;
    public String profileImage;
    public String permanent = "";
    public String city = "";
    /**
     * Latitude and longitude remain 0 unless location_lat or location_lng is present. A present
     * but non-numeric value becomes NaN through optDouble.
     */
    public float latitude = 0;
    public float longitude = 0;
    public String occupationTitle;
    public String occupationAt;

    /**
     * interests, lookingFor, meetingWay, videos and gallery stay null until the JSON constructor
     * sets them. organizations, educations and neighborhoods start empty, so their getters also
     * work on a no-arg instance.
     */
    public ArrayList<String> interests;
    public String bio;
    public ArrayList<Integer> lookingFor;
    public ArrayList<Integer> meetingWay;
    public int industry = -1;
    public ArrayList<VideoInfo> videos;
    public ArrayList<OrganizationInfo> organizations = new ArrayList<>();
    public ArrayList<EducationInfo> educations = new ArrayList<>();
    public ArrayList<NeighborhoodInfo> neighborhoods = new ArrayList<>();
    public String linkedIn;
    public String www;
    public String twitter;
    public String instagram;
    public String facebook;
    public ArrayList<String> gallery;
    public boolean isFollower = false;
    public int followers = 0;
    public int followeds = 0;
    public String startTime = "";
    public String endTime = "";
    /**
     * -1 means unset for the code fields. getDogSize, getDogEnergy and getDogAge return "" for it.
     */
    public int dogSize = -1;
    public DogBreedInfo dogBreedInfo = new DogBreedInfo();
    public ArrayList<String> dogTemperament = new ArrayList<>();
    public int dogAge = -1;
    public int dogEnergy = -1;
    public ArrayList<String> dogAllergies = new ArrayList<>();
    public String distance = "";
    public String xemail = "";
    public String email = "";
    public String phone = "";
    public boolean isPP = false;
    public String specific_fee;
    public String credits;
    public String account_social_type;
    public String social_id;
    public boolean isOnline;
    public String lastActive;

    public String avg_rating;
    public String count_rating;

    public ProfileInfo() {
    }

    /**
     * optString gives "" for a missing key, so string fields read here are non-null. Fields read
     * without a has check, such as permanent, city, startTime and endTime, get "" rather than
     * keeping their defaults.
     */
    public ProfileInfo(JSONObject data) {
        try {
            if (data.has("id")) userId = data.optInt("id");
            firstName = data.optString("first_name");
            lastName = data.optString("last_name");

            if (firstName.equals("")) {
                // Fall back to the comma-separated "name" field
                String fullName = data.optString("name");
                // Parts are not trimmed, so "Jane, Doe" gives firstName "Jane" and lastName "
                // Doe". A name without a comma fills only firstName, and an empty name leaves both
                // "".
                String[] nameParts = fullName.split(",");
                if (nameParts.length > 0) firstName = nameParts[0];
                if (nameParts.length > 1) lastName = nameParts[1];
            }

            account_type = data.optString("account_type");
            // A missing "attachments" reads as "". A JSON null reads as the text "null" and is
            // replaced by the placeholder.
            attachments = data.optString("attachments").equals("null") ? "Add attachments" : data.optString("attachments");
            profileImage = data.optString("image");
            permanent = data.optString("permanent");
            city = data.optString("city");
            if (data.has("location_lat"))
                latitude = (float) data.optDouble("location_lat");

            if (data.has("location_lng"))
                longitude = (float) data.optDouble("location_lng");

            occupationTitle = data.optString("occupation_title");
            occupationAt = data.optString("occupation_at");

            String strInterests = data.optString("interests");
            interests = new ArrayList<>();
            // Checked because "".split(",") returns one empty element; this way the list stays
            // empty. split also drops trailing empty items, so "a,b," gives [a, b].
            if (!strInterests.equals("")) {
                Collections.addAll(interests, strInterests.split(","));
            }

            bio = data.optString("bio");

            String strLookingFor = data.optString("looking_for");
            lookingFor = new ArrayList<>();
            if (!strLookingFor.equals("")) {
                // Integer.parseInt does not trim, so "1, 2" fails on " 2". The
                // NumberFormatException is not a JSONException: it escapes the catch and the
                // constructor throws. The meeting_way loop below behaves the same.
                String[] nums = strLookingFor.split(",");
                for (int i = 0; i < nums.length; i++)
                    lookingFor.add(Integer.parseInt(nums[i]));
            }

            String strMeetingWay = data.optString("meeting_way");
            meetingWay = new ArrayList<>();
            if (!strMeetingWay.equals("")) {
                String[] nums = strMeetingWay.split(",");
                for (int i = 0; i < nums.length; i++)
                    meetingWay.add(Integer.parseInt(nums[i]));
            }

            // A missing key keeps the -1 default; the same applies to dog_size, dog_energy and
            // dog_age below.
            industry = data.optInt("industry", -1);

            linkedIn = data.optString("linkedin");
            www = data.optString("www");
            twitter = data.optString("twitter");
            instagram = data.optString("instagram");
            facebook = data.optString("facebook");

            String strGallery = data.optString("gallery");
            gallery = new ArrayList<>();
            if (!strGallery.equals("")) {
                String[] images = strGallery.split(",");
                for (int i = 0; i < images.length; i++)
                    gallery.add(images[i]);
            }

            // Each nested list stays empty unless its key is present. getJSONArray throws if the
            // value is not an array, which skips the remaining fields.
            if (data.has("videos"))
                initVideos(data.getJSONArray("videos"));

            if (data.has("neighborhood"))
                initNeighborhood(data.getJSONArray("neighborhood"));

            if (data.has("organization"))
                initOrganization(data.getJSONArray("organization"));

            if (data.has("education"))
                initEducation(data.getJSONArray("education"));

            if (data.has("follow")) {
                JSONObject f = data.getJSONObject("follow");
                // A missing count inside "follow" reads as 0.
                followers = f.optInt("follower");
                followeds = f.optInt("followed");
            }

            if (data.has("is_follow")) {
                // isFollower stays false unless is_follow is exactly 1.
                isFollower = data.optInt("is_follow") == 1;
            }

            String strTemperaments = data.optString("temperaments");
            dogTemperament = new ArrayList<>();
            if (!strTemperaments.equals("")) {
                String[] temperaments = strTemperaments.split(",");
                for (int i = 0; i < temperaments.length; i++)
                    dogTemperament.add(temperaments[i]);
            }

            String strAllergies = data.optString("allergies");
            dogAllergies = new ArrayList<>();
            if (!strAllergies.equals("")) {
                String[] allergies = strAllergies.split(",");
                for (int i = 0; i < allergies.length; i++)
                    dogAllergies.add(allergies[i]);
            }

            dogSize = data.optInt("dog_size", -1);
            dogEnergy = data.optInt("dog_energy", -1);
            dogAge = data.optInt("dog_age", -1);

            // A missing online key reads as 0, so isOnline is false.
            isOnline = data.optInt("online") == 1;

            if (data.has("distance"))
                distance = data.optString("distance");

            // last_active takes precedence over last_active_on. With neither key, lastActive stays
            // null.
            if (data.has("last_active")) {

                lastActive = data.optString("last_active");

            } else if (data.has("last_active_on")) {
                lastActive = data.optString("last_active_on");

            }


            startTime = data.optString("start_time");
            endTime = data.optString("end_time");

            if (data.has("email")) {
                email = data.optString("email");
            }

            if (data.has("phone")) {
                phone = data.optString("phone");
            }

            // The dollar sign is always prefixed, so a missing value still gives "$" and a JSON
            // null gives "$null".
            specific_fee = "$" + data.optString("specific_fee");
            credits = "$" + data.optString("credits");
            xemail = data.optString("x_email");

            account_social_type = data.optString("account_social_type");
            social_id = data.optString("social_id");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the list on each call, with one entry per element in array order; the other three
     * init methods work the same way. An element that is not a JSONObject makes the cast throw
     * ClassCastException, which the constructor's catch does not handle.
     */
    public void initVideos(JSONArray array) {
        videos = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject object = null;
            try {
                object = (JSONObject) array.get(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            VideoInfo info = new VideoInfo(object);
            videos.add(info);
        }
    }

    public void initNeighborhood(JSONArray array) {
        neighborhoods = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject object = null;
            try {
                object = (JSONObject) array.get(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            NeighborhoodInfo info = new NeighborhoodInfo(object);
            neighborhoods.add(info);
        }
    }

    public void initOrganization(JSONArray array) {
        organizations = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject object = null;
            try {
                object = (JSONObject) array.get(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            OrganizationInfo info = new OrganizationInfo(object);
            organizations.add(info);
        }
    }

    public void initEducation(JSONArray array) {
        educations = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject object = null;
            try {
                object = (JSONObject) array.get(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            EducationInfo info = new EducationInfo(object);
            educations.add(info);
        }
    }

    /**
     * Needs non-null names, as the JSON constructor leaves them. A one-part name keeps a trailing
     * space: "Jane" with "" gives "Jane ". When both names are empty, the result is "" if
     * isContract is set and the prompt otherwise.
     */
    public String getName(boolean isContract) {
        if (firstName.equals("") && lastName.equals("")) {

            if (isContract) {
                return "";
            } else {
                return "Please add your full name";
            }

        } else {
            return String.format("%s %s", firstName, lastName);
        }
    }

    /**
     * Writes the normalised "" back into firstName and lastName, so calling it changes the object.
     * After trimming, "Jane" with "null" gives "Jane", and two empty names give the fallback text.
     */
    public String getNameV2() {

        if (firstName == null || firstName.equals("null")) {
            firstName = "";
        }

        if (lastName == null || lastName.equals("null")) {
            lastName = "";
        }

        String text = String.format("%s %s", firstName, lastName).trim();
        if (TextUtils.isEmpty(text)) {
            return "No Name on File Yet";
        } else {
            return text;
        }
    }

    /**
     * The title alone is returned only when occupationAt is empty. Once occupationAt is set, the
     * title is used even if empty or null: "" at "Acme" gives " at Acme", and null gives "null at
     * Acme".
     */
    public String getOccupation(boolean isContract) {
        if (occupationAt == null || occupationAt.equals("")) {
            if (occupationTitle == null || occupationTitle.equals("")) {

                if (isContract) {
                    return "";
                } else {
                    return "Please add your occupation";
                }

            } else {
                return occupationTitle;
            }
        } else {
            return String.format("%s at %s", occupationTitle, occupationAt);
        }
    }

    /**
     * An empty startTime shows only endTime. A set startTime always uses the range form, so "9am"
     * with an empty endTime gives "9am - ".
     */
    public String getAvailableTime() {
        if (startTime == null || startTime.equals("")) {
            if (endTime == null || endTime.equals("")) {
                return "";
            } else {
                return endTime;
            }
        } else {
            return String.format("%s - %s", startTime, endTime);
        }
    }

    public ArrayList<String> getNeighborhoodNames() {
        ArrayList<String> ary = new ArrayList<>();
        // neighborhoods is empty unless the JSON had a "neighborhood" array; the same holds for
        // organizations and educations below.
        for (int i = 0; i < neighborhoods.size(); i++) {
            ary.add(neighborhoods.get(i).name);
        }
        return ary;
    }

    public String getBio() {
        return bio;
    }

    /**
     * Needs lookingFor from the JSON constructor, since it is null after the no-arg one. Ids at or
     * above the KLookingFors length are skipped, but a negative id would throw
     * ArrayIndexOutOfBoundsException.
     */
    public String getLookingFor() {
        if (lookingFor.size() == 0) return "";

        String res = "";
        for (int i = 0; i < lookingFor.size(); i++) {
            if (lookingFor.get(i) < AppConfig.KLookingFors.length) {
                String item = AppConfig.KLookingFors[lookingFor.get(i)];
                res = String.format("%s, %s", res, item);
            }
        }

        // Each item is appended as ", item", so ids 0 and 2 build ", A, C"; drop the leading ", ".
        if (res.length() > 0) res = res.substring(2);
        return res;
    }

    public ArrayList<String> getIndustries(Context ctx) {
        // Reloads the industries string array from resources on every call; getIndustryTitle
        // indexes into it by the industry code.
        String[] ary = ctx.getResources().getStringArray(R.array.industries);
        ArrayList<String> res = new ArrayList<>();
        for (int i = 0; i < ary.length; i++) {
            res.add(ary[i]);
        }

        return res;
    }

    public String getIndustryTitle(Context ctx) {
        ArrayList<String> ary = getIndustries(ctx);
        // Both bounds are checked, so the unset -1 or a code past the end of the array gives "".
        if (ary.size() > industry && industry > -1) {
            return ary.get(industry);
        } else {
            return "";
        }
    }

    public String getOrganization() {
        String res = "";
        for (int i = 0; i < organizations.size(); i++) {
            OrganizationInfo model = organizations.get(i);
            // Appends one HTML line per entry. For example, at "Acme" and job "Engineer" give
            // <font size='4'><b>Acme</b>, Engineer</font><br/>. The result must be rendered as
            // HTML to show as formatted text, and no entries give "".
            res = String.format("%s<font size='4'><b>%s</b>, %s</font><br/>", res, model.at, model.job);
        }

        return res;
    }

    public String getEducations() {
        String res = "";
        for (int i = 0; i < educations.size(); i++) {
            EducationInfo model = educations.get(i);
            // Same layout as getOrganization, with the degree in bold followed by the school.
            res = String.format("%s<font size='4'><b>%s</b>, %s</font><br/>", res, model.degree, model.school);
        }

        return res;
    }

    public String getDogSize() {
        // Out-of-range codes, including the unset -1, give "".
        if (AppConfig.KDogSize.length > dogSize && dogSize > -1) {
            return AppConfig.KDogSize[dogSize];
        } else {
            return "";
        }
    }

    public String getDogEnergy() {
        if (AppConfig.KDogEnergies.length > dogEnergy && dogEnergy > -1) {
            return AppConfig.KDogEnergies[dogEnergy];
        } else {
            return "";
        }
    }

    public String getDogAge() {
        // A missing dog_age keeps -1, so this shows "".
        if (dogAge > -1) {
            return String.format("%d", dogAge);
        } else {
            return "";
        }
    }

    /**
     * getNameV2 normalises null or "null" names in this object as a side effect. interests is
     * assigned by reference, so both objects share one list, and distance is placed in the time
     * field.
     */
    public InboxInfo toInboxInfo() {
        InboxInfo inboxInfo = new InboxInfo();
        inboxInfo.userId = userId;
        inboxInfo.name = getNameV2();
        inboxInfo.profileImage = profileImage;
        inboxInfo.isOnline = isOnline;
        inboxInfo.lastActive = lastActive;
        inboxInfo.interests = interests;
        inboxInfo.occupation = getOccupation(false);
        inboxInfo.time = distance;
        return inboxInfo;
    }
}
