package com.drarofen.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.List
import androidx.compose.material.icons.rounded.Logout
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Redeem
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private val DAY = DateTimeFormatter.ofPattern("EEE d MMM")

// Provider side of the app: keeps the tab, provider, open patient and menu state and
// lays out the top bar, the tab content and the side menu.
@Composable
fun ProviderShell(session: Session, initial: Provider, onPatientApp: () -> Unit, onSignedOut: () -> Unit) {
    // Tabs: 0 queue, 1 redeem, 2 clinic profile, 3 notifications.
    var tab by remember { mutableStateOf(0) }
    var provider by remember { mutableStateOf(initial) }
    var patientId by remember { mutableStateOf<Int?>(null) }     // open patient record
    var menuOpen by remember { mutableStateOf(false) }
    var pending by remember { mutableIntStateOf(0) }              // unseen-notification count
    var refresh by remember { mutableIntStateOf(0) }              // bumped to reload the pending count
    val scope = rememberCoroutineScope()
    LaunchedEffect(refresh) {
        // Re-runs on every refresh bump, cancelling any load still running. Any error shows a
        // count of 0 rather than failing.
        pending = try { withContext(Dispatchers.IO) { ClinicApi.pendingCount(session) } } catch (e: Exception) { 0 }
    }
    // Hardware back while the menu is open closes the menu first.
    BackHandler(enabled = menuOpen) { menuOpen = false }
    // Hardware back at the app's own places: close an open patient record first, then
    // drop any tab to the Queue. On the Queue tab with nothing open, back falls through
    // to the system.
    BackHandler(enabled = patientId != null || tab != 0) {
        // Checked in this order, one back press closes the record and a second press returns to
        // the Queue.
        if (patientId != null) patientId = null else tab = 0
    }
    Scaffold(containerColor = Color.Transparent, bottomBar = {
        ProviderBar(tab) { tab = it }
    }) { inner ->
        Box(Modifier.fillMaxSize().padding(inner)) {
            Column(Modifier.fillMaxSize()) {
                // With an empty title, trim() drops the leading space, so " Name" becomes "Name".
                TopBar(
                    title = "${provider.title} ${provider.name}".trim(),
                    sub = provider.facility,
                    onLogoTap = { menuOpen = !menuOpen },
                    menuOpen = menuOpen,
                    unreadCount = pending,
                    onNotif = { tab = 3; refresh++ },
                )
                // Weight gives the content all the height left below the top bar.
                Box(Modifier.weight(1f)) {
                    // A local copy lets the compiler smart-cast to Int, which it cannot do on the
                    // delegated patientId.
                    val openRecord = patientId
                    // An open patient record overrides every tab. Tab 2, and any value not matched
                    // below, shows the account screen.
                    when {
                        openRecord != null -> PatientRecordScreen(session, openRecord) { patientId = null }
                        tab == 0 -> QueueScreen(session, provider, onProviderChanged = { provider = it }) { patientId = it }
                        tab == 1 -> RedeemScreen(session, provider)
                        tab == 3 -> NotificationsScreen(session) { tab = 0; refresh++ }
                        else -> ProviderAccountScreen(session, provider, onPatientApp, onSignedOut)
                    }
                }
            }
            // scrim + menu card over the content
            if (menuOpen) {
                // Placed after the Column in the Box, so it draws over the content.
                MenuPanel(
                    listOf(
                        MenuEntry("Today's queue", Icons.Rounded.List, action = { tab = 0; menuOpen = false }),
                        MenuEntry("Notifications", Icons.Rounded.Notifications, action = { tab = 3; menuOpen = false; refresh++ }),
                        MenuEntry("Redeem a code", Icons.Rounded.Redeem, action = { tab = 1; menuOpen = false }),
                        MenuEntry("Clinic profile", Icons.Rounded.Person, action = { tab = 2; menuOpen = false }),
                        MenuEntry("Patient app", Icons.Rounded.Home, action = {
                            // If there's a patient session for THIS same patient account, switch
                            // into it without re-entering the OTP; otherwise pre-fill just the phone.
                            scope.launch {
                                // Any failure in the lookup, resume or credential writes is
                                // swallowed, so the menu still closes and the switch to the
                                // patient app still happens.
                                runCatching {
                                    withContext(Dispatchers.IO) {
                                        if (ClinicCreds.savedPatientSession(provider.patientId) != null) {
                                            // a session that can't be restored falls back to the login
                                            if (ClinicApi.resumePatient(session)) ClinicCreds.setRole("patient")
                                        } else ClinicCreds.setPendingPatient(provider.phone)
                                    }
                                }
                                // Runs only after the IO block has finished, so the role or the
                                // pending phone is already written when onPatientApp is called.
                                menuOpen = false
                                onPatientApp()
                            }
                        }),
                        MenuEntry("Sign out", Icons.Rounded.Logout, action = { onSignedOut(); menuOpen = false }, danger = true),
                    ),
                    onDismiss = { menuOpen = false },
                )
            }
        }
    }
}
