/*
 * Carries a user's profile and balances as nullable properties, and lets Android pass it between
 * components as a Parcel. A Parcel stores no field names, so writeToParcel and the Parcel
 * constructor must handle the fields in exactly the same order. Reordering or adding a field in
 * one place without the other shifts every later value. CREATOR rebuilds each instance through
 * that constructor.
 */
package com.quavetia.welfare.network.model

import android.os.Parcel
import android.os.Parcelable

class User() : Parcelable {
    var id: Int? = null
    var fromUserNumber: Int? = null
    var name: String? = null
    // 头像链接
    var avatar: String? = null
    var number: String? = null
    var phone: String? = null
    var gender: String? = null
    var password: String? = null
    // 雪花数量
    var xuehuaCount: Double? = null
    // 雪球数量
    var xueqiuCount: Double? = null
    // 分享赚钱余额
    var shareMoneyBalance: Double? = null
    // 分享赚钱数量
    var shareMoneyCount: Int? = null

    /**
     * Boxed numbers go through writeValue, which also records null. A missing id or count
     * therefore reads back as null, not zero.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeValue(fromUserNumber)
        parcel.writeString(name)
        parcel.writeString(avatar)
        parcel.writeString(number)
        parcel.writeString(phone)
        parcel.writeString(gender)
        parcel.writeString(password)
        parcel.writeValue(xuehuaCount)
        parcel.writeValue(xueqiuCount)
        parcel.writeValue(shareMoneyBalance)
        parcel.writeValue(shareMoneyCount)
    }

    constructor(parcel: Parcel) : this() {
        // The as? cast yields null instead of throwing when the stored value was null.
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        fromUserNumber = parcel.readValue(Int::class.java.classLoader) as? Int
        name = parcel.readString()
        avatar = parcel.readString()
        number = parcel.readString()
        phone = parcel.readString()
        gender = parcel.readString()
        password = parcel.readString()
        xuehuaCount = parcel.readValue(Double::class.java.classLoader) as? Double
        xueqiuCount = parcel.readValue(Double::class.java.classLoader) as? Double
        shareMoneyBalance = parcel.readValue(Float::class.java.classLoader) as? Double
        shareMoneyCount = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    /**
     * Zero means none of the written values is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds a static field named CREATOR to rebuild parcelled objects, and the companion's
     * name supplies it.
     */
    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            return User(parcel)
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }
}
