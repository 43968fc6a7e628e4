#!/usr/bin/env python3
"""Stand-in for the console server, a sign-in service that can't be had here.

    python3 stubs/console.py [HOST] [PORT]      (default 127.0.0.1 8917)

POST api/web/login takes JSON {account, password} and answers {code, message}: code 200 for an
account and password listed in accounts.json beside this file, 401 otherwise.
GET api/web/revenue/list answers the JSON array in revenue.json beside this file.
Point the app at it with the system property zentenia.server=http://HOST:PORT/.
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))


def read(name):
    with open(os.path.join(HERE, name), encoding="utf-8") as f:
        return f.read()


class Console(BaseHTTPRequestHandler):
    def answer(self, status, body):
        data = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        if self.path != "/api/web/login":
            return self.answer(404, '{"code":404,"message":"not found"}')
        try:
            request = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
            account, password = request.get("account"), request.get("password")
        except (ValueError, AttributeError):
            return self.answer(400, '{"code":400,"message":"bad request"}')
        if account and json.loads(read("accounts.json")).get(account) == password:
            return self.answer(200, '{"code":200,"message":"ok"}')
        self.answer(200, '{"code":401,"message":"wrong account or password"}')

    def do_GET(self):
        if self.path != "/api/web/revenue/list":
            return self.answer(404, '{"code":404,"message":"not found"}')
        self.answer(200, read("revenue.json"))


if __name__ == "__main__":
    host = sys.argv[1] if len(sys.argv) > 1 else "127.0.0.1"
    port = int(sys.argv[2]) if len(sys.argv) > 2 else 8917
    ThreadingHTTPServer((host, port), Console).serve_forever()
