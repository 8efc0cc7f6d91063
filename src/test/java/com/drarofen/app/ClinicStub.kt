package com.drarofen.app

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import java.time.LocalDate
import org.json.JSONObject
import org.junit.rules.ExternalResource

const val DOCTOR = "0711000001"          // Grace Otieno, Lakeview Family Clinic, paid (tests' seed only)
const val PATIENT = "0722000002"         // Amina Wanjiru
const val LAPSED_DOCTOR = "0733000003"   // Peter Kamau, Hillside Clinic, not paid
const val PASSWORD = "secret123"

/**
 * Starts the clinic API stand-in on a free port with the tests' seed and points Api at it;
 * with [signedIn], that account's session is saved before the app starts.
 */
class ClinicStub(private val signedIn: String? = null) : ExternalResource() {
    private lateinit var process: Process

    override fun before() {
        process = ProcessBuilder(
            "python3", "-u", "stubs/clinic_api.py", "--port", "0", "--seed", "src/test/resources/clinic-seed.json"
        ).redirectErrorStream(true).start()
        val line = process.inputStream.bufferedReader().readLine() ?: error("the stand-in did not start")
        System.setProperty("clinic.api", line.removePrefix("listening on "))
        if (signedIn != null) {
            val reply = login(signedIn)
            Session(ApplicationProvider.getApplicationContext()).save(Api.user(reply), reply.getString("token"))
        }
    }

    override fun after() {
        process.destroy()
    }

    fun login(phone: String): JSONObject =
        Api.post("/auth/login", JSONObject().put("identifier", phone).put("password", PASSWORD))

    fun token(phone: String): String = login(phone).getString("token")

    /** Books a visit for [phone] through the API and returns its id. */
    fun book(phone: String, date: LocalDate = LocalDate.now(), time: String = "09:00", facility: Int = 1): Int {
        val body = JSONObject().put("service", "consultation").put("date", date.toString())
            .put("time", time).put("notes", "Itchy rash").put("facility_id", facility)
        return Api.post("/appointments", body, token(phone)).getJSONObject("appointment").getInt("id")
    }
}

/** Waits until [text] shows somewhere; network calls run in real time. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** Scrolls to the node with [text] and clicks it. */
fun ComposeTestRule.tap(text: String) {
    onNodeWithText(text).performScrollTo().performClick()
}
