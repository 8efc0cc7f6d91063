/*
 * Keeps the sign-in token and the user's name, phone and email in app-private SharedPreferences.
 * Every property reads storage on each get and writes it on each set, with no in-memory copy. save
 * stores a login result, signedIn checks the token, and clear wipes it all.
 */
package com.drarofen.app

import android.content.Context
import org.json.JSONObject

/** Persists the signed-in session (token + a tiny bit of profile) on-device. */
class Session(context: Context) {

    private val prefs = context.applicationContext.getSharedPreferences("adiedo", Context.MODE_PRIVATE)

    var token: String?
        get() = prefs.getString("token", null)
        set(value) { prefs.edit().putString("token", value).apply() }

    var name: String
        get() = prefs.getString("name", "") ?: ""
        set(value) { prefs.edit().putString("name", value).apply() }

    var phone: String
        get() = prefs.getString("phone", "") ?: ""
        set(value) { prefs.edit().putString("phone", value).apply() }

    var email: String
        get() = prefs.getString("email", "") ?: ""
        set(value) { prefs.edit().putString("email", value).apply() }

    /**
     * Counts a null or empty token as signed out.
     */
    val signedIn: Boolean get() = !token.isNullOrEmpty()

    fun save(user: JSONObject, token: String) {
        this.token = token
        this.name = user.optString("name")
        this.phone = user.optString("phone")
        this.email = user.optString("email", "")
    }

    /**
     * Removes every stored key at once, so signedIn turns false afterwards.
     */
    fun clear() = prefs.edit().clear().apply()
}
