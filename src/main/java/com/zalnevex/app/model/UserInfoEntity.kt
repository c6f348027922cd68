/*
 * Holds the user profile and token; Gson reads JSON key userlogo into headImage and either
 * phoneNumber or usertel into phone.
 */
package com.zalnevex.app.model

import com.google.gson.annotations.SerializedName
import com.renvafen.litedao.crud.DataSupport

data class UserInfoEntity(
        @SerializedName("userlogo") var headImage: String? = null,
        var username: String? = null,
        @SerializedName(value = "phoneNumber",alternate = ["usertel"]) var phone: String? = null,
        var isvip: String? = null,
        val userToken: String? = null,
        val userId: String? = null
) : DataSupport()
