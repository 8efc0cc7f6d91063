/*
 * Hosts the whole app UI in one activity. App keeps a single Session, a stamp counter and the
 * signed-in user's practice, which it loads off the main thread. PatientApp holds the current
 * route and the menu state, picks the screen to show, and draws the top bar, bottom tabs and
 * hamburger panel around it. Screens pass changes back through callbacks. Calling onStamp bumps
 * the shared stamp, which reruns the practice load and reaches screens that take stamp as a
 * parameter. Keying PatientApp on session.signedIn throws away its remembered route and menu state
 * whenever sign-in status flips.
 */
package com.drarofen.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.rounded.Chat
import androidx.compose.material.icons.rounded.Logout
import androidx.compose.material.icons.rounded.MedicalServices
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // App runs inside AdiedoTheme, so the theme reaches the whole screen tree.
        setContent {
            AdiedoTheme {
                App()
            }
        }
    }
}

/** The app: a sign-in gate, then a shell with frosted bottom tabs. */
@Composable
fun App() {
    val context = LocalContext.current
    // Remembered once for App, so every screen and action receives the same Session instance.
    val session = remember { Session(context) }
    var stamp by remember { mutableIntStateOf(0) } // bumped to make screens reload

    // The signed-in user's practice, if any; reloaded when the token or stamp changes.
    var practice by remember { mutableStateOf<Provider?>(null) }
    // The effect restarts whenever the token or the stamp changes, and a restart cancels any load
    // still running. For example, a sign-in moves stamp from 0 to 1 and triggers a fresh load.
    LaunchedEffect(session.token, stamp) {
        // A signed-out session clears practice without touching the network. That null is what
        // sends PatientApp off the Clinic and Apply routes.
        practice = if (session.signedIn) withContext(Dispatchers.IO) { loadProvider(session) } else null
    }

    Surface(modifier = Modifier.fillMaxSize(), color = ink) {
        Box(Modifier.fillMaxSize()) {
            AppBackdrop()
            // Give each side of sign-in/out its own fresh navigation state.
            key(session.signedIn) {
                // onStamp only increments stamp. The new value flows back in on the next
                // recomposition and reaches the practice effect and the stamp-keyed screens.
                PatientApp(session, stamp, practice, onStamp = { stamp++ })
            }
        }
    }
}

/** Patient experience: frosted bottom tab bar + (optionally) the hamburger panel. */
@Composable
private fun PatientApp(session: Session, stamp: Int, practice: Provider?, onStamp: () -> Unit) {
    // The start route is computed only when this keyed scope is created. A signed-in session opens
    // on Home and a signed-out one opens on SignIn.
    var route by remember { mutableStateOf(if (session.signedIn) Route.Home else Route.SignIn) }
    // The raw MutableState is kept so OpenWhatsApp can close the menu itself. menuOpen below is a
    // delegate over the same state.
    val menuOpenState = remember { mutableStateOf(false) }
    var menuOpen by menuOpenState
    val context = LocalContext.current

    // Normalize: don't strand on a provider route without a practice.
    LaunchedEffect(practice) { if (practice == null && (route == Route.Clinic || route == Route.Apply)) route = Route.Home }

    // This is derived from the route, not from the session. It is true on every route except
    // SignIn and Register, and it gates both bars and the Home back handler.
    val signedIn = route != Route.SignIn && route != Route.Register

    // Hardware back: close the menu first, then return to Home.
    BackHandler(enabled = menuOpen) { menuOpen = false }
    // The !menuOpen condition keeps this handler from being enabled alongside the menu one. A back
    // press with the menu open therefore only closes the menu.
    BackHandler(enabled = signedIn && route != Route.Home && !menuOpen) { route = Route.Home }

    Scaffold(
        containerColor = Color.Transparent,
        bottomBar = { if (signedIn && route != Route.Clinic) BottomBar(route) { route = it } },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            Column(Modifier.fillMaxSize()) {
                if (signedIn && route != Route.Clinic) {
                    TopBar(session.name, "Patient", { menuOpen = true }, menuOpen)
                }
                // weight(1f) gives the active screen whatever height the top bar leaves over.
                Box(Modifier.weight(1f)) {
                    when (route) {
                        // A successful sign-in or registration both goes Home and bumps stamp, so
                        // the practice is reloaded for the new user.
                        Route.SignIn -> SignInScreen(session, { route = Route.Home; onStamp() }, { route = Route.Register })
                        Route.Register -> RegisterScreen(session, { route = Route.Home; onStamp() }, { route = Route.SignIn })
                        // Home gets stamp as well, so it sees every bump that onStamp makes.
                        Route.Home -> HomeScreen(session, stamp, onBook = { route = Route.Book }, onOpen = { route = Route.Appointments }, onPhotos = { route = Route.Photos })
                        Route.Book -> BookScreen(session, { route = Route.Home; onStamp() })
                        Route.Appointments -> AppointmentsScreen(session, stamp)
                        Route.Photos -> PhotosScreen(session)
                        // Profile is the only entry point to Apply, and it can open Clinic
                        // directly as well.
                        Route.Profile -> ProfileScreen(session, practice = practice, onApplyProvider = { route = Route.Apply }, onOpenClinic = { route = Route.Clinic })
                        // Applying bumps stamp, which reloads the practice. A practice that now
                        // exists makes the Clinic view available.
                        Route.Apply -> ApplyScreen(session, onBack = { route = Route.Profile }, onApplied = { onStamp() })
                        // If practice is null, nothing is drawn here until the normalizing effect
                        // moves the route to Home. Signing out from the provider shell clears the
                        // session, shows SignIn and bumps stamp.
                        Route.Clinic -> if (practice != null) ProviderShell(session, practice, { route = Route.Home }, { session.clear(); route = Route.SignIn; onStamp() })
                        else -> {}
                    }
                }
            }
            if (menuOpen) {
                // The list is rebuilt on each recomposition, so Clinic view appears only while a
                // practice is loaded. Each entry closes the menu before it navigates.
                val items = buildList {
                    add(MenuEntry("Profile", Icons.Rounded.Person) { menuOpen = false; route = Route.Profile })
                    add(MenuEntry("WhatsApp", Icons.Rounded.Chat, action = OpenWhatsApp(context, menuOpenState)))
                    if (practice != null) add(MenuEntry("Clinic view", Icons.Rounded.MedicalServices) { menuOpen = false; route = Route.Clinic })
                    // The order matters: close the menu, clear the session, route to SignIn, then
                    // bump stamp. The bump reruns the practice effect, which yields null when the
                    // session no longer reports signed in.
                    add(MenuEntry("Sign out", Icons.Rounded.Logout, danger = true) { menuOpen = false; session.clear(); route = Route.SignIn; onStamp() })
                }
                MenuPanel(items, onDismiss = { menuOpen = false })
            }
        }
    }
}

/**
 * The list order is the left-to-right tab order. Profile, Apply and Clinic are not tabs, so no tab
 * looks selected on those routes.
 */
private val tabs = listOf(
    Triple(Route.Home, Icons.Filled.Home, "Home"),
    Triple(Route.Book, Icons.Filled.DateRange, "Book"),
    Triple(Route.Appointments, Icons.Filled.List, "Visits"),
    Triple(Route.Photos, Icons.Filled.AddCircle, "Photos"),
)

/** Frosted bottom tab bar with a soft selection washer. */
@Composable
private fun BottomBar(current: Route, onPick: (Route) -> Unit) {
    // Only the top corners are rounded, so the bar sits flush with the bottom edge.
    val shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)
    Row(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Color(0xF21C1815))
            .border(1.dp, glassBorder, shape)
            .padding(start = 4.dp, top = 8.dp, end = 4.dp, bottom = 10.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Every tab has weight 1f, so the tabs share the width equally. Only the tab whose route
        // equals current is styled as selected.
        tabs.forEach { (route, icon, label) ->
            val selected = current == route
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(16.dp))
                    .clickable { onPick(route) }
                    .padding(vertical = 2.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // A fixed 54 by 30 dp pill sits behind the icon and is tinted only for the
                // selected tab.
                Box(
                    contentAlignment = Alignment.Center,
                    modifier = Modifier
                        .width(54.dp)
                        .height(30.dp)
                        .clip(RoundedCornerShape(15.dp))
                        .background(if (selected) Color.White.copy(alpha = 0.14f) else Color.Transparent),
                ) {
                    // The tab label doubles as the icon's content description.
                    Icon(
                        icon, label, Modifier.size(22.dp),
                        tint = if (selected) amber else muted.copy(alpha = 0.7f),
                    )
                }
                Spacer(Modifier.height(2.dp))
                Text(
                    label,
                    color = if (selected) cream else muted.copy(alpha = 0.7f),
                    fontSize = 11.sp,
                    fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                )
            }
        }
    }
}
