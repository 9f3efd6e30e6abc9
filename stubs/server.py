#!/usr/bin/env python3
"""Stand-in for the time-clock app's server, which can't be had here.

Serves the routes the app posts (all POST, JSON in and out but get-general-terms) from the
people, work centres and terms in seed.json, keeping the records in memory while it runs.
Usage: python3 stubs/server.py [PORT]   (default 8089, the port in the app's server_url)
"""
import json
import os
import sys
from datetime import datetime
from http.server import BaseHTTPRequestHandler, HTTPServer

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json"), encoding="utf-8") as f:
    SEED = json.load(f)
PEOPLE = {p["email"]: dict(p, records=[]) for p in SEED["people"]}
CENTRES = {c["id"]: c["name"] for c in SEED["workcenters"]}


def refusal(code, header, message):
    return {"code": code, "message": {"header": header, "message": message}}


def registered(person):
    # The app's form requires a name and a centre, not the nif
    return bool(person["name"]) and person["workcenter"] in CENTRES


def open_record(person):
    return next((r for r in person["records"] if r["out"] is None), None)


def hours(seconds):
    minutes = int(seconds) // 60
    return "%d:%02d" % (minutes // 60, minutes % 60)


def location_text(body):
    if "location_coords_latitude" not in body:
        return "sin ubicación"
    return "en %s, %s" % (body["location_coords_latitude"], body["location_coords_longitude"])


def login(person, body):
    return {"code": 1, "data_register": registered(person), "geolocation_active": person["geolocation_active"]}


def workcenters(person, body):
    return {"code": 1, "workcenters": [{"id": i, "name": n} for i, n in CENTRES.items()]}


def user_data(person, body):
    name = str(body.get("Nombre", "")).strip()
    centre = body.get("Centro_de_trabajo")
    if not name:
        return refusal(2, "Faltan datos", "El nombre es obligatorio")
    if centre not in CENTRES:
        return refusal(2, "Faltan datos", "El centro de trabajo no existe")
    person.update(name=name, nif=str(body.get("nif", "")).strip(), workcenter=centre)
    return {"code": 1, "data_register": registered(person)}


def session_flags(answer, person):
    return dict(answer, data_register=registered(person), geolocation_active=person["geolocation_active"])


def record_in(person, body):
    if open_record(person):
        return refusal(2, "Entrada ya registrada", "Registra la salida antes de una nueva entrada")
    record = {"in": datetime.now(), "out": None,
              "location_in": {k: v for k, v in body.items() if k.startswith("location")}}
    person["records"].append(record)
    text = "Entrada registrada a las %s %s" % (record["in"].strftime("%H:%M"), location_text(body))
    return session_flags({"code": 1, "message": {"header": "Entrada", "message": text}}, person)


def record_out(person, body):
    record = open_record(person)
    if record is None:
        return refusal(2, "Sin entrada", "No hay ninguna entrada abierta")
    record["out"] = datetime.now()
    record["location_out"] = {k: v for k, v in body.items() if k.startswith("location")}
    text = "Salida registrada a las %s %s, %s trabajadas" % (
        record["out"].strftime("%H:%M"), location_text(body), hours((record["out"] - record["in"]).total_seconds()))
    return session_flags({"code": 1, "message": {"header": "Salida", "message": text}}, person)


def entradas(person, body):
    days = {}
    for record in person["records"]:
        days.setdefault(record["in"].date(), []).append(record)
    rows = []
    for day in sorted(days, reverse=True):
        closed = [r for r in days[day] if r["out"] is not None]
        total = sum((r["out"] - r["in"]).total_seconds() for r in closed)
        rows.append({"type": "day", "date": day.strftime("%d/%m/%Y"), "total_time": hours(total)})
        for r in sorted(days[day], key=lambda r: r["in"], reverse=True):
            rows.append({"type": "record", "entrada": r["in"].strftime("%H:%M"),
                         "salida": r["out"].strftime("%H:%M") if r["out"] else "",
                         "duration": hours((r["out"] - r["in"]).total_seconds()) if r["out"] else ""})
    return {"code": 1, "records": rows}


def user_details(person, body):
    return {"code": 1, "name": person["name"], "company": person["company"], "nif": person["nif"],
            "workcenter": CENTRES.get(person["workcenter"], ""),
            "state": "Trabajando" if open_record(person) else "Fuera",
            "geolocation_active": person["geolocation_active"]}


ROUTES = {"login": login, "get-user-workcenters": workcenters, "user-data": user_data,
          "record/in": record_in, "record/out": record_out, "get-user-entradas": entradas,
          "get-user-data": user_details}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        route = self.path.strip("/")
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if route == "get-general-terms":
            return self.send(200, "text/html; charset=utf-8", SEED["terms"])
        if route not in ROUTES:
            return self.send(404, "text/plain; charset=utf-8", "not found")
        try:
            body = json.loads(raw or b"{}")
        except ValueError:
            return self.send(400, "text/plain; charset=utf-8", "bad json")
        person = PEOPLE.get(body.get("email"))
        if person is None or person["pin"] != str(body.get("pin")):
            answer = (refusal(2, "Acceso denegado", "Email o PIN incorrectos") if route == "login"
                      else refusal(503, "Sesión caducada", "Vuelve a iniciar sesión"))
        else:
            answer = ROUTES[route](person, body)
        self.send(200, "application/json; charset=utf-8", json.dumps(answer, ensure_ascii=False))

    def send(self, status, content_type, text):
        data = text.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
    HTTPServer(("127.0.0.1", port), Handler).serve_forever()
