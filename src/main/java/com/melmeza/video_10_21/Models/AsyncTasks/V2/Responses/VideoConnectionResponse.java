/*
 * Holds the server's reply to a video connection request: a token, a channel name, two password
 * flags and an error message, each read from a JSONObject. The constructor calls one private
 * getter per key. Each getter turns a missing or mistyped key into null for that field alone, so a
 * partial reply still builds an object. Callers then use the boolean checks and channel formatters
 * rather than the nullable fields.
 */
package com.melmeza.video_10_21.Models.AsyncTasks.V2.Responses;

import com.melmeza.video_10_21.Utils.Utils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class VideoConnectionResponse {
    private String token;
    @SerializedName("channel_name")
    private String channelName;
    /**
     * Null when the key is absent, which is distinct from an explicit false.
     */
    @SerializedName("password_valid")
    private Boolean passwordValid;
    @SerializedName("password_required")
    private Boolean passwordRequired;
    private String error;


    /**
     * Fields are filled independently, so a failure reading one key never stops the others from
     * being read.
     */
    public VideoConnectionResponse(JSONObject response) {
        this.token = getToken(response);
        this.channelName = getChannelName(response);
        this.passwordValid = getPasswordValidity(response);
        this.passwordRequired = getPasswordRequired(response);
        this.error = getErrorMessage(response);
    }

    //parses a raw JSON string into a response, or null if it is not valid JSON.
    public static VideoConnectionResponse fromString(String rawResponse) {
        try {
            return new VideoConnectionResponse(new JSONObject(rawResponse));
        } catch (Exception ignored){}
        return null;
    }

    @Override
    public String toString() {
        // Gson writes fields under their @SerializedName keys, e.g. channelName as channel_name,
        // and by default leaves out fields that are null.
        return new Gson().toJson(this);
    }


    public boolean passwordIsRequired(){
        // An absent key leaves passwordRequired null, which counts as not required.
        return (passwordRequired != null && passwordRequired);
    }

    public boolean passwordSentAndInvalid(){
        // True only for an explicit false; null (key absent) and true both give false.
        return (passwordValid != null && !passwordValid);
    }

    public boolean responseIsValid(){
        // A reply counts as usable only with no error key and a token present; the channel name
        // and password flags are not checked here.
        return (error == null && token != null);
    }

    public String getChannelDigits() {
        if(channelName == null){
            return null;
        }else{
            // Drops every dot, e.g. "12.34.5" becomes "12345".
            return channelName.replace(".","");
        }
    }

    public String getFormattedChannelNumber() {
        if(channelName == null){
            return null;
        }else{
            return Utils.formattedChannelNumber(channelName);
        }
    }

    private String getToken(JSONObject response) {
        try{
            // getString throws when the key is missing, and the catch maps that to null.
            return response.getString("token");
        }catch (Exception ignored){
            return null;
        }
    }

    private String getChannelName(JSONObject response){
        try{
            return response.getString("channel_name");
        }catch (Exception ignored){
            return null;
        }
    }

    private String getErrorMessage(JSONObject response){
        try{
            return response.getString("error");
        }catch (Exception ignored){
            return null;
        }
    }

    private Boolean getPasswordValidity(JSONObject response){
        try{
            return response.getBoolean("password_valid");
        }catch (Exception ignored){
            return null;
        }
    }

    private Boolean getPasswordRequired(JSONObject response){
        try{
            return response.getBoolean("password_required");
        }catch (Exception ignored){
            return null;
        }
    }

    public String getToken() {
        return token;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getError() {
        return error;
    }
}
