#!/usr/bin/env python3
"""Stand-in for the app's speech server (a text-to-speech service that can't be had here).

It answers the three requests that lansatro.test_sound.net.azure.AzureJWTProvider and
AzureAudioProvider make, in the shape they read:
  GET /api/gettoken                      -> a token, as plain text;
  GET /api/voices?returnFormat=json&text=&lang=&gender=&token=
                                         -> {"audio": <address of the file>, "hashname": <name>,
                                             "visemes": [[<ms>, <viseme id>], ...]},
                                            or 401 when the token is not one this server gave;
  GET /audio/<name>.wav                  -> the spoken line.
Debian's espeak-ng speaks the text in the voice of its language
("ru" or English) and gender ("m" or "f") into a WAV file. The visemes are read from that audio:
each 25 ms step gets an id by its loudness against the line's loudest step (silence 0, then
ids 7, 4 and 2 as it grows louder: the app's simplified mouth states 0, 3, 2 and 1).

Usage: python3 speech_server.py [--port N]  (N = 0 or none: a free port). It listens on
127.0.0.1 and prints "port N" once it is ready; the app reads the voices address from remote
config "voices_url" (http://127.0.0.1:N/api/voices).
"""

import argparse
import hashlib
import json
import os
import secrets
import signal
import subprocess
import sys
import tempfile
import urllib.parse
import wave
from array import array
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


STEP_MS = 25
# (share of the loudest step's level, viseme id), loudest first; below the last share is silence
LOUDNESS_VISEMES = ((0.6, 2), (0.3, 4), (0.08, 7))


def visemes(path):
    """[offset in ms, viseme id] for each 25 ms step of the 16-bit mono WAV, by its loudness."""
    with wave.open(path, "rb") as w:
        rate = w.getframerate()
        samples = array("h", w.readframes(w.getnframes()))
    if sys.byteorder == "big":
        samples.byteswap()
    step = rate * STEP_MS // 1000
    levels = []
    for start in range(0, len(samples), step):
        chunk = samples[start:start + step]
        levels.append((sum(s * s for s in chunk) / len(chunk)) ** 0.5)
    loudest = max(levels, default=0) or 1
    result = []
    for i, level in enumerate(levels):
        viseme = next((v for share, v in LOUDNESS_VISEMES if level >= share * loudest), 0)
        result.append([i * STEP_MS, viseme])
    return result


class SpeechHandler(BaseHTTPRequestHandler):
    """Serves tokens, spoken lines and their audio files."""

    def do_GET(self):
        url = urllib.parse.urlsplit(self.path)
        if url.path == "/api/gettoken":
            token = secrets.token_urlsafe(24)
            self.server.tokens.add(token)
            self.reply(200, "text/plain", token.encode())
        elif url.path == "/api/voices":
            self.speak(urllib.parse.parse_qs(url.query, keep_blank_values=True))
        elif url.path.startswith("/audio/"):
            self.send_audio(url.path[len("/audio/"):])
        else:
            self.reply(404, "text/plain", b"not found")

    def speak(self, query):
        if query.get("token", [""])[0] not in self.server.tokens:
            self.reply(401, "text/plain", b"token required")
            return
        if query.get("returnFormat", [""])[0] != "json" or not query.get("text", [""])[0]:
            self.reply(400, "text/plain", b"returnFormat=json and text are required")
            return
        text = query["text"][0]
        lang = "ru" if query.get("lang", [""])[0] == "ru" else "en"
        variant = "m3" if query.get("gender", [""])[0] == "m" else "f3"
        name = hashlib.sha1(f"{lang}|{variant}|{text}".encode()).hexdigest()
        path = os.path.join(self.server.folder, name + ".wav")
        subprocess.run(["espeak-ng", "-v", f"{lang}+{variant}", "-w", path, "--stdin"],
                       input=text.encode(), check=True)
        host, port = self.server.server_address[:2]
        body = {"audio": f"http://{host}:{port}/audio/{name}.wav", "hashname": name,
                "visemes": visemes(path)}
        self.reply(200, "application/json", json.dumps(body).encode())

    def send_audio(self, file_name):
        path = os.path.join(self.server.folder, os.path.basename(file_name))
        if not file_name.endswith(".wav") or not os.path.isfile(path):
            self.reply(404, "text/plain", b"no such audio")
            return
        with open(path, "rb") as f:
            self.reply(200, "audio/wav", f.read())

    def reply(self, status, content_type, body):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_request(self, code="-", size="-"):
        # the query carries the token, so only the path is logged
        path = urllib.parse.urlsplit(self.path).path
        sys.stderr.write(f"speech-server: {self.command} {path} {getattr(code, 'value', code)}\n")


def main():
    parser = argparse.ArgumentParser(description="Local stand-in for the speech server.")
    parser.add_argument("--port", type=int, default=0)
    args = parser.parse_args()
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    with tempfile.TemporaryDirectory(prefix="speech-") as folder:
        server = ThreadingHTTPServer(("127.0.0.1", args.port), SpeechHandler)
        server.folder = folder
        server.tokens = set()
        print(f"port {server.server_address[1]}", flush=True)
        try:
            server.serve_forever()
        finally:
            server.server_close()


if __name__ == "__main__":
    main()
