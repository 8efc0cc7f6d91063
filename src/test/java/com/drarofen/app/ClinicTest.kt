/*
 * Drives the doctor's clinic view end to end against a local API server that ClinicStub runs: each
 * test changes data through Api, taps the UI, then waits for the server's answer to show. Three
 * rules run in order: the server starts, then a booking is made and a session is saved, and only
 * then does the activity launch, so the app opens signed in and already sees the booking.
 * SignedInAs picks the account for each test. todayMarks reads the calendar's coloured marks by
 * sampling pixels of a drawn screenshot, and awaitMarks polls it until the expected set shows.
 */
package com.drarofen.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The account a test runs signed in as; without it, the doctor. */
@Retention(AnnotationRetention.RUNTIME) @Target(AnnotationTarget.FUNCTION)
annotation class SignedInAs(val phone: String)

/**
 * Native graphics mode is what makes drawing the decor view into a Bitmap give usable pixels for
 * todayMarks, and the fixed screen size keeps the calendar cell where the sampling expects it.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class ClinicTest {
    /**
     * Order 0 means the server is up and Api points at it before the setup rule books and logs in.
     */
    @get:Rule(order = 0) val stub = ClinicStub()

    /**
     * Before the app starts: Amina books Lakeview today at 09:00 (visit 1, while she is account 2, so
     * a record opened by the visit's id would show), then the test's account signs in.
     */
    @get:Rule(order = 1) val setup = TestRule { base, description ->
        object : Statement() {
            override fun evaluate() {
                // Booked first on a freshly seeded server, so
                // aBookingCancelledMeanwhileCannotBeConfirmed can cancel it by the fixed id in its
                // path.
                stub.book(PATIENT)
                // The annotation is read from the running test method's Description, and the
                // doctor's number is used when it is absent.
                val reply = stub.login(description.getAnnotation(SignedInAs::class.java)?.phone ?: DOCTOR)
                // Saved before base.evaluate, so the activity rule at order 2 starts with this
                // session already stored.
                Session(ApplicationProvider.getApplicationContext()).save(Api.user(reply), reply.getString("token"))
                base.evaluate()
            }
        }
    }

    @get:Rule(order = 2) val app = createAndroidComposeRule<MainActivity>()

    /**
     * Read once per test instance, to find today's calendar cell and to build the expected notice
     * text.
     */
    private val today = LocalDate.now()

    /**
     * Waiting for the entry before clicking lets the drawer finish showing it; clicking earlier
     * could miss the node.
     */
    private fun openMenu(entry: String) {
        app.onNodeWithContentDescription("Menu").performClick()
        app.waitForText(entry)
        app.onNodeWithText(entry).performClick()
    }

    /**
     * By default it waits for the patient's name, which means the queue has loaded today's
     * booking; the lapsed-practice test passes the renewal notice instead, because no patient is
     * listed there.
     */
    private fun openClinic(waitFor: String = "Amina Wanjiru") {
        openMenu("Clinic view")
        app.waitForText(waitFor)
    }

    /**
     * Tabs are matched by content description, so a tab does not clash with a button that has the
     * same text, such as "Redeem".
     */
    private fun tab(label: String) = app.onNodeWithContentDescription(label).performClick()

    /** The marks drawn under today's day in the calendar: "to confirm" (amber) and "confirmed" (green, or seen). */
    private fun todayMarks(): Set<String> {
        // Requiring a click action narrows the match to the calendar's day cell rather than any
        // other text equal to the day number; scrolling brings its bounds onto the screen so they
        // fall inside the bitmap.
        val cell = app.onNode(hasText("${today.dayOfMonth}") and hasClickAction()).performScrollTo()
        val r = cell.fetchSemanticsNode().boundsInWindow
        val view = app.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        app.runOnUiThread { view.draw(Canvas(bitmap)) }
        val marks = mutableSetOf<String>()
        // Every pixel in the cell is tested, and a mark counts if even one pixel matches, so a
        // small dot is enough.
        for (x in r.left.toInt() until r.right.toInt()) for (y in r.top.toInt() until r.bottom.toInt()) {
            val p = bitmap.getPixel(x, y)
            // Compares the red, green and blue bytes (shifts 16, 8, 0) and ignores alpha; each
            // must differ by less than 12, e.g. 0xB5782A against 0xB0722A differs by 5, 6 and 0
            // and matches, while 0xBE722A differs by 14 in red and does not.
            fun near(c: Int) = listOf(16, 8, 0).all { s -> Math.abs((p shr s and 0xFF) - (c shr s and 0xFF)) < 12 }
            if (near(0xB0722A)) marks += "to confirm"
            if (near(0x4C8A45)) marks += "confirmed"
        }
        return marks
    }

    private fun awaitMarks(expected: Set<String>) {
        // A timeout is swallowed here so that a failure is reported by the assertEquals below,
        // which shows the expected and actual sets.
        runCatching { app.waitUntil(10_000) { todayMarks() == expected } }
        assertEquals(expected, todayMarks())
    }

    /**
     * A NEW booking carries only the to-confirm mark, confirming swaps it for the confirmed mark,
     * and marking seen keeps that mark while the Mark seen button goes away.
     */
    @Test fun queueShowsTodaysBookingAndConfirmThenMarkSeenMoveIt() {
        openClinic()
        app.onNodeWithText("Consultation").assertExists()
        app.onNodeWithText("NEW").assertExists()
        awaitMarks(setOf("to confirm"))

        app.tap("Confirm")
        app.waitForText("CONFIRMED")
        awaitMarks(setOf("confirmed"))

        app.tap("Mark seen")
        app.waitForText("SEEN")
        app.onNodeWithText("Mark seen").assertDoesNotExist()
        awaitMarks(setOf("confirmed"))
    }

    /**
     * The cancel goes straight to the server after the queue has loaded, so the screen still
     * offers Confirm; the server's refusal is shown, and the patient stays listed.
     */
    @Test fun aBookingCancelledMeanwhileCannotBeConfirmed() {
        openClinic()
        Api.post("/appointments/1/cancel", token = stub.token(PATIENT))
        app.tap("Confirm")
        app.waitForText("The patient cancelled this booking.")
        app.onNodeWithText("Amina Wanjiru").assertExists()
    }

    @Test fun availabilitySwitchStopsBookings() {
        openClinic()
        app.onNodeWithText("Available for bookings").assertExists()
        // onNode requires exactly one toggleable node on this screen, which is the availability
        // switch.
        app.onNode(isToggleable()).performScrollTo().performClick()
        app.waitForText("Not taking bookings")
    }

    @Test fun viewPatientOpensTheirRecordByPatientId() {
        // Uploaded as the patient before the clinic opens, so the record lists this photo with the
        // server's status "received".
        Api.uploadPhoto(byteArrayOf(1, 2, 3), "Rash on the arm", null, stub.token(PATIENT))
        openClinic()
        app.tap("View patient")
        app.waitForText("VISITS WITH YOU")
        app.onNodeWithText("Amina Wanjiru").assertExists()
        app.onNodeWithText(PATIENT).assertExists()
        app.onNodeWithText("Consultation").assertExists()
        app.onNodeWithText("Itchy rash").assertExists()
        app.onNodeWithText("Rash on the arm · received", substring = true).assertExists()
    }

    @Test fun redeemShowsThePatientAndServiceThenRefusesUsedAndUnknownCodes() {
        val code = Api.redeemReward(stub.token(PATIENT)).code
        openClinic()
        tab("Redeem")
        val field = app.onNode(hasSetTextAction())
        // Selects the Redeem button rather than the tab, which has the same text but also carries
        // "Redeem" as its content description.
        val redeem = app.onNode(hasText("Redeem") and !hasContentDescription("Redeem"))
        field.performTextInput(code)
        redeem.performScrollTo().performClick()
        app.waitForText("REDEEMED")
        app.onNodeWithText("Amina Wanjiru").assertExists()
        app.onNodeWithText("Consultation · KES 1000").assertExists()
        // The confirmation line joins the code with the name of the redeeming doctor.
        app.onNodeWithText("$code · redeemed by Dr Grace Otieno").assertExists()

        app.tap("Redeem another")
        field.performTextInput(code)
        redeem.performScrollTo().performClick()
        app.waitForText("The code $code has already been used.")

        // Replacement rather than input, because the field still holds the used code; the expected
        // message shows the code in upper case although lower case was typed.
        field.performTextReplacement("adm-000000")
        redeem.performScrollTo().performClick()
        app.waitForText("No free visit has the code ADM-000000.")
    }

    /**
     * Although today's booking exists, a practice that has not paid sees the renewal notice
     * instead of the queue, and the Redeem button stays disabled even with a code typed in.
     */
    @Test @SignedInAs(LAPSED_DOCTOR) fun lapsedPracticeGetsTheRenewalNoticeAndCannotRedeem() {
        openClinic("Subscription ended — renew to see patients.")
        app.onNodeWithText("Amina Wanjiru").assertDoesNotExist()
        tab("Redeem")
        app.waitForText("Renew your subscription to redeem codes.")
        app.onNode(hasSetTextAction()).performTextInput("ADM-ABCDEF")
        app.onNode(hasText("Redeem") and !hasContentDescription("Redeem")).assertIsNotEnabled()
    }

    @Test fun bellShowsTheBookingNotice() {
        openClinic()
        app.onNodeWithContentDescription("Notifications").performClick()
        app.waitForText("New booking")
        // Built from today's ISO date, because the notice comes from the booking made in the setup
        // rule.
        app.onNodeWithText("Amina Wanjiru booked Consultation on $today at 09:00.").assertExists()
        app.onNodeWithText("Sent by Amina Wanjiru · ", substring = true).assertExists()
    }

    @Test fun practiceTabShowsTheSubscriptionAndSignsOut() {
        openClinic()
        tab("Practice")
        app.waitForText("ACTIVE")
        app.onNodeWithText("Paid until 2099-12-31.").assertExists()
        // Signing out returns to the start screen, whose tagline is the text waited for.
        app.tap("Sign out")
        app.waitForText("Health care in your pocket")
    }

    /**
     * A patient's menu has no Clinic view entry until an application with an unused practice name
     * is sent; after that the entry opens the clinic view under the new name.
     */
    @Test @SignedInAs(PATIENT) fun joiningAsAPracticeOpensTheClinicViewUnlessTheNameIsTaken() {
        app.onNodeWithContentDescription("Menu").performClick()
        app.waitForText("Profile")
        app.onNodeWithText("Clinic view").assertDoesNotExist()
        app.onNodeWithText("Profile").performClick()
        app.waitForText("Join as a practice")
        app.tap("Join as a practice")
        app.onNodeWithText("Practice name").performTextInput("Lakeview Family Clinic")
        app.onNodeWithText("KMPDC registration number").performTextInput("A1234")
        app.tap("Send application")
        app.waitForText("This practice is already registered.")

        // The field is found by the taken name it currently holds.
        app.onNodeWithText("Lakeview Family Clinic").performTextReplacement("Kisumu Skin Centre")
        app.tap("Send application")
        openMenu("Clinic view")
        app.waitForText("Kisumu Skin Centre")
    }

    /**
     * The Apply form's own submit step: a refused name shows the server's message and a sent form
     * calls onApplied, with the fields trimmed; busy clears both times.
     */
    @Test @SignedInAs(PATIENT) fun applyScreenSubmitCallsOnAppliedOnlyAfterASend() = runBlocking {
        // Calls applyScreenSubmit directly, outside the UI, with state holders the test can read
        // afterwards.
        val session = Session(ApplicationProvider.getApplicationContext())
        val facility = mutableStateOf("Lakeview Family Clinic")
        val error = mutableStateOf<String?>(null)
        // Starts as true, so the assertions can show that the call clears it.
        val busy = mutableStateOf(true)
        var applied = 0
        suspend fun submit() = applyScreenSubmit(
            { applied++ }, session, facility, mutableStateOf("Kisumu"), mutableStateOf("A1234"),
            mutableStateOf("Dermatology"), error, busy,
        )
        submit()
        assertEquals("A practice called Lakeview Family Clinic is already registered.", error.value)
        assertEquals(0 to false, applied to busy.value)
        // The surrounding spaces check that the name is trimmed before it is sent.
        facility.value = " Kisumu Skin Centre "
        busy.value = true
        submit()
        assertEquals(1 to false, applied to busy.value)
        // Read back from the server with the saved token, proving the trimmed name and the county
        // were stored.
        assertEquals("Kisumu Skin Centre" to "Kisumu", Api.providerMe(session.token)?.let { it.facility to it.county })
    }
}
