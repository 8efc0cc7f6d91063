package com.drarofen.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter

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
    val surface = Color(0xFFF8F4ED)
    val ink = Color(0xFF1F1B17)
    val inkSoft = Color(0xFF7A7068)
    val accent = Color(0xFFB0722A)
    val ok = Color(0xFF4C8A45)
    val outline = Color(0x1F1F1B17)
    // Read on every recomposition from the system clock in the default zone, so the ring moves to
    // the new day only when this recomposes.
    val today = LocalDate.now()

    // Horizontal swipe moves a month without stealing vertical scrolling.
    var drag by remember { mutableStateOf(0f) }
    // Keyed on month so the detector restarts when the month changes; otherwise onDragEnd would
    // keep the month it first captured and repeated swipes would not move past it.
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

    val firstWeekday = month.atDay(1).dayOfWeek.value // Monday=1 … Sunday=7
    // dayOfWeek runs from 1 to 7, so this is always 0 to 6. For example, a month starting on
    // Wednesday (3) gets 2 blank cells.
    val leading = (firstWeekday - 1 + 7) % 7           // blank cells before the 1st (week starts Monday)
    val totalDays = month.lengthOfMonth()
    val cells = leading + totalDays
    // Ceiling division. For example, 6 leading blanks plus 31 days gives 37 cells, and (37 + 6) /
    // 7 = 6 rows.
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
            // This order must match the Monday-first offset in leading.
            for (d in listOf("M", "T", "W", "T", "F", "S", "S")) {
                Text(d, modifier = Modifier.weight(1f), color = inkSoft, fontSize = 10.sp, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center)
            }
        }
        Spacer(Modifier.height(4.dp))

        for (w in 0 until weeks) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                for (c in 0 until 7) {
                    // This is at most 0 in the leading blanks and above totalDays in the trailing
                    // ones. Those boxes are left empty but still take their weight, so the columns
                    // stay aligned.
                    val dayNum = w * 7 + c - leading + 1
                    Box(Modifier.weight(1f).height(38.dp), contentAlignment = Alignment.Center) {
                        if (dayNum in 1..totalDays) {
                            val d = month.atDay(dayNum)
                            // The map is keyed by LocalDate.toString(), the ISO yyyy-MM-dd form. A
                            // day with no entry shows no marks.
                            val info = days[d.toString()]
                            val isSel = d == selected
                            val isToday = d == today
                            // A missing count is treated as zero.
                            val hasPending = (info?.pending ?: 0) > 0
                            // Confirmed and seen are summed into a single green mark.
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
                                                // The selection is checked first, so a selected
                                                // today shows the ink fill instead of the amber
                                                // ring.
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
                                    // The gap is added only when both dots are shown.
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
