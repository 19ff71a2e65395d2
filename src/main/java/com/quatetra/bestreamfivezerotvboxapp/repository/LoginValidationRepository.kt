package com.quatetra.bestreamfivezerotvboxapp.repository

import android.content.Context
import com.quatetra.bestreamfivezerotvboxapp.interfaces.AuthRepositoryInterface
import com.quatetra.bestreamfivezerotvboxapp.model.MultiUserDBModel
import com.quatetra.bestreamfivezerotvboxapp.utils.AppConst
import com.quatetra.bestreamfivezerotvboxapp.utils.Common
import h6.A_2
import h6.x_2
import h6.y_2
import I3.i_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Logins answer the user's id and details (null when the panel refuses): the panel checks, then the playlist is found or registered. */
class LoginValidationRepository(
    val repo: MyCustomRepositoryClass, val authRepo: AuthRepositoryInterface, private val context: Context?
) {
    suspend fun validateLogin(playlist: MultiUserDBModel?): Boolean {
        val res = A_2<Any?>()
        ValidateLogin2(res, this, playlist).run()
        return xtreamValid(res)
    }

    suspend fun loginXtream(playlist: MultiUserDBModel): Pair<Int, MultiUserDBModel>? {
        val res = A_2<Any?>()
        ProceedToValidateXtreamLogin2(res, this, playlist).run()
        return if (xtreamValid(res)) register(playlist, false) else null
    }

    suspend fun loginOneStream(playlist: MultiUserDBModel): Pair<Int, MultiUserDBModel>? {
        val res = A_2<Any?>()
        ValidateAndGetAuthTokenOneStream2(res, this, playlist).run()
        return if ((res.a as? JSONObject)?.optString("token").isNullOrEmpty()) null else register(playlist, true)
    }

    suspend fun fetchDNS(request: i_2?): JSONObject? {
        val res = A_2<Any?>()
        FetchDNSFromSBPPanel2(this, res, request).run()
        return res.a as? JSONObject
    }

    private fun xtreamValid(res: A_2<Any?>) = (res.a as? JSONObject)?.optJSONObject("user_info")?.optInt("auth") == 1

    private suspend fun register(p: MultiUserDBModel, oneStream: Boolean): Pair<Int, MultiUserDBModel> {
        val r = this
        val exists = x_2()
        val id = y_2()
        val user = A_2<MultiUserDBModel>()
        withContext(Dispatchers.IO) {
            HandleValidAuthResponse2(exists, r, p).run()
            if (exists.a) {
                if (oneStream) HandleOneStreamValidAuthResponse3(id, r, p, user).run() else HandleValidAuthResponse4(id, r, p, user).run()
            } else {
                repo.addMultiUserDB(p)
                if (oneStream) HandleOneStreamValidAuthResponse4(id, r, p, user).run() else HandleValidAuthResponse5(id, r, p, user).run()
            }
            context?.let { Common.loginPrefs(it).edit().putInt(AppConst.LOGIN_PREF_USER_ID, id.a).apply() }
        }
        return id.a to user.a!!
    }
}
