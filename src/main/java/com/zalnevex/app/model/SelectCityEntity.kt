/*
 * Holds a city and province, each with a code and a name, as a Parcelable; writeToParcel and
 * createFromParcel must keep the same four-string order.
 */
package com.zalnevex.app.model

import android.os.Parcel
import android.os.Parcelable

data class SelectCityEntity(val city: String?, val cityName: String?, val province: String?, val provinceName: String?) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Writes city, cityName, province, provinceName in that order, matching the constructor
     * argument order used by createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(city)
        parcel.writeString(cityName)
        parcel.writeString(province)
        parcel.writeString(provinceName)

    }



    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SelectCityEntity> {
            override fun createFromParcel(parcel: Parcel): SelectCityEntity
                    = SelectCityEntity(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())

            override fun newArray(size: Int): Array<SelectCityEntity?>
                    = arrayOfNulls(size)
        }
    }

}
