"""Stand-in for the clinic's JSON API (the one Api.kt talks to), used for local runs and tests.

Python 3 standard library only. All state lives in memory and is computed from the requests
and the seed; nothing is kept between runs.

Run:  python3 stubs/clinic_api.py --port 8077 [--seed FILE]
Binds 127.0.0.1, serves under /api/v1 and prints "listening on http://127.0.0.1:<port>/api/v1".

Seed file: a JSON object, every list optional, other keys (such as _about) ignored; ids are
integers, given or numbered from 1; accounts are referred to by phone:
  services:     [{slug, name, price, minutes}]
  facilities:   [{id, name, county}]
  accounts:     [{id?, name, phone, email, password, since (yyyy-MM-dd)}]
  providers:    [{id?, account (phone), facility_id, title, specialty, kmpdc_no, status,
                  is_anchor, available, plan, trial_ends, paid_until, voucher_cap}]
  appointments: [{id?, patient (phone), facility_id, service (slug), date, time, notes, status}]
  photos:       [{id?, patient (phone), note, status?, created_at?, appointment_id?, size?}]
  rewards:      [{patient (phone), month (yyyy-MM), code, redeemed, redeemed_by? (provider id)}]
A practice is active only while its paid_until or trial_ends is today or later; this server
never sets either one itself.
"""
import argparse, calendar, email.parser, email.policy, json, os, re, secrets, string, threading
from datetime import date, datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

BASE = "/api/v1"
LOCK = threading.Lock()
S = {}  # the whole in-memory state, filled by load()
# A new practice, and the defaults for one in a seed: unverified, with no trial and nothing paid.
PRACTICE = {"title": "Dr", "specialty": "", "kmpdc_no": "", "status": "pending", "is_anchor": True,
            "available": True, "plan": "clinic", "trial_ends": None, "paid_until": None, "voucher_cap": 20}

class Fail(Exception):
    def __init__(self, status, code, message):
        super().__init__(message)
        self.status, self.code, self.message = status, code, message

def now_iso():
    return datetime.now(timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ")

def this_month():
    return date.today().strftime("%Y-%m")

def next_id(kind):
    S["ids"][kind] = S["ids"].get(kind, 0) + 1
    return S["ids"][kind]

def put(kind, item):
    item["id"] = int(item.get("id") or next_id(kind))
    S["ids"][kind] = max(S["ids"].get(kind, 0), item["id"])
    S[kind][item["id"]] = item
    return item

def load(path):
    with open(path, encoding="utf-8") as f:
        seed = json.load(f)
    S.clear()
    S.update(ids={}, tokens={}, events=[], rewards=[], accounts={}, facilities={}, providers={},
             appointments={}, photos={}, services=list(seed.get("services", [])))
    by_phone = {}
    for a in seed.get("accounts", []):
        acc = put("accounts", {k: a.get(k, "") for k in ("id", "name", "phone", "email", "password")})
        acc["since"] = a.get("since") or date.today().isoformat()
        by_phone[acc["phone"]] = acc["id"]
    for f in seed.get("facilities", []):
        put("facilities", {"id": f.get("id"), "name": f["name"], "county": f.get("county", "")})
    for p in seed.get("providers", []):
        put("providers", {**PRACTICE, **{k: p[k] for k in PRACTICE if k in p}, "id": p.get("id"),
                          "user_id": by_phone[p["account"]], "facility_id": p["facility_id"]})
    for a in seed.get("appointments", []):
        appt = put("appointments", {"id": a.get("id"), "user_id": by_phone[a["patient"]],
                                    "facility_id": a["facility_id"], "service": a["service"],
                                    "date": a["date"], "time": a["time"], "notes": a.get("notes", ""),
                                    "status": a.get("status", "pending")})
        booking_event(appt, "booking")
        if appt["status"] == "cancelled":
            booking_event(appt, "cancelled")
    for p in seed.get("photos", []):
        put("photos", {"id": p.get("id"), "user_id": by_phone[p["patient"]], "note": p.get("note", ""),
                       "status": p.get("status", "received"), "created_at": p.get("created_at") or now_iso(),
                       "appointment_id": p.get("appointment_id"), "size": p.get("size", 0)})
    for r in seed.get("rewards", []):
        S["rewards"].append({"user_id": by_phone[r["patient"]], "month": r["month"],
                             "code": r["code"].upper(), "redeemed": bool(r.get("redeemed")),
                             "redeemed_by": r.get("redeemed_by")})

# ── views ──────────────────────────────────────────────────────────────

def service(slug):
    return next((s for s in S["services"] if s["slug"] == slug), None)

def user_view(u):
    return {"id": u["id"], "name": u["name"], "phone": u["phone"], "email": u["email"]}

def doctor_name(p):
    return f'{p["title"]} {S["accounts"][p["user_id"]]["name"]}'.strip()

def is_active(p):
    today = date.today().isoformat()
    return any(d and d >= today for d in (p["paid_until"], p["trial_ends"]))

def vouchers_used(p):
    m = this_month()
    return sum(1 for r in S["rewards"] if r["redeemed"] and r["redeemed_by"] == p["id"] and r["month"] == m)

def provider_view(p):
    fac = S["facilities"][p["facility_id"]]
    return {"id": p["id"], "display_name": S["accounts"][p["user_id"]]["name"], "title": p["title"],
            "specialty": p["specialty"], "status": p["status"], "is_anchor": p["is_anchor"],
            "available": p["available"], "facility": {"id": fac["id"], "name": fac["name"], "county": fac["county"]},
            "plan": p["plan"], "active": is_active(p),
            # Dates left out when unset: the app's optString reads a JSON null as the text "null".
            **{k: p[k] for k in ("trial_ends", "paid_until") if p[k]},
            "colleagues": sum(1 for q in S["providers"].values() if q["facility_id"] == p["facility_id"]),
            "voucher_cap": p["voucher_cap"], "vouchers_used": vouchers_used(p)}

def appt_view(a):
    s = service(a["service"]) or {}
    return {"id": a["id"], "service": a["service"], "service_name": s.get("name", a["service"]),
            "date": a["date"], "time": a["time"], "notes": a["notes"], "status": a["status"]}

def queue_item(a, viewer):
    u = S["accounts"][a["user_id"]]
    item = {"id": a["id"], "date": a["date"], "time": a["time"], "patient": u["name"], "patient_id": u["id"],
            "phone": u["phone"], "service": a["service"], "service_name": appt_view(a)["service_name"],
            "notes": a["notes"], "status": a["status"], "self": a["user_id"] == viewer["id"]}
    code = next((r["code"] for r in S["rewards"]
                 if r["user_id"] == u["id"] and r["month"] == a["date"][:7] and not r["redeemed"]), None)
    if code:  # left out otherwise: Android's optString would read a JSON null as "null"
        item["voucher"] = code
    return item

def photo_view(p):
    return {"id": p["id"], "note": p["note"], "status": p["status"], "created_at": p["created_at"]}

def reward_view(user_id, month):
    r = next((r for r in S["rewards"] if r["user_id"] == user_id and r["month"] == month), None)
    s = service("consultation") or {}
    y, m = map(int, month.split("-"))
    return {"code": r["code"] if r else "", "month": month, "service": "consultation",
            "service_name": s.get("name", "Consultation"), "price": s.get("price", 0),
            "redeemed": bool(r and r["redeemed"]),
            "expires": date(y, m, calendar.monthrange(y, m)[1]).isoformat()}

def event(facility_id, kind, level, title, body, sent_by):
    S["events"].append({"id": next_id("events"), "facility_id": facility_id, "kind": kind, "level": level,
                        "title": title, "body": body, "at": now_iso(), "sent_by": sent_by})

def booking_event(a, kind):
    who, svc = S["accounts"][a["user_id"]]["name"], appt_view(a)["service_name"]
    if kind == "booking":
        event(a["facility_id"], kind, "info", "New booking", f'{who} booked {svc} on {a["date"]} at {a["time"]}.', who)
    else:
        event(a["facility_id"], kind, "warning", "Booking cancelled",
              f'{who} cancelled {svc} on {a["date"]} at {a["time"]}.', who)

# ── actions ────────────────────────────────────────────────────────────

def text(body, key):
    v = body.get(key)
    return v.strip() if isinstance(v, str) else ""

def need_date(v, fmt, what):
    try:
        datetime.strptime(v or "", fmt)
    except ValueError:
        raise Fail(400, "invalid", f"{what} is missing or not in the right form.")
    return v

def practice_of(user):
    p = next((p for p in S["providers"].values() if p["user_id"] == user["id"]), None)
    if not p:
        raise Fail(404, "not_found", "You have no practice on this account yet.")
    return p

def need_active(p, message):
    if not is_active(p):
        raise Fail(402, "inactive", message)

SEE = "Subscription ended — renew to see patients."

def practice_name(body, person):
    name = text(body, "facility_name") or f"Dr {person}'s practice"
    if any(f["name"].lower() == name.lower() for f in S["facilities"].values()):
        raise Fail(409, "conflict", f"A practice called {name} is already registered.")
    return name

def make_practice(user, body, name):
    fac = put("facilities", {"name": name, "county": text(body, "county")})
    return put("providers", {**PRACTICE, "user_id": user["id"], "facility_id": fac["id"],
                             "specialty": text(body, "specialty"), "kmpdc_no": text(body, "kmpdc_no").upper()})

def signed_in(user):
    token = secrets.token_hex(16)
    S["tokens"][token] = user["id"]
    return {"token": token, "user": user_view(user)}

def login(body, _):
    ident, pw = text(body, "identifier"), body.get("password") or ""
    u = next((u for u in S["accounts"].values()
              if ident and (u["phone"] == ident or (u["email"] or "").lower() == ident.lower())), None)
    if not u or u["password"] != pw:
        raise Fail(401, "bad_credentials", "That phone, email or password is not right.")
    return signed_in(u)

def register(body, _):
    name, phone, mail, pw = text(body, "name"), text(body, "phone"), text(body, "email"), body.get("password") or ""
    if not name or not phone:
        raise Fail(400, "invalid", "Enter your name and phone number.")
    if not isinstance(pw, str) or len(pw) < 8:
        raise Fail(400, "invalid", "Choose a password of at least 8 characters.")
    if any(u["phone"] == phone for u in S["accounts"].values()):
        raise Fail(409, "conflict", "That phone number is already registered. Sign in instead.")
    if mail and any((u["email"] or "").lower() == mail.lower() for u in S["accounts"].values()):
        raise Fail(409, "conflict", "That email is already registered. Sign in instead.")
    fname = practice_name(body, name) if body.get("role") == "doctor" else None
    u = put("accounts", {"name": name, "phone": phone, "email": mail, "password": pw,
                         "since": date.today().isoformat()})
    if fname:
        make_practice(u, body, fname)
    return signed_in(u)

def patch_me(body, user):
    if "name" in body:
        if not text(body, "name"):
            raise Fail(400, "invalid", "Your name cannot be empty.")
        user["name"] = text(body, "name")
    if "email" in body:
        mail = text(body, "email")
        if mail and any(u is not user and (u["email"] or "").lower() == mail.lower() for u in S["accounts"].values()):
            raise Fail(409, "conflict", "That email is already used by another account.")
        user["email"] = mail
    return {"user": user_view(user)}

def facility_view(f):
    docs = [{"name": doctor_name(p), "available": p["available"]}
            for p in S["providers"].values() if p["facility_id"] == f["id"]]
    return {"id": f["id"], "name": f["name"], "county": f["county"], "doctors": docs,
            "available": any(d["available"] for d in docs)}

def book(body, user):
    slug = text(body, "service")
    if not slug or not service(slug):
        raise Fail(400 if not slug else 404, "invalid", "Choose one of the clinic's services.")
    fid = body.get("facility_id")
    fac = S["facilities"].get(fid) if isinstance(fid, int) else None
    if not fac:
        raise Fail(400 if not fid else 404, "invalid", "Choose a clinic for your visit.")
    need_date(body.get("date"), "%Y-%m-%d", "The date")
    need_date(body.get("time"), "%H:%M", "The time")
    if not facility_view(fac)["available"]:
        raise Fail(409, "unavailable", f'{fac["name"]} is not taking bookings right now.')
    a = put("appointments", {"user_id": user["id"], "facility_id": fid, "service": slug,
                             "date": body["date"], "time": body["time"], "notes": text(body, "notes"),
                             "status": "pending", "lat": body.get("lat"), "lng": body.get("lng")})
    booking_event(a, "booking")
    return {"appointment": appt_view(a)}

def cancel(_, user, aid):
    a = S["appointments"].get(aid)
    if not a or a["user_id"] != user["id"]:
        raise Fail(404, "not_found", "That appointment was not found.")
    if a["status"] == "seen":
        raise Fail(409, "conflict", "This visit has already taken place.")
    if a["status"] != "cancelled":
        a["status"] = "cancelled"
        booking_event(a, "cancelled")
    return {"appointment": appt_view(a)}

def issue_reward(_, user):
    m = this_month()
    if not any(r["user_id"] == user["id"] and r["month"] == m for r in S["rewards"]):
        alphabet, codes = string.ascii_uppercase + string.digits, {r["code"] for r in S["rewards"]}
        code = ""
        while not code or code in codes:
            code = "ADM-" + "".join(secrets.choice(alphabet) for _ in range(6))
        S["rewards"].append({"user_id": user["id"], "month": m, "code": code, "redeemed": False,
                             "redeemed_by": None})
    return {"reward": reward_view(user["id"], m)}

def upload(handler, user):
    ctype = handler.headers.get("Content-Type", "")
    if not ctype.startswith("multipart/form-data"):
        raise Fail(400, "invalid", "Send the photo as a multipart form.")
    raw = b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + handler.raw_body
    msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(raw)
    fields = {}
    for part in msg.iter_parts() if msg.is_multipart() else []:
        name = part.get_param("name", header="content-disposition")
        fields[name] = part.get_payload(decode=True) or b""
    photo = fields.get("photo", b"")
    if not photo:
        raise Fail(400, "invalid", "Choose a photo to send.")
    aid = fields.get("appointment_id", b"").decode().strip() or None
    if aid is not None:
        a = S["appointments"].get(int(aid)) if aid.isdigit() else None
        if not a or a["user_id"] != user["id"]:
            raise Fail(404, "not_found", "That appointment was not found.")
        aid = a["id"]
    p = put("photos", {"user_id": user["id"], "note": fields.get("note", b"").decode("utf-8", "replace").strip(),
                       "status": "received", "created_at": now_iso(), "appointment_id": aid, "size": len(photo)})
    return {"photo": photo_view(p)}

def apply(body, user):
    if any(p["user_id"] == user["id"] for p in S["providers"].values()):
        raise Fail(409, "conflict", "This account already has a practice.")
    return {"provider": provider_view(make_practice(user, body, practice_name(body, user["name"])))}

def availability(body, user):
    p = practice_of(user)
    if not isinstance(body.get("available"), bool):
        raise Fail(400, "invalid", "Say whether you are available (true or false).")
    p["available"] = body["available"]
    return provider_view(p)

def queue(q, user):
    p = practice_of(user)
    need_active(p, SEE)
    day = need_date(q.get("date", [""])[0], "%Y-%m-%d", "The date")
    rows = sorted((a for a in S["appointments"].values() if a["facility_id"] == p["facility_id"]
                   and a["date"] == day and a["status"] != "cancelled"), key=lambda a: (a["time"], a["id"]))
    return {"provider": provider_view(p), "date": day, "appointments": [queue_item(a, user) for a in rows]}

def month(q, user):
    p = practice_of(user)
    m = need_date(q.get("month", [""])[0], "%Y-%m", "The month")
    days = {}
    for a in S["appointments"].values():
        if a["facility_id"] == p["facility_id"] and a["date"][:7] == m and a["status"] != "cancelled":
            d = days.setdefault(a["date"], {"total": 0, "pending": 0, "confirmed": 0, "seen": 0})
            d["total"] += 1
            if a["status"] in d:
                d[a["status"]] += 1
    return {"month": m, "days": dict(sorted(days.items()))}

def set_status(body, user, aid):
    p = practice_of(user)
    need_active(p, SEE)
    a = S["appointments"].get(aid)
    if not a or a["facility_id"] != p["facility_id"]:
        raise Fail(404, "not_found", "That booking was not found at your practice.")
    if body.get("status") not in ("confirmed", "seen"):
        raise Fail(400, "invalid", "A booking can only be marked confirmed or seen.")
    if a["status"] == "cancelled":
        raise Fail(409, "conflict", "The patient cancelled this booking.")
    a["status"] = body["status"]
    return {"appointment": queue_item(a, user)}

def notifications(_, user):
    p = practice_of(user)
    mine = [e for e in S["events"] if e["facility_id"] == p["facility_id"]]
    return {"notifications": [{k: e[k] for k in ("id", "kind", "level", "title", "body", "at", "sent_by")}
                              for e in reversed(mine)],
            "pending": sum(1 for a in S["appointments"].values()
                           if a["facility_id"] == p["facility_id"] and a["status"] == "pending")}

def redeem(body, user):
    p = practice_of(user)
    need_active(p, "Renew your subscription to redeem codes.")
    code = text(body, "code").upper()
    if not code:
        raise Fail(400, "invalid", "Enter the patient's code.")
    r = next((r for r in S["rewards"] if r["code"] == code), None)
    if not r:
        raise Fail(404, "not_found", f"No free visit has the code {code}.")
    if r["redeemed"]:
        raise Fail(409, "used", f"The code {code} has already been used.")
    if vouchers_used(p) >= p["voucher_cap"]:
        raise Fail(409, "cap_reached", f'This practice has used all {p["voucher_cap"]} free visits for this month.')
    r.update(redeemed=True, redeemed_by=p["id"])
    patient, doc = S["accounts"][r["user_id"]], doctor_name(p)
    out = dict(reward_view(r["user_id"], r["month"]), patient=patient["name"], phone=patient["phone"],
               redeemed_by=doc)
    event(p["facility_id"], "redeemed", "info", "Free visit redeemed",
          f'{doc} redeemed {code}, the free {out["service_name"]} of {patient["name"]}.', doc)
    return {"reward": out}

def patient(_, user, pid):
    p = practice_of(user)
    need_active(p, SEE)
    u = S["accounts"].get(pid)
    appts = sorted((a for a in S["appointments"].values()
                    if u and a["user_id"] == pid and a["facility_id"] == p["facility_id"]),
                   key=lambda a: (a["date"], a["time"], a["id"]))
    if not appts:
        raise Fail(404, "not_found", "This patient has no booking at your practice.")
    here = {a["id"] for a in appts}
    photos = [photo_view(ph) for ph in S["photos"].values()
              if ph["user_id"] == pid and (ph["appointment_id"] is None or ph["appointment_id"] in here)]
    return {"patient": {"id": u["id"], "name": u["name"], "phone": u["phone"], "since": u["since"]},
            "appointments": [appt_view(a) for a in appts], "photos": photos}

# ── routing ────────────────────────────────────────────────────────────

PUBLIC = {("POST", "/auth/login"): login, ("POST", "/auth/register"): register,
          ("GET", "/services"): lambda b, u: {"services": S["services"]},
          ("GET", "/facilities"): lambda b, u: {"facilities": [facility_view(f) for f in S["facilities"].values()]},
          ("GET", "/providers"): lambda b, u: {"providers": [provider_view(p) for p in S["providers"].values()]}}
PRIVATE = {("PATCH", "/me"): patch_me, ("POST", "/appointments"): book,
           ("GET", "/appointments"): lambda b, u: {"appointments": [appt_view(a) for a in sorted(
               (a for a in S["appointments"].values() if a["user_id"] == u["id"]),
               key=lambda a: (a["date"], a["time"], a["id"]))]},
           ("GET", "/reward"): lambda b, u: {"reward": reward_view(u["id"], this_month())},
           ("POST", "/reward/redeem"): issue_reward,
           ("GET", "/provider/me"): lambda b, u: {"provider": provider_view(practice_of(u))},
           ("POST", "/provider/apply"): apply, ("POST", "/provider/availability"): availability,
           ("GET", "/provider/queue"): queue, ("GET", "/provider/month"): month,
           ("GET", "/provider/notifications"): notifications, ("POST", "/provider/redeem"): redeem}
WITH_ID = [("POST", re.compile(r"/appointments/(\d+)/cancel"), cancel),
           ("POST", re.compile(r"/provider/appointments/(\d+)/status"), set_status),
           ("GET", re.compile(r"/provider/patients/(\d+)"), patient)]

class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def reply(self, status, payload):
        data = json.dumps(payload).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def handle_any(self, method):
        url = urlsplit(self.path)
        self.raw_body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            with LOCK:
                out = self.route(method, url)
            self.reply(200, dict(ok=True, **out))
        except Fail as e:
            self.reply(e.status, {"ok": False, "error": {"code": e.code, "message": e.message}})
        except Exception as e:  # a bug here should still answer in the wire's error form
            self.reply(500, {"ok": False, "error": {"code": "server", "message": f"The clinic hit a problem ({e})."}})

    def route(self, method, url):
        path = url.path.rstrip("/")
        if not path.startswith(BASE + "/"):
            raise Fail(404, "not_found", "There is nothing at this address.")
        path = path[len(BASE):]
        key, query = (method, path), parse_qs(url.query)
        if key in PUBLIC:
            return PUBLIC[key](self.json_body(), None)
        match = next(((fn, int(m.group(1))) for meth, rx, fn in WITH_ID
                      if meth == method and (m := rx.fullmatch(path))), None)
        if key not in PRIVATE and not match and key != ("POST", "/photos"):
            raise Fail(404, "not_found", "There is nothing at this address.")
        auth = self.headers.get("Authorization", "")
        uid = S["tokens"].get(auth[7:].strip()) if auth.startswith("Bearer ") else None
        if uid is None:
            raise Fail(401, "unauthorized", "Please sign in again.")
        user = S["accounts"][uid]
        if key == ("POST", "/photos"):
            return upload(self, user)
        if match:
            return match[0](self.json_body(), user, match[1])
        return PRIVATE[key](query if method == "GET" else self.json_body(), user)

    def json_body(self):
        if self.command == "GET" or not self.raw_body.strip():
            return {}
        try:
            body = json.loads(self.raw_body)
        except ValueError:
            body = None
        if not isinstance(body, dict):
            raise Fail(400, "invalid", "The request could not be read.")
        return body

    def do_GET(self): self.handle_any("GET")
    def do_POST(self): self.handle_any("POST")
    def do_PATCH(self): self.handle_any("PATCH")

def main():
    ap = argparse.ArgumentParser(description="Stand-in for the clinic's JSON API.")
    ap.add_argument("--port", type=int, default=8077)
    ap.add_argument("--seed", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json"))
    args = ap.parse_args()
    load(args.seed)
    with ThreadingHTTPServer(("127.0.0.1", args.port), Handler) as server:
        print(f"listening on http://127.0.0.1:{server.server_address[1]}{BASE}", flush=True)
        try:
            server.serve_forever()
        except KeyboardInterrupt:
            pass

if __name__ == "__main__":
    main()
