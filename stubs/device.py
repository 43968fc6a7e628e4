#!/usr/bin/env python3
"""Stand-in for a device, which can't be had here: its HTTP service on port 9017.

    python3 stubs/device.py IP MAC      e.g. python3 stubs/device.py 127.0.0.2 02:00:00:00:00:02

GET /discovery answers {"cksum":"ZenteNia","mac":MAC}; GET /status answers
{"status":{"bound":..,"process":..},"email":..}. POST /bound (form field email) binds the device to
that email; POST /start and /stop run and halt its process once bound. Each POST answers
{"code":200} or another code with "details". State lives as long as the process.
"""
import json
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

state = {"bound": False, "process": False, "email": None}
lock = threading.Lock()


class Device(BaseHTTPRequestHandler):
    def answer(self, body):
        data = json.dumps(body).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        if self.path == "/discovery":
            return self.answer({"cksum": "ZenteNia", "mac": MAC})
        if self.path == "/status":
            with lock:
                return self.answer({"status": {"bound": state["bound"], "process": state["process"]},
                                    "email": state["email"]})
        self.answer({"code": 404, "details": "not found"})

    def do_POST(self):
        form = parse_qs(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8"))
        with lock:
            if self.path == "/bound":
                email = form.get("email", [""])[0]
                if not email:
                    return self.answer({"code": 400, "details": "email required"})
                state.update(bound=True, email=email)
            elif self.path in ("/start", "/stop"):
                if not state["bound"]:
                    return self.answer({"code": 403, "details": "device not bound"})
                state["process"] = self.path == "/start"
            else:
                return self.answer({"code": 404, "details": "not found"})
        self.answer({"code": 200})


if __name__ == "__main__":
    MAC = sys.argv[2]
    ThreadingHTTPServer((sys.argv[1], 9017), Device).serve_forever()
