#!/usr/bin/env python3
"""Stand-in for the VirtServer REST API that the CLI calls; it is not the real server.

Start: python3 stubs/virtserver_stub.py PORT LOGIN:PASSWORD
It listens on loopback and keeps its users in memory; the given user is the first one, an admin.
Every call needs HTTP basic authorization of an admin. No license can be activated: a stand-in
for a license server always refuses.
"""
import base64
import json
import sys
from email.parser import BytesParser
from email.policy import default as default_policy
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

users = {}  # login -> {"password": str, "admin": bool}


class Refusal(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status = status
        self.message = message


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.handle_call("GET")

    def do_POST(self):
        self.handle_call("POST")

    def do_DELETE(self):
        self.handle_call("DELETE")

    def handle_call(self, method):
        url = urlsplit(self.path)
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            self.authorize()
            route = ROUTES.get((method, url.path))
            if route is None:
                raise Refusal(404, f"No such call: {method} {url.path}")
            self.answer(200, route(self, parse_qs(url.query), body))
        except Refusal as refusal:
            self.answer(refusal.status, {"message": refusal.message})

    def authorize(self):
        header = self.headers.get("Authorization", "")
        if not header.startswith("Basic "):
            raise Refusal(401, "No credentials were sent.")
        login, _, password = base64.b64decode(header[6:]).decode("utf-8").partition(":")
        user = users.get(login)
        if user is None or user["password"] != password:
            raise Refusal(401, f"Wrong login or password for '{login}'.")
        if not user["admin"]:
            raise Refusal(403, f"User '{login}' is not an admin.")

    def answer(self, status, payload):
        data = json.dumps(payload).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def read_json(body):
    try:
        return json.loads(body or b"{}")
    except ValueError:
        raise Refusal(400, "The body is not JSON.")


def find_user(login):
    if login not in users:
        raise Refusal(404, f"User '{login}' does not exist.")
    return users[login]


def add_user(handler, query, body):
    request = read_json(body)
    login, password = request.get("login"), request.get("password")
    if not login or not password:
        raise Refusal(400, "Login and password must not be empty.")
    if login in users:
        raise Refusal(409, f"User '{login}' already exists.")
    users[login] = {"password": password, "admin": False}
    return {"login": login, "admin": False}


def edit_user(handler, query, body):
    request = read_json(body)
    user = find_user(request.get("login"))
    if "password" in request:
        user["password"] = request["password"]
    if "admin" in request:
        user["admin"] = bool(request["admin"])
    return {"login": request["login"], "admin": user["admin"]}


def delete_user(handler, query, body):
    login = query.get("login", [""])[0]
    find_user(login)
    del users[login]
    return {"message": f"User '{login}' deleted."}


def list_users(handler, query, body):
    return [{"login": login, "admin": user["admin"]} for login, user in users.items()]


def activate_license(handler, query, body):
    content_type = handler.headers.get("Content-Type", "")
    if content_type.startswith("multipart/"):
        message = BytesParser(policy=default_policy).parsebytes(
            b"Content-Type: " + content_type.encode("latin-1") + b"\r\n\r\n" + body)
        names = [part.get_filename() for part in message.iter_parts() if part.get_filename()]
        sent = f"license file '{', '.join(names)}'"
    else:
        request = read_json(body)
        if request.get("issuer") == "SLM":
            fields = (("server", "server"), ("accessKey", "access key"))
            sent = "SLM " + " with ".join(f"{name} '{request[key]}'" for key, name in fields if request.get(key))
        else:
            sent = f"floating license server '{request.get('host')}:{request.get('port')}'"
    raise Refusal(400, f"Refused {sent}: this stand-in activates no license.")


def deactivate_license(handler, query, body):
    raise Refusal(404, "No license is installed.")


ROUTES = {
    ("POST", "/users/add"): add_user,
    ("POST", "/users/edit"): edit_user,
    ("POST", "/users/delete"): delete_user,
    ("GET", "/users/userslist"): list_users,
    ("POST", "/license"): activate_license,
    ("DELETE", "/license"): deactivate_license,
}


if __name__ == "__main__":
    if len(sys.argv) != 3 or ":" not in sys.argv[2]:
        sys.exit("usage: virtserver_stub.py PORT LOGIN:PASSWORD")
    first_login, _, first_password = sys.argv[2].partition(":")
    users[first_login] = {"password": first_password, "admin": True}
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
