/*
 * Exercises the patient's screens against the local server, with ClinicStub saving the patient's
 * session before the activity launches. Tests seed bookings through stub.book and Api, act through
 * the UI, then check both what is shown and, through myVisits, what the server stored. Robolectric
 * shadows grant location, and capture permission requests, toasts, the clipboard and started
 * activities so that picker results can be fed back.
 */
package com.drarofen.app

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.time.LocalDate
import java.time.YearMonth
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class PatientScreensTest {
    /**
     * Rule order 0 means the session is saved in before(), ahead of the activity rule at order 1.
     */
    @get:Rule(order = 0) val stub = ClinicStub(signedIn = PATIENT)
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    /**
     * Bookings made for tomorrow are still upcoming, which the home and booking tests rely on.
     */
    private val tomorrow = LocalDate.now().plusDays(1)

    private fun tab(label: String) = app.onNodeWithContentDescription(label).performClick()

    /** The screen's own "Book" button, not the tab of that name. */
    private fun bookButton() = app.onNode(hasText("Book") and hasAnyAncestor(hasScrollAction()))

    /** Taps a chip in a side-scrolling row: the page is scrolled to the row first. */
    private fun tapChip(text: String) {
        // Matches the side-scrolling row whose direct child has the text and scrolls the page to
        // it; tap then scrolls within the row to the chip.
        app.onNode(hasScrollAction() and hasAnyChild(hasText(text))).performScrollTo()
        app.tap(text)
    }

    /**
     * Reads the patient's visits from the server, bypassing the screens, so a test can prove
     * nothing was sent.
     */
    private fun myVisits() = Api.appointments(Api.get("/appointments", stub.token(PATIENT)))

    /** Picks Dermatology at Lakeview, tomorrow at 10:00. */
    private fun fillBooking() {
        // The Book button stays disabled until a service, a practice, a day and a time are chosen;
        // the first "Select" picks the first listed practice.
        app.waitForText("Dermatology")
        bookButton().assertIsNotEnabled()
        app.tap("Dermatology")
        app.waitForText("Select")
        app.onAllNodesWithText("Select").onFirst().performScrollTo().performClick()
        tapChip(tomorrow.format(dayFormat))
        tapChip("10:00")
        bookButton().performScrollTo().assertIsEnabled()
    }

    /**
     * The visits are yesterday, tomorrow at 09:00 (then cancelled) and tomorrow at 11:00, so only
     * the 11:00 one qualifies as the next visit on Home.
     */
    @Test fun homeShowsNextVisitSkippingPastAndCancelled() {
        stub.book(PATIENT, LocalDate.now().minusDays(1))
        val cancelled = stub.book(PATIENT, tomorrow, "09:00")
        Api.post("/appointments/$cancelled/cancel", token = stub.token(PATIENT))
        stub.book(PATIENT, tomorrow, "11:00")
        // Waits on Visits until the list has loaded with the cancelled visit, then returns Home to
        // check its summary.
        tab("Visits"); app.waitForText("CANCELLED"); tab("Home")
        app.waitForText("${prettyDate(tomorrow.toString())} at 11:00")
        app.onNodeWithText("Consultation").assertExists()
        app.onNodeWithText("Nothing booked yet.").assertDoesNotExist()
    }

    @Test fun getMyCodeIssuesThisMonthsCodeAndCopiesIt() {
        app.waitForText("Get my code")
        app.tap("Get my code")
        app.waitForText("ADM-", substring = true)
        // Takes the first Text value of the node that holds the code.
        val code = app.onNodeWithText("ADM-", substring = true).fetchSemanticsNode()
            .config[SemanticsProperties.Text].first().text
        // The code must be "ADM-" followed by six upper-case letters or digits, and it is valid
        // until the last day of the current month.
        assertTrue(code, Regex("ADM-[A-Z0-9]{6}").matches(code))
        app.waitForText("Valid until ${prettyDate(YearMonth.now().atEndOfMonth().toString())}", substring = true)
        app.tap("Copy code")
        val clipboard = app.activity.getSystemService(ClipboardManager::class.java)!!
        assertEquals(code, clipboard.primaryClip?.getItemAt(0)?.text?.toString())
    }

    private fun allowLocation() {
        // Grants coarse location, enables the network provider and gives it a last known fix
        // stamped with the current time.
        shadowOf(app.activity.application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = app.activity.getSystemService(LocationManager::class.java)!!
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = -0.0917; longitude = 34.768; time = System.currentTimeMillis()
        })
    }

    @Test fun bookingWithLocationReturnsHomeAndShowsInVisits() {
        allowLocation()
        tab("Book")
        fillBooking()
        bookButton().performClick()
        val day = prettyDate(tomorrow.toString())
        app.waitForText("$day at 10:00")
        app.onNodeWithText("Dermatology").assertExists()
        app.onNodeWithText("Get my code").assertExists() // back on Home
        // The toast repeats the booked day and time.
        assertEquals("Booked for $day at 10:00.", ShadowToast.getTextOfLatestToast())
        tab("Visits")
        app.waitForText("NEW")
        app.onNodeWithText("$day at 10:00").assertExists()
        app.onNodeWithText("Dermatology").assertExists()
    }

    @Test fun bookingWithoutLocationAsksForItAndSendsNothing() {
        tab("Book")
        fillBooking()
        bookButton().performClick()
        app.waitForText("Allow location, then tap again", substring = true)
        // Without allowLocation the app asks for coarse location instead of booking, and the
        // button stays usable for a second try.
        val asked = shadowOf(app.activity).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION))
        bookButton().assertIsEnabled()
        assertEquals(emptyList<Appointment>(), myVisits())
    }

    @Test fun bookingTheServerRefusesShowsItsReasonAndStays() {
        allowLocation()
        tab("Book")
        fillBooking()
        // Availability is switched off only after the form is filled, so the screen still allowed
        // the booking and the refusal comes from the server.
        Api.post("/provider/availability", JSONObject().put("available", false), stub.token(DOCTOR))
        bookButton().performClick()
        app.waitForText("Lakeview Family Clinic is not taking bookings right now.")
        bookButton().assertIsEnabled()
        assertEquals(emptyList<Appointment>(), myVisits())
    }

    @Test fun visitsCancelsOneAndOffersNoCancelOnIt() {
        stub.book(PATIENT, tomorrow)
        tab("Visits")
        app.waitForText("NEW")
        app.tap("Cancel")
        app.waitForText("CANCELLED")
        app.onNodeWithText("Cancel").assertDoesNotExist()
        // single() also checks that exactly one visit exists.
        assertEquals("cancelled", myVisits().single().status)
    }

    @Test fun photosSendsTheChosenPhotoAndShowsTheServersError() {
        tab("Photos")
        // Taps Choose, checks that a GET_CONTENT picker was started, and returns a temp file's Uri
        // as its result.
        fun choose(bytes: ByteArray) {
            app.tap("Choose")
            val started = shadowOf(app.activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
            val file = File.createTempFile("skin", ".jpg").apply { writeBytes(bytes); deleteOnExit() }
            shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            app.waitForText("Photo chosen")
        }
        // An empty file still reads as chosen, but sending it gives the error message.
        choose(ByteArray(0))
        app.tap("Send")
        app.waitForText("Choose a photo to send.")
        choose(byteArrayOf(-1, -40, -1, -32, 1, 2, 3))
        app.onNodeWithText("Note for the doctor").performTextInput("Rash on my arm")
        app.tap("Send")
        // The status after "Photo sent:" is the server's; a successful send clears the earlier
        // error and the chosen photo.
        app.waitForText("Photo sent: received.")
        app.onNodeWithText("Choose a photo to send.").assertDoesNotExist()
        app.onNodeWithText("No photo chosen").assertExists()
    }

    @Test fun profileSavesTheNameAndTheTopBarShowsIt() {
        app.onNodeWithContentDescription("Menu").performClick()
        app.onNodeWithText("Profile").performClick()
        app.waitForText("Full name")
        app.onNodeWithText("Full name").performTextReplacement("Amina Achieng")
        app.tap("Save")
        app.waitForText("Saved.")
        tab("Visits")
        app.waitForText("Amina Achieng")
        app.onNodeWithText("Amina Wanjiru").assertDoesNotExist()
        // A fresh login confirms that the server stored the new name.
        assertEquals("Amina Achieng", Api.user(stub.login(PATIENT)).getString("name"))
    }
}
