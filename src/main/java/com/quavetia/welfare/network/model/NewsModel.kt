/*
 * Holds one news item that Realm can store, because the class is open and extends RealmObject.
 * Android can also pass it between components as a Parcelable. The parcel constructor and
 * writeToParcel must use the same field order.
 */
package com.quavetia.welfare.network.model

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmObject

open class NewsModel(): RealmObject(), Parcelable {

    var id: Int? = null
    var date: Long? = null
    var authorName: String? = null
    var thumbnailPicUrl: String? = null
    var title: String? = null
    var url: String? = null
    var level: String? = null
    var visitorCount: Int? = null
    var category: String? = null

    var hasApplayPrize: Boolean? = null

    /**
     * Reads the fields in exactly the order writeToParcel writes them. The nullable numbers and
     * the Boolean go through readValue, which keeps a written null as null. For example, a null
     * visitorCount is written as a null value and read back as null, so as? Int gives null rather
     * than 0.
     */
    constructor(parcel: Parcel) : this() {
        authorName = parcel.readString()
        date = parcel.readValue(Long::class.java.classLoader) as? Long
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        level = parcel.readString()
        thumbnailPicUrl = parcel.readString()
        title = parcel.readString()
        url = parcel.readString()
        visitorCount = parcel.readValue(Int::class.java.classLoader) as? Int
        category = parcel.readString()
        hasApplayPrize = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(authorName)
        parcel.writeValue(date)
        parcel.writeValue(id)
        parcel.writeString(level)
        parcel.writeString(thumbnailPicUrl)
        parcel.writeString(title)
        parcel.writeString(url)
        parcel.writeValue(visitorCount)
        parcel.writeString(category)
        parcel.writeValue(hasApplayPrize)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NewsModel> {
        override fun createFromParcel(parcel: Parcel): NewsModel {
            return NewsModel(parcel)
        }

        override fun newArray(size: Int): Array<NewsModel?> {
            return arrayOfNulls(size)
        }
    }
}
