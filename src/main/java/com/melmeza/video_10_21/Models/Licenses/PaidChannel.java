/*
 * Holds one paid channel as filled by Gson: its id, name, date assigned and whether it is
 * assigned. License reads only the name and id. The object passes through a Parcel by writing the
 * four fields in a fixed order and reading them back in that same order. The boolean is carried as
 * an int.
 */
package com.melmeza.video_10_21.Models.Licenses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PaidChannel implements Parcelable
{
  @SerializedName("channel_id")
  private int channelId;

  @SerializedName("channel_name")
  private String channelName;

  @SerializedName("date_assigned")
  private String dateAssigned;

  @SerializedName("is_assigned")
  private boolean isAssigned;

  String getChannelName()
  {
    return channelName;
  }

  int getChannelId()
  {
    return channelId;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeInt(channelId);
    dest.writeString(channelName);
    dest.writeString(dateAssigned);
    // A Parcel is given the boolean as the int 1 or 0.
    dest.writeInt(isAssigned ? 1 : 0);
  }

  public static final Parcelable.Creator<PaidChannel> CREATOR = new Parcelable.Creator<PaidChannel>()
  {
    public PaidChannel createFromParcel(Parcel in)
    {
      PaidChannel channel = new PaidChannel();
      int channelId = in.readInt();
      String channelName = in.readString();
      String dateAssigned = in.readString();
      // Only 1 reads back as true; any other int gives false.
      boolean isAssigned = in.readInt() == 1;

      channel.channelId = channelId;
      channel.channelName = channelName;
      channel.dateAssigned = dateAssigned;
      channel.isAssigned = isAssigned;
      return channel;
    }

    public PaidChannel[] newArray(int size)
    {
      return new PaidChannel[size];
    }
  };

  @Override
  public int describeContents()
  {
    return 0;
  }
}
