package com.ixrerex.nv;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerex.nv.data.document.NVDocumentType;

import org.json.JSONObject;

/** Stand-in for the identity-verification vendor SDK's NetverifyDocumentData (not obtainable): what the servers read from a verified document. */
public class NetverifyDocumentData implements Parcelable {

    private final String selectedCountry;
    private final NVDocumentType selectedDocumentType;
    private final String firstName;
    private final String lastName;
    private final String idNumber;
    private final String gender;

    NetverifyDocumentData(JSONObject document) {
        this(document.optString("country", null), NVDocumentType.valueOf(document.optString("type")),
                document.optString("first", null), document.optString("last", null),
                document.optString("number", null), document.optString("gender", null));
    }

    private NetverifyDocumentData(String country, NVDocumentType type, String first, String last, String number, String gender) {
        selectedCountry = country;
        selectedDocumentType = type;
        firstName = first;
        lastName = last;
        idNumber = number;
        this.gender = gender;
    }

    public String getSelectedCountry() {
        return selectedCountry;
    }

    public NVDocumentType getSelectedDocumentType() {
        return selectedDocumentType;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getGender() {
        return gender;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(selectedCountry);
        dest.writeString(selectedDocumentType.name());
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(idNumber);
        dest.writeString(gender);
    }

    public static final Creator<NetverifyDocumentData> CREATOR = new Creator<NetverifyDocumentData>() {
        @Override
        public NetverifyDocumentData createFromParcel(Parcel in) {
            return new NetverifyDocumentData(in.readString(), NVDocumentType.valueOf(in.readString()), in.readString(),
                    in.readString(), in.readString(), in.readString());
        }

        @Override
        public NetverifyDocumentData[] newArray(int size) {
            return new NetverifyDocumentData[size];
        }
    };
}
