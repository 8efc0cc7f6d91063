package com.drarofen.app

import android.content.Intent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class AuthTest {
    @get:Rule(order = 0) val stub = ClinicStub()
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    @Test fun signedOutStartShowsSignIn() {
        app.onNodeWithText("Health care in your pocket").assertExists()
        app.onNodeWithText("Create an account").assertExists()
    }

    @Test fun wrongPasswordShowsTheMessageThenSignInLandsHome() {
        app.onNodeWithText("Phone or email").performTextInput(PATIENT)
        app.onNodeWithText("Password").performTextInput("not-the-one")
        app.tap("Sign in")
        app.waitForText("That phone, email or password is not right.")
        app.onNodeWithText("Phone or email").assertExists()

        app.onNodeWithText("Password").performTextClearance()
        app.onNodeWithText("Password").performTextInput(PASSWORD)
        app.tap("Sign in")
        app.waitForText("Amina Wanjiru")
        app.onNodeWithText("Patient").assertExists()
    }

    @Test fun registeringAPatientNeedsNamePhoneAndAnEightCharacterPassword() {
        app.tap("Create an account")
        app.onNodeWithText("Create account").assertIsNotEnabled()
        app.onNodeWithText("Full name").performTextInput("Baraka Mwangi")
        app.onNodeWithText("Phone number, for example 0712345678").performTextInput("0744000004")
        app.onNodeWithText("Password, at least 8 characters").performTextInput("1234567")
        app.onNodeWithText("Create account").assertIsNotEnabled()
        app.onNodeWithText("Password, at least 8 characters").performTextInput("8")
        app.onNodeWithText("Create account").assertIsEnabled()
        app.tap("Create account")
        // The name also stands in the form until it closes, so wait for the top bar's "Patient".
        app.waitForText("Patient")
        app.onNodeWithText("Baraka Mwangi").assertExists()
    }

    @Test fun registeringAPractitionerNeedsAKmpdcNumberThenOffersTheClinicView() {
        app.tap("Create an account")
        app.tap("I am a practitioner")
        app.onNodeWithText("Full name").performTextInput("Joy Achieng")
        app.onNodeWithText("Phone number, for example 0712345678").performTextInput("0755000005")
        app.onNodeWithText("Password, at least 8 characters").performTextInput("joyjoyjoy")
        app.onNodeWithText("KMPDC number, for example A12345").performTextInput("A12")
        app.onNodeWithText("Create account").assertIsNotEnabled()
        app.onNodeWithText("KMPDC number, for example A12345").performTextInput("3")
        app.tap("Create account")
        app.waitForText("Patient")
        app.onNodeWithContentDescription("Menu").performClick()
        app.waitForText("Clinic view")
    }
}

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class MenuTest {
    @get:Rule(order = 0) val stub = ClinicStub(signedIn = PATIENT)
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    @Test fun whatsAppOpensTheClinicsChat() {
        app.onNodeWithContentDescription("Menu").performClick()
        app.onNodeWithText("WhatsApp").performClick()
        val intent = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://wa.me/10000000000", intent.dataString)
        app.onNodeWithText("WhatsApp").assertDoesNotExist()
    }

    @Test fun signOutReturnsToSignIn() {
        app.onNodeWithContentDescription("Menu").performClick()
        app.onNodeWithText("Sign out").performClick()
        app.onNodeWithText("Health care in your pocket").assertExists()
        assertEquals(false, Session(app.activity).signedIn)
    }
}
