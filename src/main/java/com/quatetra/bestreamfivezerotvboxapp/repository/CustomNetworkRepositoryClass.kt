/*
 * Sends each auth request to the panel with HttpURLConnection on the IO dispatcher and parses the
 * reply as JSON. The public methods only build a path and an optional JSON body, and call does the
 * request, returning null on any failure.
 */
package com.quatetra.bestreamfivezerotvboxapp.repository

import android.content.Context
import com.quatetra.bestreamfivezerotvboxapp.interfaces.AuthRepositoryInterface
import com.quatetra.bestreamfivezerotvboxapp.utils.AppConst
import com.quatetra.bestreamfivezerotvboxapp.utils.Common
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The app's panel client: plain HTTP calls to the panel whose address is in the login settings.
 */
class CustomNetworkRepositoryClass(private val context: Context) : AuthRepositoryInterface {
    /**
     * Credentials are URL-encoded into the query and no body is sent, so this is a GET.
     */
    override suspend fun validateLogin(username: String, password: String) =
        call("/player_api.php?username=${enc(username)}&password=${enc(password)}", null)

    override suspend fun validateAndGetAuthTokenOneStream(username: String, password: String) =
        call("/onestream/token", JSONObject().put("username", username).put("password", password))

    /**
     * A null argument still sends an empty JSON object, making this a POST.
     */
    override suspend fun getDNSFromPanel(jsonObject: JSONObject?) = call("/dns", jsonObject ?: JSONObject())

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    /**
     * runCatching turns any exception from URL building, connecting, writing or parsing into null.
     */
    private suspend fun call(path: String, body: JSONObject?): JSONObject? = withContext(Dispatchers.IO) {
        runCatching {
            // Paths start with a slash, so the stored base should lack a trailing one. The empty
            // default gives a URL with no protocol, which throws and yields null.
            val base = Common.loginPrefs(context).getString(AppConst.LOGIN_PREF_PANEL_URL, "")
            val c = URL(base + path).openConnection() as HttpURLConnection
            if (body != null) {
                // Enabling output makes HttpURLConnection send a POST.
                c.doOutput = true
                c.setRequestProperty("Content-Type", "application/json")
                c.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            // A non-2xx status makes inputStream throw, so error replies also come back as null.
            JSONObject(c.inputStream.bufferedReader().use { it.readText() })
        }.getOrNull()
    }
}
