#!/usr/bin/env python3
"""Stand-in for the Smart Ring account server, which can't be had here.

A small in-memory replacement that serves the paths the app calls: accounts and tokens, e-mail
codes (made at random and printed on standard output, in place of mail), password resets,
tasbeeh presets per user, and blessing receipts. Blessings and their senders come from
blessings.json beside this file. Errors answer with their HTTP status and {"code", "message"}.

Usage: python3 stubs/smartring_server.py [PORT]   (0 takes any free port; default 8080)
"""
import json
import os
import secrets
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

REMINDER_MODES = ("continuous_twice", "long_2s")


class ApiError(Exception):
    def __init__(self, status, code, message):
        super().__init__(message)
        self.status, self.code, self.message = status, code, message


class Store:
    def __init__(self, blessings):
        self.lock = threading.Lock()
        self.blessings = blessings  # blessing id -> {"senderName": ...}
        self.users = {}  # user id -> {"userId", "name", "passwd", "email"}
        self.tokens = {}  # token -> user id
        self.codes = {}  # (purpose, e-mail) -> code
        self.reset_tokens = {}  # reset token -> user id
        self.presets = {}  # user id -> {preset id -> preset}
        self.received = set()  # (user id, event id)
        self.next_id = 1

    def new_id(self):
        self.next_id += 1
        return self.next_id - 1

    def user_by(self, key, value):
        return next((u for u in self.users.values() if u[key] == value), None)

    def send_code(self, purpose, email):
        code = f"{secrets.randbelow(1000000):06d}"
        self.codes[(purpose, email)] = code
        print(f"email code {purpose} {email} {code}", flush=True)

    def take_code(self, purpose, email, code):
        if not code or self.codes.get((purpose, email)) != code:
            raise ApiError(400, "INVALID_CODE", "验证码错误")
        del self.codes[(purpose, email)]


def text(body, key):
    value = body.get(key)
    return value.strip() if isinstance(value, str) else ""


def public_user(user):
    # A missing e-mail is left out, not sent as null.
    found = {"userId": user["userId"], "name": user["name"], "email": user["email"]}
    return {key: value for key, value in found.items() if value is not None}


def register(store, user, body):
    name, passwd = text(body, "name"), text(body, "passwd")
    if not name or not passwd:
        raise ApiError(400, "INVALID_REQUEST", "用户名和密码不能为空")
    if store.user_by("name", name):
        raise ApiError(409, "NAME_TAKEN", "用户名已存在")
    new = {"userId": store.new_id(), "name": name, "passwd": passwd, "email": None}
    store.users[new["userId"]] = new
    return public_user(new)


def login(store, user, body):
    found = store.user_by("name", text(body, "name"))
    if not found or found["passwd"] != text(body, "passwd"):
        raise ApiError(401, "INVALID_CREDENTIALS", "用户名或密码错误")
    token = secrets.token_hex(16)
    store.tokens[token] = found["userId"]
    return dict(public_user(found), token=token)


def me(store, user, body):
    return public_user(user)


def email_code(store, user, body):
    email = text(body, "email")
    if "@" not in email:
        raise ApiError(400, "INVALID_EMAIL", "邮箱格式错误")
    owner = store.user_by("email", email)
    if owner and owner is not user:
        raise ApiError(409, "EMAIL_TAKEN", "邮箱已被绑定")
    store.send_code("bind", email)
    return {}


def email_bind(store, user, body):
    email = text(body, "email")
    store.take_code("bind", email, text(body, "code"))
    user["email"] = email
    return {"email": email}


def reset_code(store, user, body):
    email = text(body, "email")
    if not store.user_by("email", email):
        raise ApiError(404, "EMAIL_NOT_FOUND", "邮箱未绑定账号")
    store.send_code("reset", email)
    return {}


def reset_verify(store, user, body):
    email = text(body, "email")
    store.take_code("reset", email, text(body, "code"))
    reset_token = secrets.token_hex(16)
    store.reset_tokens[reset_token] = store.user_by("email", email)["userId"]
    return {"resetToken": reset_token}


def reset_password(store, user, body):
    user_id = store.reset_tokens.pop(text(body, "resetToken"), None)
    passwd = text(body, "passwd")
    if user_id is None:
        raise ApiError(400, "INVALID_RESET_TOKEN", "重置凭证无效")
    if not passwd:
        raise ApiError(400, "INVALID_REQUEST", "密码不能为空")
    store.users[user_id]["passwd"] = passwd
    return {}


def presets_of(store, user):
    return store.presets.setdefault(user["userId"], {})


def preset_by_id(store, user, body):
    preset = presets_of(store, user).get(body.get("id"))
    if preset is None:
        raise ApiError(404, "PRESET_NOT_FOUND", "预设不存在")
    return preset


def select_only(store, user, preset):
    for other in presets_of(store, user).values():
        other["selected"] = other is preset


def presets_list(store, user, body):
    return {"all": list(presets_of(store, user).values())}


def presets_save(store, user, body):
    name, target, mode = text(body, "name"), body.get("targetCount"), body.get("reminderMode")
    if not name or not isinstance(target, int) or not 1 <= target <= 9999 or mode not in REMINDER_MODES:
        raise ApiError(400, "INVALID_PRESET", "预设无效")
    if "id" in body:
        preset = preset_by_id(store, user, body)
    else:
        preset = {"id": store.new_id()}
        presets_of(store, user)[preset["id"]] = preset
    preset.update(name=name, targetCount=target, reminderMode=mode, selected=body.get("selected") is True)
    if preset["selected"]:
        select_only(store, user, preset)
    return {"preset": preset}


def presets_select(store, user, body):
    select_only(store, user, preset_by_id(store, user, body))
    return {}


def presets_delete(store, user, body):
    preset = preset_by_id(store, user, body)
    del presets_of(store, user)[preset["id"]]
    return {}


def blessing_receive(store, user, body):
    blessing_id, event_id = text(body, "blessingId"), text(body, "eventId")
    blessing = store.blessings.get(blessing_id)
    if blessing is None:
        raise ApiError(404, "BLESSING_NOT_FOUND", "祝福不存在")
    if not event_id:
        raise ApiError(400, "INVALID_REQUEST", "缺少 eventId")
    key = (user["userId"], event_id)
    duplicate = key in store.received
    store.received.add(key)
    return {"blessingId": blessing_id, "duplicate": duplicate, "isSelf": blessing["senderName"] == user["name"]}


# path -> (method, handler, needs a signed-in user)
ROUTES = {
    "/register": ("POST", register, False),
    "/login": ("POST", login, False),
    "/me": ("GET", me, True),
    "/email/code": ("POST", email_code, True),
    "/email/bind": ("POST", email_bind, True),
    "/password/reset/code": ("POST", reset_code, False),
    "/password/reset/verify": ("POST", reset_verify, False),
    "/password/reset": ("POST", reset_password, False),
    "/tasbeeh/presets": ("GET", presets_list, True),
    "/tasbeeh/presets/save": ("POST", presets_save, True),
    "/tasbeeh/presets/select": ("POST", presets_select, True),
    "/tasbeeh/presets/delete": ("POST", presets_delete, True),
    "/blessings/receive": ("POST", blessing_receive, True),
}


class Handler(BaseHTTPRequestHandler):
    store = None

    def do_GET(self):
        self.handle_api("GET")

    def do_POST(self):
        self.handle_api("POST")

    def handle_api(self, method):
        try:
            route = ROUTES.get(self.path)
            if route is None or route[0] != method:
                raise ApiError(404, "NOT_FOUND", f"{method} {self.path} is not served")
            length = int(self.headers.get("Content-Length") or 0)
            try:
                body = json.loads(self.rfile.read(length) or b"{}") if method == "POST" else {}
            except ValueError:
                raise ApiError(400, "INVALID_JSON", "请求不是 JSON")
            if not isinstance(body, dict):
                raise ApiError(400, "INVALID_JSON", "请求不是 JSON 对象")
            with self.store.lock:
                user = None
                if route[2]:
                    header = self.headers.get("Authorization") or ""
                    user_id = self.store.tokens.get(header[len("Bearer "):]) if header.startswith("Bearer ") else None
                    if user_id is None:
                        raise ApiError(401, "UNAUTHORIZED", "未登录或登录已过期")
                    user = self.store.users[user_id]
                self.reply(200, route[1](self.store, user, body))
        except ApiError as error:
            self.reply(error.status, {"code": error.code, "message": error.message})

    def reply(self, status, payload):
        data = json.dumps(payload, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, format, *args):
        pass


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "blessings.json"), encoding="utf-8") as source:
        Handler.store = Store({item["id"]: item for item in json.load(source)})
    server = ThreadingHTTPServer(("localhost", port), Handler)
    print(f"listening on http://localhost:{server.server_address[1]}", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
