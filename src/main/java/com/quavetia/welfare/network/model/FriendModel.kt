/*
 * Holds one friend entry that Gson fills from the JSON keys avatar, name, phone and createDate. It
 * can be passed between Android components as a Parcelable, with only icon, nickName and phone
 * written to the parcel.
 */
package com.quavetia.welfare.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class FriendModel() :  Parcelable {

    @SerializedName("avatar")
    var icon: String? = null
    @SerializedName("name")
    var nickName: String? = null
    @SerializedName("phone")
    var phone: String? = null
    @SerializedName("createDate")
    var createDate: Long? = null

    /**
     * Reads the three strings in the same order writeToParcel writes them; a Parcel has no field
     * names, so changing the order on one side only swaps values.
     */
    constructor(parcel: Parcel) : this() {
        icon = parcel.readString()
        nickName = parcel.readString()
        phone = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(icon)
        parcel.writeString(nickName)
        parcel.writeString(phone)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FriendModel> {
        override fun createFromParcel(parcel: Parcel): FriendModel {
            return FriendModel(parcel)
        }

        override fun newArray(size: Int): Array<FriendModel?> {
            return arrayOfNulls(size)
        }
    }
}
