package com.drarofen.app

import java.time.LocalDate

/** The earliest appointment from today on that is not cancelled, or null. */
fun nextAppointment(session: Session): Appointment? {
    val all = Api.appointments(Api.get("/appointments", session.token))
    // Comparing yyyy-MM-dd strings matches date order, assuming appointment dates use that form.
    return all.filter { it.status != "cancelled" && it.date >= LocalDate.now().toString() }
        .minByOrNull { it.date + it.time }
}
