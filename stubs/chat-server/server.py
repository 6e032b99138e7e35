#!/usr/bin/env python3
"""Stand-in for the app's chat server (contact form, chat with the app's team, FCM id updates).

A small working replacement written from the app's own calls, for running and testing the app on
this machine; it is not the real service and sends no push messages. It listens on 127.0.0.1 and
answers any path that ends in one of these names (so any base URL prefix works):

  POST createNewUser.php   {name, userType, appName, userFcmId, message}
       -> registers the user, opens a chat with the team's account, stores the first message:
          {"error":false, "message", "userId", "chatId", "msgId"}
  GET  getAdminDetail.php  -> {"error":false, "result":{"id","name","fcmId"}} (the team's account)
  POST sendMsg.php         {senderId, reciverId, senderName, message, senderFcmId, reciverFcmId,
                            chatId, msgType, receiverAppUser}
       -> stores the message (the team answers through it too): {"error":false, "message", "msgId"}
  GET  checkNewMessages.php?chatId=&msgId=
       -> the chat's messages with an id above msgId, oldest first:
          {"error":false, "result":[{userId, chatId, msgId, userFCMID, userName, message, msgType,
                                     appName, createdOn}]}   (userId etc. name the sender)
  PUT  updateFcm.php       {id, fcmId} -> {"error":false, "message"}

Failures answer {"error":true, "message"}. Ids are decimal strings, createdOn epoch milliseconds.
Users, chats and messages are kept in a JSON file (--data), rewritten after every change.

  python3 stubs/chat-server/server.py [--port 8089] [--data /tmp/chat-server.json]
"""
import argparse
import json
import os
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

ADMIN = {"id": "1", "name": "App Team", "userType": "admin", "appName": "Admin", "fcmId": ""}

lock = threading.Lock()
data = {"users": [ADMIN], "chats": [], "messages": []}
data_path = None


def save():
    if data_path:
        tmp = data_path + ".tmp"
        with open(tmp, "w") as f:
            json.dump(data, f, indent=1)
        os.replace(tmp, data_path)


def find(kind, id_):
    return next((x for x in data[kind] if x["id"] == str(id_)), None)


def add(kind, item):
    item["id"] = str(len(data[kind]) + 1)
    data[kind].append(item)
    return item


def add_message(chat, sender_id, text, msg_type):
    receiver = chat["adminId"] if sender_id == chat["userId"] else chat["userId"]
    return add("messages", {"chatId": chat["id"], "senderId": sender_id, "receiverId": receiver,
                            "message": text, "msgType": msg_type or "txt",
                            "createdOn": int(time.time() * 1000)})


def fail(message):
    return {"error": True, "message": message}


def create_new_user(body, query):
    name, message = (body.get("name") or "").strip(), body.get("message") or ""
    if not name or not message.strip():
        return fail("Name and message are required")
    user = add("users", {"name": name, "userType": body.get("userType") or "user",
                         "appName": body.get("appName") or "", "fcmId": body.get("userFcmId") or ""})
    chat = add("chats", {"userId": user["id"], "adminId": ADMIN["id"]})
    msg = add_message(chat, user["id"], message, "txt")
    return {"error": False, "message": "User created", "userId": user["id"], "chatId": chat["id"],
            "msgId": msg["id"]}


def get_admin_detail(body, query):
    admin = find("users", ADMIN["id"])
    return {"error": False, "result": {"id": admin["id"], "name": admin["name"], "fcmId": admin["fcmId"]}}


def send_msg(body, query):
    chat = find("chats", body.get("chatId"))
    sender = str(body.get("senderId"))
    if chat is None or sender not in (chat["userId"], chat["adminId"]):
        return fail("Unknown chat or sender")
    if body.get("message") is None or body.get("message") == "":
        return fail("Message is empty")
    msg = add_message(chat, sender, body["message"], body.get("msgType"))
    return {"error": False, "message": "Message sent", "msgId": msg["id"]}


def check_new_messages(body, query):
    chat = find("chats", query.get("chatId", [""])[0])
    try:
        after = int(query.get("msgId", ["0"])[0])
    except ValueError:
        return fail("Bad msgId")
    if chat is None:
        return fail("Unknown chat")
    result = []
    for m in data["messages"]:
        if m["chatId"] == chat["id"] and int(m["id"]) > after:
            sender = find("users", m["senderId"])
            result.append({"userId": sender["id"], "chatId": chat["id"], "msgId": m["id"],
                           "userFCMID": sender["fcmId"], "userName": sender["name"],
                           "message": m["message"], "msgType": m["msgType"],
                           "appName": sender["appName"], "createdOn": m["createdOn"]})
    return {"error": False, "result": result}


def update_fcm(body, query):
    user = find("users", body.get("id"))
    if user is None or not body.get("fcmId"):
        return fail("Unknown user or empty token")
    user["fcmId"] = body["fcmId"]
    return {"error": False, "message": "Token updated"}


ROUTES = {
    ("POST", "createNewUser.php"): create_new_user,
    ("GET", "getAdminDetail.php"): get_admin_detail,
    ("POST", "sendMsg.php"): send_msg,
    ("GET", "checkNewMessages.php"): check_new_messages,
    ("PUT", "updateFcm.php"): update_fcm,
}


class Handler(BaseHTTPRequestHandler):
    def handle_any(self, method):
        url = urlsplit(self.path)
        handler = ROUTES.get((method, url.path.rsplit("/", 1)[-1]))
        if handler is None:
            return self.reply(404, fail("No such call"))
        try:
            length = int(self.headers.get("Content-Length") or 0)
            body = json.loads(self.rfile.read(length) or b"{}") if length else {}
            if not isinstance(body, dict):
                raise ValueError("body is not an object")
        except ValueError:
            return self.reply(400, fail("Body is not a JSON object"))
        with lock:
            result = handler(body, parse_qs(url.query))
            if not result["error"] and method != "GET":
                save()
        self.reply(200, result)

    def reply(self, status, obj):
        out = json.dumps(obj).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)

    def do_GET(self):
        self.handle_any("GET")

    def do_POST(self):
        self.handle_any("POST")

    def do_PUT(self):
        self.handle_any("PUT")


def main():
    global data, data_path
    ap = argparse.ArgumentParser(description="Stand-in for the app's chat server")
    ap.add_argument("--port", type=int, default=8089)
    ap.add_argument("--data", help="JSON file keeping users, chats and messages (default: memory only)")
    args = ap.parse_args()
    data_path = args.data
    if data_path and os.path.exists(data_path):
        with open(data_path) as f:
            data = json.load(f)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("chat stand-in on http://127.0.0.1:%d/" % args.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
