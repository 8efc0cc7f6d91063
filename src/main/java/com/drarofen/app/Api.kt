/*
 * Wraps the clinic's JSON API in blocking GET, POST, PATCH and multipart upload helpers, and maps
 * the response envelopes into the app's model types. Each request is built by builder, which joins
 * BASE with the path and may add a Bearer token, and is then run by execute, which parses the body
 * and throws ApiException unless the HTTP status succeeded and the JSON carries ok true. The
 * mapping functions read fields through opt accessors, so absent keys become empty strings, zero
 * or false rather than errors. A single OkHttpClient is shared by every call.
 */
package com.drarofen.app

import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** Thin client for the clinic JSON API. Blocking calls — always run off the main thread. */
object Api {
    /** The API's address; the system property clinic.api points runs and tests at a stand-in. */
    private val BASE get() = System.getProperty("clinic.api", "https://clinic.example/api/v1")
    /**
     * Content type for the JSON bodies sent by post and patch.
     */
    private val JSON = "application/json; charset=utf-8".toMediaType()
    private val JPEG = "image/jpeg".toMediaType()

    /**
     * One client is shared so OkHttp can reuse connections, and each request gets a 20 second
     * connect and 45 second read limit. A timeout or network failure escapes execute as an
     * IOException, not as an ApiException.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(45, TimeUnit.SECONDS)
        .build()

    private fun execute(request: Request): JSONObject {
        // use closes the response on every path, including when ApiException is thrown inside the
        // block.
        client.newCall(request).execute().use { resp ->
            val body = resp.body?.string().orEmpty()
            // An empty or non-JSON body, such as an HTML error page, becomes ok=false so it falls
            // into the error branch below.
            val json = try { JSONObject(body) } catch (e: Exception) { JSONObject().put("ok", false) }
            // Both checks are needed: an HTTP 200 whose JSON says ok false still throws, and so
            // does a 4xx or 5xx even if its JSON says ok true.
            if (!json.optBoolean("ok") || !resp.isSuccessful) {
                // With no error object the code is "http" and the connection message is used; if
                // the error object exists but lacks a key, optString gives an empty string rather
                // than the fallback.
                val err = json.optJSONObject("error")
                throw ApiException(
                    err?.optString("code") ?: "http",
                    err?.optString("message") ?: "Could not reach the clinic. Check your connection."
                )
            }
            // The whole envelope is returned, and the callers below pick out their own keys.
            return json
        }
    }

    /**
     * A null or empty token sends no Authorization header, so the same builder serves public
     * endpoints like /facilities; the path is appended verbatim, so any query string must already
     * be encoded.
     */
    private fun builder(path: String, token: String?): Request.Builder =
        Request.Builder().url(BASE + path)
            .apply { if (!token.isNullOrEmpty()) header("Authorization", "Bearer $token") }
            .header("Accept", "application/json")

    fun get(path: String, token: String? = null): JSONObject =
        execute(builder(path, token).get().build())

    fun post(path: String, body: JSONObject = JSONObject(), token: String? = null): JSONObject =
        execute(builder(path, token).post(body.toString().toRequestBody(JSON)).build())

    fun patch(path: String, body: JSONObject, token: String? = null): JSONObject =
        execute(builder(path, token).patch(body.toString().toRequestBody(JSON)).build())

    /** Multipart photo upload to /photos. */
    fun uploadPhoto(bytes: ByteArray, note: String, appointmentId: Int?, token: String): JSONObject {
        // The photo is always sent under the fixed file name review.jpg, and appointment_id is
        // left out entirely when it is null.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("photo", "review.jpg", bytes.toRequestBody(JPEG))
            .addFormDataPart("note", note)
            .apply { if (appointmentId != null) addFormDataPart("appointment_id", appointmentId.toString()) }
            .build()
        return execute(builder("/photos", token).post(body).build())
    }

    // ── Views over the responses ──────────────────────────────────────────

    fun user(json: JSONObject): JSONObject = json.optJSONObject("user") ?: JSONObject()

    /**
     * A missing services array gives an empty list; getJSONObject throws JSONException if an
     * element is not an object.
     */
    fun services(json: JSONObject): List<Service> {
        val arr = json.optJSONArray("services") ?: JSONArray()
        return (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            Service(o.optString("slug"), o.optString("name"), o.optInt("price"), o.optInt("minutes"))
        }
    }

    fun appointments(json: JSONObject): List<Appointment> {
        val arr = json.optJSONArray("appointments") ?: JSONArray()
        return (0 until arr.length()).map { i -> appointment(arr.getJSONObject(i)) }
    }

    fun appointment(json: JSONObject) = Appointment(
        id = json.optInt("id"),
        service = json.optString("service"),
        serviceName = json.optString("service_name"),
        date = json.optString("date"),
        time = json.optString("time"),
        notes = json.optString("notes"),
        status = json.optString("status")
    )

    /**
     * When the reward key is absent, the result is a Reward with empty strings, zero price and
     * redeemed false.
     */
    fun reward(token: String?): Reward = reward(get("/reward", token).optJSONObject("reward") ?: JSONObject())

    fun redeemReward(token: String?): Reward =
        reward(post("/reward/redeem", JSONObject(), token).optJSONObject("reward") ?: JSONObject())

    private fun reward(o: JSONObject) = Reward(
        code = o.optString("code"), month = o.optString("month"),
        service = o.optString("service"), serviceName = o.optString("service_name"),
        price = o.optInt("price"), redeemed = o.optBoolean("redeemed"),
        expires = o.optString("expires")
    )

    // ── Provider endpoints — Bearer-auth ──

    /** The signed-in provider's profile, or null when the request fails. */
    fun providerMe(token: String?): Provider? = try {
        // Every exception, whether network, parse or ApiException, collapses to null, so a caller
        // cannot tell a signed-out token from an outage.
        provider(get("/provider/me", token).optJSONObject("provider") ?: JSONObject())
    } catch (_: Exception) { null }

    /** The provider's notification feed plus the pending count. */
    fun providerNotifications(token: String?): Pair<List<ClinicNotice>, Int> {
        val json = get("/provider/notifications", token)
        val arr = json.optJSONArray("notifications") ?: JSONArray()
        val list = (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            ClinicNotice(o.optString("id"), o.optString("kind"), o.optString("level"),
                o.optString("title"), o.optString("body"), o.optString("at"), o.optString("sent_by"))
        }
        // pending defaults to 0 when the server omits it.
        return list to json.optInt("pending", 0)
    }

    /** Per-day booking counts for the given month, keyed by day. */
    fun providerMonth(token: String?, month: String): Map<String, MonthDay> {
        // month is inserted into the query without encoding; a response without days yields an
        // empty map.
        val days = get("/provider/month?month=$month", token).optJSONObject("days") ?: return emptyMap()
        val out = mutableMapOf<String, MonthDay>()
        days.keys().forEach { key ->
            val d = days.optJSONObject(key) ?: return@forEach
            out[key] = MonthDay(d.optInt("total"), d.optInt("pending"),
                d.optInt("confirmed"), d.optInt("seen"))
        }
        return out
    }

    fun providerQueue(token: String?, date: String): ProviderQueue {
        val json = get("/provider/queue?date=$date", token)
        // If the response has no date, the requested date is echoed back, so the queue always has
        // a date to show.
        return ProviderQueue(
            provider = provider(json.optJSONObject("provider") ?: JSONObject()),
            date = json.optString("date", date),
            items = queue(json)
        )
    }

    fun providerStatus(token: String?, id: Int, status: String): QueueItem {
        val body = JSONObject().put("status", status)
        // The response's appointment is mapped the same way as queue rows, so the caller can swap
        // it into its list.
        val appt = post("/provider/appointments/$id/status", body, token)
            .optJSONObject("appointment") ?: JSONObject()
        return queueItem(appt)
    }

    /** Redeem a patient's voucher code (trimmed and upper-cased). */
    fun redeemVoucher(token: String?, code: String): VoucherResult {
        // For example, " ab12c " is sent as "AB12C", so casing and stray spaces typed by the
        // provider do not matter.
        val body = JSONObject().put("code", code.trim().uppercase())
        val r = post("/provider/redeem", body, token).optJSONObject("reward") ?: JSONObject()
        return VoucherResult(r.optString("code"), r.optString("patient"), r.optString("phone"),
            r.optString("service_name"), r.optInt("price"), r.optString("redeemed_by"))
    }

    // ── Directory and facility onboarding ──────────────

    fun clinics(): List<Clinic> {
        val arr = get("/facilities").optJSONArray("facilities") ?: JSONArray()
        return (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            val docArr = o.optJSONArray("doctors") ?: JSONArray()
            val docs = (0 until docArr.length()).map { j ->
                val d = docArr.getJSONObject(j)
                ClinicDoctor(d.optString("name"), d.optBoolean("available"))
            }
            // Each facility carries its own doctors list, and a facility with no doctors array
            // gets an empty list.
            Clinic(o.optInt("id"), o.optString("name"), o.optString("county"),
                docs, o.optBoolean("available"))
        }
    }

    fun setAvailability(token: String?, available: Boolean): Provider =
        provider(post("/provider/availability", JSONObject().put("available", available), token))

    /** All providers listed by the clinic. */
    @Throws(JSONException::class)
    fun providers(): List<Provider> {
        val arr = get("/providers").optJSONArray("providers") ?: JSONArray()
        return (0 until arr.length()).map { i -> provider(arr.getJSONObject(i)) }
    }

    fun applyPractice(token: String?, facility: String, county: String,
                      kmpdc: String, specialty: String): Provider {
        // The keys here are the server's field names, which differ from the parameter names.
        val body = JSONObject().put("facility_name", facility)
            .put("county", county).put("kmpdc_no", kmpdc).put("specialty", specialty)
        return provider(post("/provider/apply", body, token).optJSONObject("provider") ?: JSONObject())
    }

    /** A patient's record: details, appointments and photos. */
    fun patientRecord(token: String?, id: Int): PatientRecord {
        // The same envelope feeds appointments and photos, so the patient, appointments and photos
        // arrays must all sit at its top level.
        val json = get("/provider/patients/$id", token)
        val p = json.optJSONObject("patient") ?: JSONObject()
        return PatientRecord(
            p.optString("name"), p.optString("phone"), p.optString("since"),
            appointments(json), photos(json))
    }

    private fun queue(json: JSONObject): List<QueueItem> {
        val arr = json.optJSONArray("appointments") ?: JSONArray()
        return (0 until arr.length()).map { i -> queueItem(arr.getJSONObject(i)) }
    }

    /**
     * A blank voucher becomes null, so callers can test for a voucher with a null check instead of
     * comparing strings.
     */
    private fun queueItem(o: JSONObject) = QueueItem(
        id = o.optInt("id"), time = o.optString("time"), patient = o.optString("patient"),
        patientId = o.optInt("patient_id"),
        phone = o.optString("phone"), serviceName = o.optString("service_name"),
        notes = o.optString("notes"), status = o.optString("status"),
        voucher = o.optString("voucher").ifBlank { null },
        self = o.optBoolean("self")
    )

    /**
     * The nested facility is flattened into name and county, and a missing facility leaves both
     * empty.
     */
    private fun provider(o: JSONObject): Provider {
        val fac = o.optJSONObject("facility") ?: JSONObject()
        return Provider(
            id = o.optInt("id"), name = o.optString("display_name"),
            title = o.optString("title"), specialty = o.optString("specialty"),
            status = o.optString("status"), isAnchor = o.optBoolean("is_anchor"),
            available = o.optBoolean("available"),
            facility = fac.optString("name"), county = fac.optString("county"),
            plan = o.optString("plan"),
            trialEnds = o.optString("trial_ends").ifBlank { null },
            paidUntil = o.optString("paid_until").ifBlank { null },
            active = o.optBoolean("active"),
            colleagues = o.optInt("colleagues", 1),
            voucherCap = o.optInt("voucher_cap"),
            vouchersUsed = o.optInt("vouchers_used")
        )
    }

    /** Photo metadata entries of a patient record. */
    fun photos(json: JSONObject): List<PhotoRef> {
        // A record without photos yields an empty list; each entry keeps only id, note, status and
        // created_at.
        val arr = json.optJSONArray("photos") ?: JSONArray()
        return (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            PhotoRef(o.optInt("id"), o.optString("note"),
                o.optString("status"), o.optString("created_at"))
        }
    }
}

/** A failed API call: the server's error code and its readable message. */
class ApiException(val code: String, message: String) : Exception(message)
