/*
 * Holds a license record that Gson fills from snake_case JSON keys and that is passed between
 * Android components as a Parcelable. Channel lookups use the free channel string when it is
 * present and otherwise the first paid channel. Feature flags are boolean entries read by key.
 * writeToParcel and createFromParcel must handle the fields in the same order. Nullable Integers
 * travel as NULL_PARCEL, channels travel inside a Bundle, and the flag map is converted to and
 * from a Bundle.
 */
package com.melmeza.video_10_21.Models.Licenses;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.melmeza.video_10_21.Utils.Utils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class License implements Parcelable
{
  /**
   * Written in place of a null Integer and turned back into null on reading, so a real value of -1
   * would also come back as null.
   */
  private static final int NULL_PARCEL = -1;

  private LicenseDetail license;

  @SerializedName("department_id")
  private Integer departmentId;

  @SerializedName("available_free_channel")
  private String availableFreeChannel;

  @SerializedName("free_channel_ttl")
  private Integer freeChannelTtl;

  private ArrayList<PaidChannel> channels = new ArrayList<>();

  private String token;

  @SerializedName("melmeza_environment")
  private String melmezaEnvironment;

  @SerializedName("video_1021_environment")
  private String video1021Environment;

  @SerializedName("feature_flags")
  private HashMap<String, Boolean> featureFlags;

  @SerializedName("synology_ip")
  private String synologyIp;

  public String getFormattedChannelNumber()
  {
    return Utils.formattedChannelNumber(getChannelName());
  }

  public String getUnformattedChannelNumber()
  {
    String videoCode = getChannelName();
    // Removes every dot from the channel name, so "12.34" becomes "1234"; it throws just as
    // getChannelName does when there is no channel.
    return videoCode.replace(".", "");
  }

  public boolean isFreeUser()
  {
    return license.isFreeUser();
  }

  public boolean isEnterpriseUser()
  {
    return license.isEnterpriseUser();
  }

  public boolean hasSynologyIp()
  {
    return synologyIp != null && !synologyIp.isEmpty();
  }

  public String getToken()
  {
    return token;
  }

  public boolean hasValidChannel()
  {
    // Only the first paid channel is checked, so a named second channel does not count when the
    // first has no name.
    return (availableFreeChannel != null || (channels.size() > 0 && channels.get(0).getChannelName() != null));
  }

  public boolean concealModeFeatureFlagIsEnabled()
  {
    // The containsKey check keeps a missing flag from being unboxed from null; featureFlags itself
    // must already be set.
    return featureFlags.containsKey("conceal_mode") && featureFlags.get("conceal_mode");
  }

  public boolean muteFeatureFlagIsEnabled()
  {
    return featureFlags.containsKey("mute_audio") && featureFlags.get("mute_audio");
  }

  public boolean enhancedLoggingIsEnabled()
  {
    return featureFlags.containsKey("enhanced_logging_enabled") && featureFlags.get("enhanced_logging_enabled");
  }

  public boolean onDeviceRecordingIsEnabled()
  {
    return featureFlags.containsKey("local_recording_enabled") && featureFlags.get("local_recording_enabled");
  }

  public boolean canRecordOnDevice()
  {
    // All three conditions must hold: a license that is not free, no Synology address and the
    // local recording flag set.
    return !isFreeUser() && !hasSynologyIp() && onDeviceRecordingIsEnabled();
  }

  public String getLicenseName()
  {
    return license.getLicenseName();
  }

  private String getChannelName()
  {
    // The free channel takes priority, so when both kinds exist the paid channels are ignored
    // here.
    if (availableFreeChannel != null)
    {
      return availableFreeChannel;
    }

    if (channels != null && channels.size() > 0)
    {
      return channels.get(0).getChannelName();
    }

    // Reached only when there is no free channel and the paid list is null or empty.
    throw new IllegalStateException("The retrieved license has no broadcast channel");
  }

  public Integer getPaidChannelId()
  {
    // Licenses that are not enterprise, and enterprise licenses with no channels, both give null
    // rather than an id.
    if (!isEnterpriseUser() || channels.size() == 0)
    {
      return null;
    }
    return channels.get(0).getChannelId();
  }

  private Bundle convertFeatureFlagsToBundle()
  {
    Bundle bundle = new Bundle();
    // Each flag becomes a boolean entry under the same key so the map can be written into a
    // Parcel.
    for (Map.Entry<String, Boolean> flag: featureFlags.entrySet())
    {
      bundle.putBoolean(flag.getKey(), flag.getValue());
    }
    return bundle;
  }

  private HashMap<String, Boolean> readFeatureFlagBundle(Bundle bundle)
  {
    HashMap<String, Boolean> flags = new HashMap<>();

    for (String key: bundle.keySet())
    {
      // Bundle.getBoolean gives false for any key whose value is not a boolean.
      flags.put(key, bundle.getBoolean(key));
    }

    return flags;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    // The channel list is stored under "channels" so createFromParcel can read it back with the
    // PaidChannel class loader.
    Bundle channelBundle = new Bundle();
    channelBundle.putParcelableArrayList("channels", channels);

    // The write order here is the read order in createFromParcel, so a change on one side needs
    // the same change on the other; license must not be null at this point.
    dest.writeParcelable(license, license.hashCode());
    // writeInt cannot carry null, so a missing department id is written as NULL_PARCEL.
    dest.writeInt(departmentId != null ? departmentId : NULL_PARCEL);
    dest.writeString(availableFreeChannel);
    dest.writeInt(freeChannelTtl != null ? freeChannelTtl : NULL_PARCEL);
    dest.writeBundle(channelBundle);
    dest.writeString(token);
    dest.writeString(melmezaEnvironment);
    dest.writeString(video1021Environment);
    dest.writeBundle(convertFeatureFlagsToBundle());
    dest.writeString(synologyIp);
  }

  public static final Parcelable.Creator<License> CREATOR = new Parcelable.Creator<License>()
  {
    public License createFromParcel(Parcel in)
    {
      LicenseDetail license = in.readParcelable(LicenseDetail.class.getClassLoader());
      int departmentId = in.readInt();
      String availableFreeChannel = in.readString();
      int freeChannelTtl = in.readInt();
      Bundle channelBundle = in.readBundle(PaidChannel.class.getClassLoader());
      String token = in.readString();
      String cyoEnvironment = in.readString();
      String video1021Environment = in.readString();
      Bundle featureFlagBundle = in.readBundle(Bundle.class.getClassLoader());
      String synologyIp = in.readString();

      License capitalCityLicense = new License();
      capitalCityLicense.license = license;
      // A value of NULL_PARCEL restores the null that writeToParcel replaced.
      capitalCityLicense.departmentId = departmentId != NULL_PARCEL ? departmentId : null;
      capitalCityLicense.availableFreeChannel = availableFreeChannel;
      capitalCityLicense.freeChannelTtl = freeChannelTtl != NULL_PARCEL ? freeChannelTtl : null;
      capitalCityLicense.channels = channelBundle.getParcelableArrayList("channels");
      capitalCityLicense.token = token;
      capitalCityLicense.melmezaEnvironment = cyoEnvironment;
      capitalCityLicense.video1021Environment = video1021Environment;
      capitalCityLicense.featureFlags = capitalCityLicense.readFeatureFlagBundle(featureFlagBundle);
      capitalCityLicense.synologyIp = synologyIp;
      return capitalCityLicense;
    }

    public License[] newArray(int size)
    {
      return new License[size];
    }
  };
}
