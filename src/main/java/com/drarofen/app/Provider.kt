/*
 * Builds the provider side of the app in Jetpack Compose, from the shell with its tabs and side
 * menu down to the individual screens. ProviderShell keeps the selected tab, the current Provider,
 * any open patient id and the menu flag, and shows exactly one screen in its content area. The
 * queue screen loads a day's bookings and a month summary through Api on the IO dispatcher, then
 * passes a fresh Provider back up through onProvider so the header and the other tabs see it.
 * Availability toggles and booking status changes run in the screen's coroutine scope and either
 * replace the provider or bump a reload counter that re-runs the loading effects. The redeem,
 * notifications, patient-record and application screens each keep their own loading, error and
 * result state around a single Api call.
 */
package com.drarofen.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.List
import androidx.compose.material.icons.rounded.Logout
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Redeem
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Provider is an immutable snapshot of the signed-in practice and its practitioner, so any change
 * is made by building a new Provider. trialEnds and paidUntil may be null, and inactiveNotice
 * handles that case. voucherCap and vouchersUsed hold this practice's free-visit allowance and how
 * many it has used.
 */
data class Provider(
    val id: Int,
    val name: String,
    val title: String,
    val specialty: String,
    val status: String,
    val isAnchor: Boolean,
    val available: Boolean,
    val facility: String,
    val county: String,
    val plan: String,
    val trialEnds: String?,
    val paidUntil: String?,
    val active: Boolean,
    val colleagues: Int,
    val voucherCap: Int,
    val vouchersUsed: Int,
) {
    /**
     * Derived on every read. The coercion keeps the count from going negative: a cap of 4 with 6
     * used gives 0, not -2.
     */
    val vouchersLeft: Int get() = (voucherCap - vouchersUsed).coerceAtLeast(0)
}

/**
 * Gives an abbreviated weekday, the day number and an abbreviated month in the default locale.
 * Both the queue title and the empty-queue message use it.
 */
private val DAY = DateTimeFormatter.ofPattern("EEE d MMM")

// Provider side of the app: keeps the tab, provider, open patient and menu state and
// lays out the top bar, the tab content and the side menu.
@Composable
fun ProviderShell(session: Session, initial: Provider, onPatientApp: () -> Unit, onSignedOut: () -> Unit) {
    // Tab indices are 0 for the queue, 1 for redeem and 3 for notifications. Tab 2, which the bar
    // and the menu set, and any other value fall through to the account screen in the when below.
    var tab by remember { mutableStateOf(0) }
    // Starts from the caller's initial Provider. QueueScreen replaces it after each queue load and
    // each availability change, so the header and the other tabs always see the latest copy.
    var provider by remember { mutableStateOf(initial) }
    var patientId by remember { mutableStateOf<Int?>(null) }     // open patient record
    var menuOpen by remember { mutableStateOf(false) }
    var pending by remember { mutableIntStateOf(0) }              // unseen-notification count
    var refresh by remember { mutableIntStateOf(0) }              // bumped to reload the pending count
    LaunchedEffect(refresh) {
        // Runs once on first composition and again each time refresh changes. The count is fetched
        // off the main thread, and any exception sets it to 0 instead of propagating.
        pending = try { withContext(Dispatchers.IO) { providerNotificationCount(session) } } catch (e: Exception) { 0 }
    }
    // Hardware back while the menu is open closes the menu first.
    BackHandler(enabled = menuOpen) { menuOpen = false }
    // Hardware back at the app's own places: close an open patient record first, then
    // drop any tab to the Queue. On the Queue tab with nothing open, back falls through
    // to the system.
    BackHandler(enabled = patientId != null || tab != 0) {
        if (patientId != null) patientId = null else tab = 0
    }
    // The container colour is transparent, so whatever lies behind the Scaffold shows through.
    // ProviderBar writes the picked index straight into tab. The inner padding from the Scaffold
    // goes on the content Box so the content clears the bottom bar.
    Scaffold(containerColor = Color.Transparent, bottomBar = {
        ProviderBar(tab) { tab = it }
    }) { inner ->
        Box(Modifier.fillMaxSize().padding(inner)) {
            // Stacks the top bar above the content. The content Box takes all the remaining height
            // through weight(1f).
            Column(Modifier.fillMaxSize()) {
                // Trimming drops the leading space when the title is blank. A title of "" and a
                // name of "X" produce "X", not " X". Tapping the logo toggles the menu.
                TopBar(
                    title = "${provider.title} ${provider.name}".trim(),
                    sub = provider.facility,
                    onLogoTap = { menuOpen = !menuOpen },
                    menuOpen = menuOpen,
                    unreadCount = pending,
                    onNotif = { tab = 3; refresh++ },
                )
                Box(Modifier.weight(1f)) {
                    // Copied into a local val because a delegated var cannot be smart-cast to a
                    // non-null Int inside the when.
                    val openRecord = patientId
                    // Order matters here. An open patient record wins over every tab, so the
                    // record is shown whatever tab is selected until its back action clears
                    // patientId.
                    when {
                        openRecord != null -> PatientRecordScreen(session, openRecord) { patientId = null }
                        // QueueScreen sends fresh Provider values up through onProvider and opens
                        // a record by setting patientId.
                        tab == 0 -> QueueScreen(session, provider, onProvider = { provider = it }) { patientId = it }
                        tab == 1 -> RedeemScreen(session, provider)
                        // Leaving notifications returns to the queue and bumps refresh, so the
                        // unseen count is fetched again.
                        tab == 3 -> NotificationsScreen(session) { tab = 0; refresh++ }
                        else -> ProviderAccountScreen(session, provider, onPatientApp, onSignedOut)
                    }
                }
            }
            // scrim + menu card over the content
            if (menuOpen) {
                // Each action closes the menu. Sign out calls onSignedOut before it clears the
                // flag, while Patient app clears the flag first. The Notifications entry also
                // bumps refresh, as the top-bar bell does.
                MenuPanel(
                    listOf(
                        MenuEntry("Today's queue", Icons.Rounded.List, action = { tab = 0; menuOpen = false }),
                        MenuEntry("Notifications", Icons.Rounded.Notifications, action = { tab = 3; menuOpen = false; refresh++ }),
                        MenuEntry("Redeem a code", Icons.Rounded.Redeem, action = { tab = 1; menuOpen = false }),
                        MenuEntry("Clinic profile", Icons.Rounded.Person, action = { tab = 2; menuOpen = false }),
                        MenuEntry("Patient app", Icons.Rounded.Home, action = { menuOpen = false; onPatientApp() }),
                        MenuEntry("Sign out", Icons.Rounded.Logout, action = { onSignedOut(); menuOpen = false }, danger = true),
                    ),
                    onDismiss = { menuOpen = false },
                )
            }
        }
    }
}

/**
 * The amber header card on the queue screen. The Switch's checked state comes only from
 * provider.available, so a flip shows only after the caller passes in an updated Provider.
 * onToggle just reports the requested value.
 */
@Composable
private fun ClinicHeader(provider: Provider, bookedToday: Int, onToggle: (Boolean) -> Unit) {
    // The clip, the gradient background and the border all use the same 22dp rounded shape, so the
    // border follows the clipped corners.
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(22.dp))
        .background(Brush.linearGradient(listOf(Amber, AmberDeep)))
        .border(1.dp, Color.White.copy(alpha = 0.30f), RoundedCornerShape(22.dp)).padding(16.dp)) {
        Text(provider.facility, color = Color(0xFF241A0B), fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // Builds the same trimmed title-and-name string as the shell's top bar, followed by the
        // specialty.
        Text("${provider.title} ${provider.name}".trim() + " · " + provider.specialty, color = Color(0xFF241A0B).copy(alpha = 0.72f), fontSize = 12.sp)
        Spacer(Modifier.height(10.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // The two lines of copy switch together on provider.available.
                Text(if (provider.available) "Available for bookings" else "Not taking bookings", color = Color(0xFF241A0B), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                Text(if (provider.available) "Patients can book you" else "Patients cannot book you right now", color = Color(0xFF241A0B).copy(alpha = 0.7f), fontSize = 11.sp)
            }
            Switch(
                checked = provider.available, onCheckedChange = onToggle,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.White, checkedTrackColor = Color(0xFF241A0B),
                    uncheckedThumbColor = Color(0xFF241A0B), uncheckedTrackColor = Color.White.copy(alpha = 0.55f),
                ),
            )
        }
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Counts the items loaded for the currently selected date, whatever day that is, not
            // strictly today.
            HeaderStat("$bookedToday", "Booked today", Modifier.weight(1f))
            // Uses the coerced vouchersLeft, so this tile never shows a negative number.
            HeaderStat("${provider.vouchersLeft}", "Free visits", Modifier.weight(1f))
            HeaderStat("${provider.colleagues}", "Doctors", Modifier.weight(1f))
        }
    }
}

@Composable
private fun QueueScreen(session: Session, provider: Provider, onProvider: (Provider) -> Unit, onPatient: (Int) -> Unit) {
    // Jobs launched in this scope are cancelled when QueueScreen leaves composition, for example
    // when the tab changes.
    val scope = rememberCoroutineScope()
    // Starts at today on each entry into composition. Day buttons, calendar picks and month arrows
    // all change only this value.
    var date by remember { mutableStateOf(LocalDate.now()) }
    var items by remember { mutableStateOf<List<QueueItem>>(emptyList()) }
    // Starts true so the spinner shows until the first queue load finishes.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    // Bumped after a successful status change. Both LaunchedEffects below are keyed on it, so one
    // bump reloads the queue and the month summary together.
    var reload by remember { mutableIntStateOf(0) }

    // The calendar's day summaries, reloaded whenever the selected month changes or the queue is
    // reloaded after a status change, so the marks follow.
    var monthDays by remember { mutableStateOf<Map<String, MonthDay>>(emptyMap()) }
    // Keyed on the YearMonth value, not on date itself. Picking another day in the same month does
    // not refetch, but crossing into another month or bumping reload does.
    LaunchedEffect(YearMonth.from(date), reload) {
        monthDays = try {
            // YearMonth.toString gives the year-month form that is sent as the month parameter.
            // Any failure leaves an empty map, so the calendar shows no marks.
            withContext(Dispatchers.IO) { Api.providerMonth(session.token, YearMonth.from(date).toString()) }
        } catch (e: Exception) {
            emptyMap()
        }
    }

    // Re-runs on every date change or reload bump, and clears any earlier error first.
    LaunchedEffect(date, reload) {
        loading = true
        error = null
        try {
            val queue = withContext(Dispatchers.IO) { Api.providerQueue(session.token, date.toString()) }
            items = queue.items
            // Each successful load also refreshes the shell's Provider from the response, which
            // keeps the voucher counts and the active flag current.
            onProvider(queue.provider)
        } catch (e: Exception) {
            // On failure the list is emptied, so the empty branch below shows the error message
            // instead of stale bookings.
            items = emptyList()
            error = e.message ?: "Could not load the queue."
        }
        loading = false
    }

    Screen(title = "Today's queue") {
        // An availability change replaces the provider only after the server returns it. On
        // failure the switch stays where it was and the error is set.
        ClinicHeader(provider, bookedToday = items.size) { active ->
            scope.launch {
                try {
                    val updated = withContext(Dispatchers.IO) { Api.setAvailability(session.token, active) }
                    onProvider(updated)
                } catch (e: Exception) {
                    error = e.message ?: "Could not change availability."
                }
            }
        }
        Spacer(Modifier.height(14.dp))

        // Shows the renewal notice only while provider.active is false. The queue below still
        // renders.
        if (!provider.active) {
            Card { inactiveNotice(provider) }
            Spacer(Modifier.height(12.dp))
        }

        // The month calendar; picking a day or a month moves the selected date.
        ClinicCalendar(
            month = YearMonth.from(date),
            days = monthDays,
            selected = date,
            onPick = { date = it },
            onMonth = { date = it.atDay(minOf(date.dayOfMonth, it.lengthOfMonth())) },
        )
        Spacer(Modifier.height(12.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = { date = date.minusDays(1) }) { ProviderDayLabelPrevious() }
            // The "Today, " prefix appears only when the selected date equals today's date.
            val title = if (date == LocalDate.now()) "Today, ${date.format(DAY)}" else date.format(DAY)
            Text(title, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            // Next is hidden on today's date, so the arrows alone never step past today. The
            // calendar can still pick later days.
            if (date != LocalDate.now()) {
                TextButton(onClick = { date = date.plusDays(1) }) { ProviderDayLabelNext() }
            }
            // Jumps back to today. This also changes the month key whenever the selected date was
            // in another month.
            TextButton(onClick = { date = LocalDate.now() }) { ProviderDayLabelToday() }
        }

        Spacer(Modifier.height(4.dp))
        // Loading comes first, then an empty list, which shows either the error or the "Nothing
        // booked" message, then the cards.
        if (loading) {
            Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = amber)
            }
        } else if (items.isEmpty()) {
            Text(
                error ?: "Nothing booked for ${date.format(DAY)}.",
                color = if (error != null) danger else muted,
                style = MaterialTheme.typography.bodySmall,
            )
        } else {
            items.forEach { item ->
                QueueCard(item, onPatient = onPatient) { status ->
                    scope.launch {
                        try {
                            withContext(Dispatchers.IO) { moveQueueItem(session, item, status) }
                            reload += 1
                        } catch (e: Exception) {
                            // When items is non-empty, this message appears through the Notice at
                            // the bottom of the screen.
                            error = e.message ?: "Could not update the booking."
                        }
                    }
                }
                Spacer(Modifier.height(10.dp))
            }
        }

        // The error is shown here only when there are items. With an empty list it was already
        // shown in place of the list.
        val problem = error
        if (problem != null && items.isNotEmpty()) Notice(problem, isError = true)
    }
}

// The renewal notice shown above the queue while the practice's subscription has ended.
@Composable
private fun inactiveNotice(provider: Provider) {
    // The heading is fixed. Only the second line depends on the dates.
    Text("Subscription ended — renew to see patients.", color = danger, style = MaterialTheme.typography.titleMedium)
    // paidUntil is preferred over trialEnds. When both are null, the sentence omits the end date.
    val until = provider.paidUntil ?: provider.trialEnds
    Text(
        if (until != null) "Your plan ran until $until. The practice pays KES 3,000 a month." else "The practice pays KES 3,000 a month.",
        color = muted, style = MaterialTheme.typography.bodySmall,
    )
}

// The labels of the day buttons above the queue.
@Composable
private fun ProviderDayLabelPrevious() = Text("‹ Previous")

@Composable
private fun ProviderDayLabelNext() = Text("Next ›")

@Composable
private fun ProviderDayLabelToday() = Text("Today")

// Draws one queue entry as a card with its time, status, patient, service, notes and actions.
@Composable
private fun QueueCard(item: QueueItem, onPatient: (Int) -> Unit, onStatus: (String) -> Unit) {
    // The top row holds the time, the status pill and the phone. The bottom row holds the patient
    // link and the status actions.
    Card {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(item.time, color = amber, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.width(10.dp)); QueueStatusPill(item.status); Spacer(Modifier.weight(1f))
            Text(item.phone, color = muted, style = MaterialTheme.typography.bodySmall)
        }
        Spacer(Modifier.height(6.dp)); Text(item.patient, style = MaterialTheme.typography.bodyLarge)
        Text(item.serviceName, color = muted, style = MaterialTheme.typography.bodySmall)
        // Blank notes are skipped entirely, spacer included.
        if (item.notes.isNotBlank()) { Spacer(Modifier.height(4.dp)); Text(item.notes, style = MaterialTheme.typography.bodySmall) }
        // The free-visit pill is drawn only when voucher is non-null, and it shows the voucher
        // value after the label.
        if (item.voucher != null) { Spacer(Modifier.height(8.dp)); Pill("Free visit · ${item.voucher}", amber) }
        Spacer(Modifier.height(6.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // For self items a "You" pill replaces the View patient button, so no record can be
            // opened from that card.
            if (item.self) Pill("You", amber)
            else TextButton(onClick = { onPatient(item.patientId) }) { Text("View patient") }
            Spacer(Modifier.weight(1f))
            // Confirm appears only for "pending". Mark seen appears for every status except
            // "seen".
            if (item.status == "pending") TextButton(onClick = { onStatus("confirmed") }) { Text("Confirm") }
            if (item.status != "seen") TextButton(onClick = { onStatus("seen") }) {
                Text("Mark seen")
            }
        }
    }
}

/**
 * The practice tab, shown for tab 2 and any tab index the shell does not match. It shows only
 * values from the passed Provider and loads nothing itself.
 */
@Composable private fun ProviderAccountScreen(session: Session, provider: Provider, onPatientApp: () -> Unit, onSignedOut: () -> Unit) {
    Screen("Practice", null) {
        Text(provider.name, style = MaterialTheme.typography.headlineSmall)
        // Blank parts are dropped before joining. A blank title with the specialty "Dermatology"
        // gives "Dermatology", not " · Dermatology".
        Text(listOf(provider.title, provider.specialty).filter { it.isNotBlank() }.joinToString(" · "),
            color = muted, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(6.dp))
        Text(provider.facility, style = MaterialTheme.typography.bodyMedium)
        // The colleague count shows only when there is more than one doctor.
        if (provider.colleagues > 1)
            Text("${provider.colleagues} doctors at this clinic", color = muted, style = MaterialTheme.typography.bodySmall)
        if (provider.county.isNotBlank())
            Text(provider.county, color = muted, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(16.dp))
        Card { ProviderAccountStatusContent(provider) }
        Spacer(Modifier.height(14.dp))
        Text("Patients are free. The practice pays for the queue, the records and the monthly codes.",
            color = muted, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(18.dp))
        GhostButton("Open the patient app", onPatientApp)
        Spacer(Modifier.height(10.dp))
        GhostButton("Sign out", SignOutAction(session, onSignedOut))
    }
}

// Notifications screen: loads clinic notices and shows loading, error and list content.
@Composable
private fun NotificationsScreen(session: Session, onBack: () -> Unit) {
    // Each entry into composition starts with an empty list and loading set to true, so the
    // notices are fetched again every time this tab opens.
    var items   by remember { mutableStateOf<List<ClinicNotice>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error   by remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so it loads once per entry. loading turns false after both success and
    // failure.
    LaunchedEffect(Unit) {
        try { items = withContext(Dispatchers.IO) { providerNotificationsLoader(session) } }
        catch (e: Exception) { error = e.message ?: "Could not load notifications." }
        loading = false
    }

    Screen("Notifications", onBack) {
        // A load error takes precedence over an empty result, so "No notifications yet." means the
        // load succeeded.
        when {
            loading             -> Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = amber) }
            error != null       -> Text(error!!, color = danger, style = MaterialTheme.typography.bodySmall)
            items.isEmpty()     -> GlassSurface {
                Text("No notifications yet.", Modifier.padding(16.dp), color = muted, style = MaterialTheme.typography.bodySmall)
            }
            else                -> items.forEach { n ->
                GlassSurface {
                    Column(Modifier.padding(14.dp)) { NoticeContent(n) }
                }
                Spacer(Modifier.height(10.dp))
            }
        }
    }
}

@Composable
private fun NoticeContent(n: ClinicNotice) {
    Text(n.title, color = ink, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
    Text(n.body, color = muted, style = MaterialTheme.typography.bodySmall)
    // The sender line, with its time, appears only when sentByName is non-blank.
    if (n.sentByName.isNotBlank()) Text("Sent by ${n.sentByName} · ${formatIso(n.at)}", color = mutedDim, style = MaterialTheme.typography.labelSmall)
}

// Row of tabs that highlights the current tab and reports the tab the user picks.
@Composable
private fun ProviderBar(current: Int, onPick: (Int) -> Unit) {
    // Only the top corners are rounded. The same shape is used for the clip and the border.
    val shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)
    Row(
        Modifier.fillMaxWidth()
            .clip(shape)
            .background(Color(0xF21C1815))
            .border(1.dp, glassBorder, shape)
            .padding(start = 4.dp, end = 4.dp, top = 8.dp, bottom = 10.dp),
        horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically
    ) {
        // The bar offers only tabs 0, 1 and 2. While notifications (tab 3) is open, no item is
        // highlighted.
        listOf(Triple(0, Icons.Rounded.List, "Queue"), Triple(1, Icons.Rounded.Redeem, "Redeem"), Triple(2, Icons.Rounded.Person, "Practice")).forEach { (i, ic, label) ->
            val sel = current == i
            Column(
                Modifier.weight(1f).clip(RoundedCornerShape(16.dp)).clickable { onPick(i) }.padding(vertical = 2.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    Modifier.width(54.dp).height(30.dp).clip(RoundedCornerShape(15.dp))
                        .background(if (sel) Color.White.copy(alpha = 0.14f) else Color.Transparent),
                    contentAlignment = Alignment.Center
                ) { Icon(ic, label, Modifier.size(22.dp), tint = if (sel) amber else muted.copy(alpha = 0.7f)) }
                Spacer(Modifier.height(2.dp))
                Text(label, color = if (sel) cream else muted.copy(alpha = 0.7f), fontSize = 11.sp, fontWeight = if (sel) FontWeight.SemiBold else FontWeight.Normal)
            }
        }
    }
}

// Rounded, translucent tile showing a bold value above a smaller one-line label.
@Composable
private fun HeaderStat(value: String, label: String, modifier: Modifier = Modifier) {
    // The caller passes weight(1f), so the three tiles share the row equally.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(Color.White.copy(alpha = 0.24f))
            .padding(horizontal = 0.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(value, color = Color(0xFF241A0B), fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // maxLines = 1 keeps each label on one line inside the narrow tile.
        Text(label, color = Color(0xFF241A0B).copy(alpha = 0.7f), fontSize = 10.sp, maxLines = 1)
    }
}

// State readers and writers for the queue screen, plus the launchers that change
// availability and move queue items.

private fun getQueueDate(state: MutableState<LocalDate>): LocalDate = state.value

private fun getQueueItems(state: MutableState<List<QueueItem>>): List<QueueItem> = state.value

private fun getQueueAvailable(state: MutableState<Boolean>): Boolean = state.value

private fun setQueueAvailable(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun getQueueError(state: MutableState<String>): String = state.value

private fun getReloadCount(state: MutableIntState): Int = state.intValue

private fun setReloadCount(state: MutableIntState, value: Int) { state.intValue = value }

private fun setQueueError(state: MutableState<String>, value: String?) { state.value = value.orEmpty() }

private fun getMonthDays(state: MutableState<Map<String, MonthDay>>): Map<String, MonthDay> = state.value

private fun setAvailable(scope: CoroutineScope, onProvider: (Provider) -> Unit, session: Session, state: MutableState<String>, next: Boolean) {
    scope.launch {
        try {
            val updated = withContext(Dispatchers.IO) {
                Api.setAvailability(session.token, next)
            }
            onProvider(updated)
        } catch (e: Exception) {
            setQueueError(state, e.message ?: "Could not change availability.")
        }
    }
}

/** Sends the status the practitioner chose for a booking ("confirmed" or "seen"). */
private fun moveQueueItem(session: Session, item: QueueItem, status: String): QueueItem =
    Api.providerStatus(session.token, item.id, status)

private fun move(scope: CoroutineScope, session: Session, reload: MutableIntState, error: MutableState<String>, item: QueueItem, status: String) {
    scope.launch {
        try {
            withContext(Dispatchers.IO) {
                moveQueueItem(session, item, status)
            }
            setReloadCount(reload, getReloadCount(reload) + 1)
        } catch (e: Exception) {
            setQueueError(error, e.message)
        }
    }
}

/**
 * The provider's monthly calendar — a single-month grid (swipe / arrows to move):
 * warm ivory surface, ink text, amber "today" ring, ink fill for the selected day. Days carrying
 * bookings show marks: an amber dot for waiting-to-be-confirmed, a green dot for confirmed/seen.
 */
@Composable
private fun ClinicCalendar(
    month: YearMonth,
    days: Map<String, MonthDay>,
    selected: LocalDate?,
    onPick: (LocalDate) -> Unit,
    onMonth: (YearMonth) -> Unit
) {
    // This local palette shadows any outer colours of the same names, such as ink, inside this
    // function only.
    val surface = Color(0xFFF8F4ED)
    val ink = Color(0xFF1F1B17)
    val inkSoft = Color(0xFF7A7068)
    val accent = Color(0xFFB0722A)
    val ok = Color(0xFF4C8A45)
    val outline = Color(0x1F1F1B17)
    // Read on each recomposition and compared with each cell to draw the today ring.
    val today = LocalDate.now()

    // Horizontal swipe moves a month without stealing vertical scrolling.
    var drag by remember { mutableStateOf(0f) }
    // Keyed on month, so the gesture detector restarts with the current month after each change.
    // Drag deltas are summed in pixels, and a total past 100 in either direction moves one month
    // on release. Leftward, which is negative, goes forward.
    val pointerInput = Modifier.pointerInput(month) {
        detectHorizontalDragGestures(
            onDragEnd = {
                if (drag < -100f) onMonth(month.plusMonths(1))
                if (drag > 100f) onMonth(month.minusMonths(1))
                drag = 0f
            },
            onHorizontalDrag = { _, d -> drag += d }
        )
    }

    // Because dayOfWeek.value runs from 1 to 7, leading equals firstWeekday - 1, which is 0 to 6
    // blank cells.
    val firstWeekday = month.atDay(1).dayOfWeek.value // Monday=1 … Sunday=7
    val leading = (firstWeekday - 1 + 7) % 7           // blank cells before the 1st (week starts Monday)
    val totalDays = month.lengthOfMonth()
    val cells = leading + totalDays
    // Rounds the cell count up to whole weeks. A 31-day month starting on a Wednesday has 2
    // leading blanks, 33 cells and (33 + 6) / 7 = 5 rows.
    val weeks = (cells + 6) / 7

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(22.dp))
            .background(surface)
            .border(1.dp, outline, RoundedCornerShape(22.dp))
            .then(pointerInput)
            .padding(horizontal = 14.dp, vertical = 14.dp)
    ) {
        // Header: month/year title + prev/next arrows.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("THE CLINIC'S MONTH", color = accent, fontSize = 10.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 1.2.sp)
                Text(
                    month.format(DateTimeFormatter.ofPattern("MMMM yyyy")),
                    color = ink, fontSize = 17.sp, fontWeight = FontWeight.SemiBold
                )
            }
            CalendarArrow("‹") { onMonth(month.minusMonths(1)) }
            Spacer(Modifier.width(6.dp))
            CalendarArrow("›") { onMonth(month.plusMonths(1)) }
        }

        Spacer(Modifier.height(10.dp))
        // Weekday initials (week starts Monday).
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            // The initials start on Monday to match how leading is computed.
            for (d in listOf("M", "T", "W", "T", "F", "S", "S")) {
                Text(d, modifier = Modifier.weight(1f), color = inkSoft, fontSize = 10.sp, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center)
            }
        }
        Spacer(Modifier.height(4.dp))

        for (w in 0 until weeks) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                for (c in 0 until 7) {
                    // Maps a grid cell to a day of the month. In the Wednesday-start example, row
                    // 0 column 0 gives -1 and is left blank, and column 2 gives 1.
                    val dayNum = w * 7 + c - leading + 1
                    Box(Modifier.weight(1f).height(38.dp), contentAlignment = Alignment.Center) {
                        if (dayNum in 1..totalDays) {
                            val d = month.atDay(dayNum)
                            // Looks up days by LocalDate.toString, the ISO year-month-day form, so
                            // the map's keys must use that exact form to match.
                            val info = days[d.toString()]
                            val isSel = d == selected
                            val isToday = d == today
                            // A missing entry counts as zero, so a day the summary does not
                            // mention shows no marks.
                            val hasPending = (info?.pending ?: 0) > 0
                            // Confirmed and seen bookings share the green mark. The total field is
                            // not read here.
                            val hasConfirmed = ((info?.confirmed ?: 0) + (info?.seen ?: 0)) > 0

                            Column(
                                modifier = Modifier.clip(RoundedCornerShape(11.dp)).clickable { onPick(d) }.padding(vertical = 3.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Box(
                                    modifier = Modifier
                                        .size(26.dp)
                                        .clip(CircleShape)
                                        .then(
                                            when {
                                                // Selection wins over the today ring: a selected
                                                // today gets the ink fill and no ring.
                                                isSel -> Modifier.background(ink)
                                                isToday -> Modifier.border(1.dp, accent, CircleShape)
                                                else -> Modifier
                                            }
                                        ),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(
                                        dayNum.toString(),
                                        color = if (isSel) surface else ink,
                                        fontSize = 12.5.sp,
                                        fontWeight = if (isSel || isToday) FontWeight.SemiBold else FontWeight.Normal
                                    )
                                }
                                // Day marks: pending (amber) / confirmed or seen (green).
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    if (hasPending) CalendarDot(accent)
                                    // The gap is added only when both dots are drawn.
                                    if (hasPending && hasConfirmed) Spacer(Modifier.width(2.dp))
                                    if (hasConfirmed) CalendarDot(ok)
                                }
                            }
                        }
                    }
                }
            }
        }

        Spacer(Modifier.height(8.dp))
        // Legend + hint.
        Row(verticalAlignment = Alignment.CenterVertically) {
            CalendarDot(accent); Spacer(Modifier.width(4.dp))
            Text("To confirm", color = inkSoft, fontSize = 10.5.sp)
            Spacer(Modifier.width(12.dp))
            CalendarDot(ok); Spacer(Modifier.width(4.dp))
            Text("Confirmed or seen", color = inkSoft, fontSize = 10.5.sp)
            Spacer(Modifier.weight(1f))
            Text("Swipe for another month", color = inkSoft.copy(alpha = 0.8f), fontSize = 10.sp)
        }
    }
}

// A small dot and a circular arrow button used by the clinic calendar.

@Composable
private fun CalendarDot(color: Color) {
    // A fixed 4.5dp filled circle in the given colour.
    Box(
        Modifier
            .size(4.5.dp)
            .clip(CircleShape)
            .background(color)
    )
}

@Composable
private fun CalendarArrow(label: String, onClick: () -> Unit) {
    // A 30dp circular tap target. The whole circle is clickable, not only the label.
    Box(
        Modifier
            .size(30.dp)
            .clip(CircleShape)
            .background(Color(0x141F1B17))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, color = Color(0xFF1F1B17), fontSize = 17.sp, fontWeight = FontWeight.Medium)
    }
}

@Composable
fun QueueStatusPill(status: String) {
    // Any status other than the three named ones, including "pending", shows as "New" in amber.
    val (label, color) = when (status) {
        "confirmed" -> "Confirmed" to Success
        "cancelled" -> "Cancelled" to Danger
        "seen" -> "Seen" to Muted
        else -> "New" to Amber
    }
    Pill(label, color)
}

// ---------- Redeem FREE VISITS ----------

@Composable
private fun RedeemScreen(session: Session, provider: Provider) {
    // Holds the typed code, the last successful result, the error and a busy flag, all of which
    // are cleared when this tab leaves composition.
    val scope = rememberCoroutineScope()
    var code by remember { mutableStateOf("") }
    var result by remember { mutableStateOf<VoucherResult?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }

    // busy is set before the launch so the button shows busy at once. The code is cleared only on
    // success, so a failed attempt can be retried without retyping. The finally block clears busy
    // on every path.
    fun redeem() {
        busy = true; error = null
        scope.launch {
            try {
                result = withContext(Dispatchers.IO) { Api.redeemVoucher(session.token, code) }
                code = ""
            } catch (e: Exception) {
                error = e.message ?: "Could not redeem that code."
            } finally { busy = false }
        }
    }

    Screen("Free visit", null) {
        Text(
            "One free consultation a month. Enter the patient's code to mark it used; labs, drugs and procedures are billed as usual.",
            style = MaterialTheme.typography.bodySmall, color = Muted
        )
        Spacer(Modifier.height(16.dp))
        val r = result
        // A successful result replaces the form with the voucher details until Redeem another
        // clears it.
        if (r != null) {
            Card { VoucherDetails(r) }
            Spacer(Modifier.height(14.dp))
            // Clearing result brings the form back. The typed code was already cleared on success.
            GhostButton("Redeem another") { result = null; error = null }
        } else {
            Field(code, { code = it }, "Patient's code, ADM-XXXXXX")
            Notice(error ?: "", true)
            // Enabled only for a trimmed code of at least 9 characters while the practice is
            // active.
            PrimaryButton("Redeem", busy, code.trim().length >= 9 && provider.active) { redeem() }
            if (!provider.active) {
                Spacer(Modifier.height(8.dp)); Notice("Renew your subscription to redeem codes.", true)
            }
            Spacer(Modifier.height(16.dp))
            Text(
                "This month: ${provider.vouchersUsed} of ${provider.voucherCap} free visits used.",
                style = MaterialTheme.typography.bodySmall, color = Muted
            )
        }
    }
}

// A redeemed code: whose it was, the free service and who redeemed it.
@Composable
private fun VoucherDetails(r: VoucherResult) {
    // Shows the fields of the returned VoucherResult, with the price prefixed by the currency
    // label.
    Pill("Redeemed", success)
    Spacer(Modifier.height(8.dp))
    Text(r.patient, style = MaterialTheme.typography.headlineSmall)
    Text(r.phone, color = muted, style = MaterialTheme.typography.bodySmall)
    Spacer(Modifier.height(6.dp))
    Text("${r.serviceName} · KES ${r.price}", style = MaterialTheme.typography.bodyMedium)
    Text("${r.code} · redeemed by ${r.redeemedBy}", color = muted, style = MaterialTheme.typography.bodySmall)
}

// Patient record screen: loads the record in the background and shows the
// record, its visits and photos, a notice on error, or a progress indicator.
@Composable
private fun PatientRecordScreen(session: Session, patientId: Int, onBack: () -> Unit) {
    // record stays null until the load finishes, so the null case doubles as the loading state.
    var record by remember { mutableStateOf<PatientRecord?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Keyed on patientId. The record is fetched on the IO dispatcher, and a failure stores a
    // message instead of a record.
    LaunchedEffect(patientId) {
        try {
            record = withContext(Dispatchers.IO) { Api.patientRecord(session.token, patientId) }
        } catch (e: Exception) {
            error = e.message ?: "Could not open that record."
        }
    }
    Screen("Patient", onBack) {
        val rec = record
        // An error wins over both the spinner and the record.
        if (error != null) Notice(error!!, true)
        else if (rec == null) {
            Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = amber)
            }
        } else {
            Text(rec.name, style = MaterialTheme.typography.headlineSmall)
            Text(rec.phone, style = MaterialTheme.typography.bodySmall, color = muted)
            Spacer(Modifier.height(16.dp))
            Eyebrow("Visits with you")
            if (rec.visits.isEmpty()) {
                Text("No visits yet.", style = MaterialTheme.typography.bodySmall, color = muted)
            } else rec.visits.forEach { appt -> Card { AppointmentSummary(appt) } ; Spacer(Modifier.height(8.dp)) }

            Spacer(Modifier.height(8.dp))
            Eyebrow("Photos")
            // Each photo line shows the first ten characters of createdAt, which is the date part
            // when it is an ISO timestamp. A blank note is replaced by "photo".
            if (rec.photos.isEmpty()) {
                Text("No photos shared.", style = MaterialTheme.typography.bodySmall, color = muted)
            } else rec.photos.forEach { p ->
                Text(
                    "${p.createdAt.take(10)} · ${p.note.ifBlank { "photo" }} · ${p.status}",
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(vertical = 3.dp),
                )
            }
        }
    }
}

// Every Kenyan county, code then name.
val COUNTIES: List<Pair<String, String>> = listOf(
    "001" to "Mombasa", "002" to "Kwale", "003" to "Kilifi", "004" to "Tana River",
    "005" to "Lamu", "006" to "Taita Taveta", "007" to "Garissa", "008" to "Wajir",
    "009" to "Mandera", "010" to "Marsabit", "011" to "Isiolo", "012" to "Meru",
    "013" to "Tharaka Nithi", "014" to "Embu", "015" to "Kitui", "016" to "Machakos",
    "017" to "Makueni", "018" to "Nyandarua", "019" to "Nyeri", "020" to "Kirinyaga",
    "021" to "Murang'a", "022" to "Kiambu", "023" to "Turkana", "024" to "West Pokot",
    "025" to "Samburu", "026" to "Trans Nzoia", "027" to "Uasin Gishu", "028" to "Elgeyo Marakwet",
    "029" to "Nandi", "030" to "Baringo", "031" to "Laikipia", "032" to "Nakuru",
    "033" to "Narok", "034" to "Kajiado", "035" to "Kericho", "036" to "Bomet",
    "037" to "Kakamega", "038" to "Vihiga", "039" to "Bungoma", "040" to "Busia",
    "041" to "Siaya", "042" to "Kisumu", "043" to "Homa Bay", "044" to "Migori",
    "045" to "Kisii", "046" to "Nyamira", "047" to "Nairobi",
)

// Unknown names fall back to Homa Bay's code.
fun countyCode(name: String): String =
    COUNTIES.firstOrNull { it.second.equals(name, true) }?.first ?: "043"

/**
 * County is free text that starts at Homa Bay. Only its countyCode is sent, so a name the table
 * does not match is sent as the fallback code.
 */
@Composable
fun ApplyScreen(session: Session, onBack: () -> Unit, onApplied: () -> Unit) {
    val scope = rememberCoroutineScope()
    var facility by remember { mutableStateOf("") }
    var county by remember { mutableStateOf("Homa Bay") }
    var kmpdc by remember { mutableStateOf("") }
    var specialty by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    Screen("Join as a practice", onBack) {
        Text(
            "Carewell checks your KMPDC registration before your queue opens. " +
                "Patients stay free; the practice pays KES 3,000 a month after the trial.",
            style = MaterialTheme.typography.bodySmall, color = muted,
        )
        Spacer(Modifier.height(14.dp))
        Field(facility, { facility = it }, "Practice name")
        Field(county, { county = it }, "County")
        Field(kmpdc, { kmpdc = it }, "KMPDC registration number")
        Field(specialty, { specialty = it }, "Specialty, for example Dermatology")
        Notice(error ?: "", true)
        // Enabled only when the trimmed practice name is longer than 2 characters and the trimmed
        // registration number is longer than 3. Specialty and county are not checked.
        PrimaryButton("Send application", busy, facility.trim().length > 2 && kmpdc.trim().length > 3) {
            error = null; busy = true
            scope.launch {
                try {
                    withContext(Dispatchers.IO) {
                        // A blank specialty is sent as "General Practice". The facility and
                        // registration values are trimmed before sending.
                        Api.applyPractice(
                            session.token, facility.trim(), countyCode(county),
                            kmpdc.trim(), specialty.ifBlank { "General Practice" },
                        )
                    }
                    // Called only after the request succeeds. On failure the screen stays open
                    // with an error, and finally clears busy in both cases.
                    onApplied()
                } catch (e: Exception) {
                    // Only an ApiException whose code is "conflict" gets the duplicate-practice
                    // message; every other failure, including other API errors, is reported as a
                    // connection problem.
                    error = if (e is ApiException && e.code == "conflict") {
                        "This practice is already registered."
                    } else "Could not send. Check your connection."
                } finally { busy = false }
            }
        }
    }
}
