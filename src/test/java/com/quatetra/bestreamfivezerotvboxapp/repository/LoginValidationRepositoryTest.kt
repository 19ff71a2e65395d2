package com.quatetra.bestreamfivezerotvboxapp.repository

import com.quatetra.bestreamfivezerotvboxapp.model.MultiUserDBModel
import com.quatetra.bestreamfivezerotvboxapp.utils.AppConst
import com.quatetra.bestreamfivezerotvboxapp.utils.Common
import com.sun.net.httpserver.HttpServer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import panel.startPanel

@RunWith(RobolectricTestRunner::class)
class LoginValidationRepositoryTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private lateinit var server: HttpServer
    private lateinit var login: LoginValidationRepository

    @Before fun setUp() {
        // The file holds the account ana/secret and maps DNS code box7 to the playlist's server
        // URL.
        val f = File.createTempFile("panel", ".txt").apply { writeText("account ana secret\ndns box7 http://tv.example:8080\n") }
        server = startPanel(f)
        // The port is known only once the server has bound, so the URL is stored after the server
        // starts.
        Common.loginPrefs(ctx).edit().putString(AppConst.LOGIN_PREF_PANEL_URL, "http://127.0.0.1:${server.address.port}").commit()
        login = LoginValidationRepository(Common.repo!!, CustomNetworkRepositoryClass(ctx), ctx)
    }

    @After fun tearDown() {
        server.stop(0)
        login.repo.close()
    }

    private fun playlist(type: String, pass: String = "secret") =
        MultiUserDBModel().apply { name = "Home"; username = "ana"; password = pass; serverUrl = "http://tv.example:8080"; this.type = type }

    private fun loginTwice(login: suspend (MultiUserDBModel) -> Pair<Int, MultiUserDBModel>?, type: String) = runBlocking {
        val (id, user) = login(playlist(type))!!
        assertEquals(id to "ana", user.id to user.username)
        assertEquals(type, user.type)
        assertEquals(id, Common.getCurrentUserID(ctx))
        // A second login with the same playlist must give back the same ID rather than a new one.
        assertEquals(id, login(playlist(type))!!.first)
    }

    @Test fun xtreamLogin() = loginTwice(login::loginXtream, "xtream")

    @Test fun oneStreamLogin() = loginTwice(login::loginOneStream, "onestream")

    @Test fun wrongPasswordRefused() = runBlocking {
        assertFalse(login.validateLogin(playlist("xtream", "nope")))
        assertNull(login.loginXtream(playlist("xtream", "nope")))
        assertNull(login.loginOneStream(playlist("onestream", "nope")))
        assertFalse(login.repo.checkRegistration(playlist("xtream")))
        assertEquals(-1, Common.getCurrentUserID(ctx))
    }

    @Test fun dnsLookup() = runBlocking {
        assertEquals("http://tv.example:8080", login.fetchDNS(JSONObject("""{"code":"box7"}"""))?.optString("dns"))
        // An unknown code gives a JSON object without dns, not null, so the !! holds.
        assertFalse(login.fetchDNS(JSONObject("""{"code":"other"}"""))!!.has("dns"))
    }
}
