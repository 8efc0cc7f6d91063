/*
 * Carries out one booking attempt each time it is invoked. It marks the screen busy and clears any
 * earlier error before starting a coroutine. That coroutine checks location permission, gets a
 * location fix, posts the appointment on the IO dispatcher and then reports the outcome through
 * the state holders it was given. The form values are read from their state holders inside the
 * coroutine, not when the action is built.
 */
package com.drarofen.app

import android.Manifest
import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Sends the booking with the device's location, or asks for location first. */
class BookAction(
    private val scope: CoroutineScope,
    private val busyState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val context: Context,
    private val askLocation: ManagedActivityResultLauncher<String, Boolean>,
    private val onBooked: () -> Unit,
    private val session: Session,
    private val chosenState: MutableState<Service?>,
    private val dateState: MutableState<LocalDate>,
    private val timeState: MutableState<String>,
    private val notesState: MutableState<String>,
    private val clinicState: MutableState<Clinic?>,
    private val messageState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Set before the launch so the busy flag shows at once; clearing the error removes text
        // left by an earlier attempt.
        busyState.value = true
        errorState.value = null
        scope.launch {
            try {
                // Without permission, nothing is sent and nothing retries later: the user has to
                // invoke the action again after granting.
                if (!Where.allowed(context)) {
                    // Ask for location and explain why the booking has to wait.
                    askLocation.launch(Manifest.permission.ACCESS_COARSE_LOCATION)
                    errorState.value =
                        "Allow location, then tap again: Brightwell only takes bookings inside its towns."
                    // Returning here still runs the finally block, so the busy flag is reset even
                    // on this path.
                    return@launch
                }
                // The fix may be null; the safe calls below keep that from throwing.
                val spot = Where.fix(context)
                // The network call runs on the IO dispatcher, and the state writes after it run
                // back on the scope's own context.
                withContext(Dispatchers.IO) {
                    Api.post(
                        "/appointments",
                        JSONObject()
                            .put("service", chosenState.value?.slug)
                            .put("date", dateState.value.toString())
                            .put("time", timeState.value)
                            .put("notes", notesState.value)
                            .put("facility_id", clinicState.value?.id ?: 0)
                            .put("lat", spot?.first)
                            .put("lng", spot?.second),
                        session.token,
                    )
                }
                // Reached only when the post returns without throwing.
                messageState.value =
                    "Booked for ${prettyDate(dateState.value.toString())} at ${timeState.value}."
                onBooked()
            } catch (e: Exception) {
                // Failures from the permission request, the location fix or the post all end up
                // here, and a null message falls back to fixed text.
                errorState.value = e.message ?: "Could not book that time."
            } finally {
                busyState.value = false
            }
        }
    }
}
