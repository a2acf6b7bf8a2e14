/*
 * Holds a license's id and name as filled by Gson, and answers whether the name marks a free or an
 * enterprise license. The two fields are written and read in the same order when the object passes
 * through a Parcel.
 */
package com.melmeza.video_10_21.Models.Licenses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LicenseDetail implements Parcelable
{
  @SerializedName("license_id")
  private int licenseId;

  @SerializedName("license_name")
  private String licenseName;

  String getLicenseName()
  {
    return licenseName;
  }

  boolean isFreeUser()
  {
    // The match is exact and case-sensitive, so "Free" is not a free license, and a null name
    // throws.
    return licenseName.equals("free");
  }

  boolean isEnterpriseUser()
  {
    return licenseName.equals("enterprise");
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    // Fields are written in the same order that createFromParcel reads them back.
    dest.writeInt(licenseId);
    dest.writeString(licenseName);
  }

  public static final Parcelable.Creator<LicenseDetail> CREATOR = new Creator<LicenseDetail>()
  {
    @Override
    public LicenseDetail createFromParcel(Parcel in)
    {
      LicenseDetail licenseDetail = new LicenseDetail();
      licenseDetail.licenseId = in.readInt();
      licenseDetail.licenseName = in.readString();

      return licenseDetail;
    }

    @Override
    public LicenseDetail[] newArray(int size)
    {
      return new LicenseDetail[size];
    }
  };
}
