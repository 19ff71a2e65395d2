/*
 * Runs each panel call through a helper object that leaves its answer in a shared Ref, which is
 * then read here. An Xtream answer counts only when user_info.auth is 1, and a OneStream answer
 * only when it carries a non-empty token. A valid login goes on to register, which works on the IO
 * dispatcher. There it inserts the playlist into the users table when the exists flag is false and
 * saves the resulting id in the login preferences.
 */
package com.quatetra.bestreamfivezerotvboxapp.repository

import android.content.Context
import com.quatetra.bestreamfivezerotvboxapp.interfaces.AuthRepositoryInterface
import com.quatetra.bestreamfivezerotvboxapp.model.MultiUserDBModel
import com.quatetra.bestreamfivezerotvboxapp.utils.AppConst
import com.quatetra.bestreamfivezerotvboxapp.utils.Common
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Logins answer the user's id and details (null when the panel refuses): the panel checks, then the playlist is found or registered. */
class LoginValidationRepository(
    val repo: MyCustomRepositoryClass, val authRepo: AuthRepositoryInterface, private val context: Context?
) {
    /**
     * Gives the same auth check as loginXtream but never reaches register.
     */
    suspend fun validateLogin(playlist: MultiUserDBModel?): Boolean {
        // The Ref holder lets the helper hand its result back to this method.
        val res = Ref.ObjectRef<Any?>()
        ValidateLogin2(res, this, playlist).run()
        return xtreamValid(res)
    }

    suspend fun loginXtream(playlist: MultiUserDBModel): Pair<Int, MultiUserDBModel>? {
        val res = Ref.ObjectRef<Any?>()
        ProceedToValidateXtreamLogin2(res, this, playlist).run()
        // Null when the check fails; otherwise the id and stored user from register.
        return if (xtreamValid(res)) register(playlist, false) else null
    }

    suspend fun loginOneStream(playlist: MultiUserDBModel): Pair<Int, MultiUserDBModel>? {
        val res = Ref.ObjectRef<Any?>()
        ValidateAndGetAuthTokenOneStream2(res, this, playlist).run()
        // A missing answer, a non-JSON answer and an empty token all count as a refusal.
        return if ((res.element as? JSONObject)?.optString("token").isNullOrEmpty()) null else register(playlist, true)
    }

    suspend fun fetchDNS(request: JSONObject?): JSONObject? {
        val res = Ref.ObjectRef<Any?>()
        // Unlike the other helpers, this one takes the Ref as its second argument.
        FetchDNSFromSBPPanel2(this, res, request).run()
        // Null when the helper left nothing or a non-JSON value.
        return res.element as? JSONObject
    }

    /**
     * Only auth equal to 1 passes; a missing user_info or auth gives false.
     */
    private fun xtreamValid(res: Ref.ObjectRef<Any?>) = (res.element as? JSONObject)?.optJSONObject("user_info")?.optInt("auth") == 1

    /**
     * Picks the existing-user or new-user branch by the exists flag and the OneStream or Xtream
     * helper by oneStream, each of which fills id and user, then stores the id under
     * LOGIN_PREF_USER_ID.
     */
    private suspend fun register(p: MultiUserDBModel, oneStream: Boolean): Pair<Int, MultiUserDBModel> {
        val r = this
        val exists = Ref.BooleanRef()
        val id = Ref.IntRef()
        val user = Ref.ObjectRef<MultiUserDBModel>()
        // All database and preference work here runs on the IO dispatcher.
        withContext(Dispatchers.IO) {
            HandleValidAuthResponse2(exists, r, p).run()
            if (exists.element) {
                if (oneStream) HandleOneStreamValidAuthResponse3(id, r, p, user).run() else HandleValidAuthResponse4(id, r, p, user).run()
            } else {
                // The new row is inserted before the helper that fills id and user runs.
                repo.addMultiUserDB(p)
                if (oneStream) HandleOneStreamValidAuthResponse4(id, r, p, user).run() else HandleValidAuthResponse5(id, r, p, user).run()
            }
            // Without a context the id is still returned but not saved.
            context?.let { Common.loginPrefs(it).edit().putInt(AppConst.LOGIN_PREF_USER_ID, id.element).apply() }
        }
        // Throws if the helper left user unset.
        return id.element to user.element!!
    }
}
