#!/usr/bin/env python3
"""Stand-in for the items editor's cut-out servers (machine-learning segmentation and background
removal that can't be had here). It does plain pixel work instead, and answers the requests that
ru.prinoto.stickman.editor2.vector.kurwa.samcut.Samcut and BgRemove make, in the shape they read:
  POST /segment  multipart x1, y1, x2, y2, image (PNG)
                 -> an SVG document whose path outlines the figure that the line x1,y1 - x2,y2
                    crosses: the pixels that differ from the picture's corner colour and touch
                    the line, outlined row by row; 422 when the line crosses no figure;
  POST /bgremove multipart image (PNG)
                 -> the PNG with the background (the corner colour, filled in from the borders)
                    made transparent;
  GET  any path  -> 200 (CutUtils.ping).

Usage: python3 cutout_server.py [--port N]  (N = 0 or none: a free port). It listens on
127.0.0.1 and prints "port N" once it is ready; the app reads the addresses from remote config
"segment_url" (http://127.0.0.1:N/segment) and "bgremove_url" (http://127.0.0.1:N/bgremove).
"""

import argparse
import email.parser
import email.policy
import signal
import struct
import sys
import zlib
from collections import deque
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

# a pixel belongs to the background when its channels differ from the corner colour by less
TOLERANCE = 48


def read_png(data):
    """Decodes an 8-bit, non-interlaced RGB or RGBA PNG into (width, height, rows of RGBA)."""
    if data[:8] != b"\x89PNG\r\n\x1a\n":
        raise ValueError("not a PNG")
    pos, idat, width, height, kind = 8, b"", 0, 0, 0
    while pos < len(data):
        length, tag = struct.unpack(">I4s", data[pos:pos + 8])
        chunk = data[pos + 8:pos + 8 + length]
        pos += 12 + length
        if tag == b"IHDR":
            width, height, depth, kind, _, _, interlace = struct.unpack(">IIBBBBB", chunk)
            if depth != 8 or kind not in (2, 6) or interlace:
                raise ValueError("only 8-bit RGB/RGBA PNGs without interlacing")
        elif tag == b"IDAT":
            idat += chunk
    channels = 4 if kind == 6 else 3
    raw = zlib.decompress(idat)
    stride = width * channels
    rows, prev, at = [], bytearray(stride), 0
    for _ in range(height):
        filt, line = raw[at], bytearray(raw[at + 1:at + 1 + stride])
        at += 1 + stride
        for i in range(stride):
            left = line[i - channels] if i >= channels else 0
            up = prev[i]
            corner = prev[i - channels] if i >= channels else 0
            if filt == 1:
                line[i] = (line[i] + left) & 255
            elif filt == 2:
                line[i] = (line[i] + up) & 255
            elif filt == 3:
                line[i] = (line[i] + (left + up) // 2) & 255
            elif filt == 4:
                p = left + up - corner
                pa, pb, pc = abs(p - left), abs(p - up), abs(p - corner)
                line[i] = (line[i] + (left if pa <= pb and pa <= pc else up if pb <= pc else corner)) & 255
        prev = line
        if channels == 3:
            line = bytearray(b"".join(bytes(line[i:i + 3]) + b"\xff" for i in range(0, stride, 3)))
        rows.append(line)
    return width, height, rows


def write_png(width, height, rows):
    """Encodes rows of RGBA as a PNG."""
    def chunk(tag, body):
        return struct.pack(">I", len(body)) + tag + body + struct.pack(">I", zlib.crc32(tag + body))
    raw = b"".join(b"\x00" + bytes(row) for row in rows)
    header = struct.pack(">IIBBBBB", width, height, 8, 6, 0, 0, 0)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", header) + chunk(b"IDAT", zlib.compress(raw))
            + chunk(b"IEND", b""))


def background_mask(width, height, rows):
    """True where a pixel is close to the colour of the picture's top left corner."""
    ref = rows[0][0:4]
    return [[all(abs(row[4 * x + c] - ref[c]) < TOLERANCE for c in range(4)) for x in range(width)]
            for row in rows]


def fill(width, height, start, allowed):
    """The pixels reachable from the start pixels through allowed ones (4-neighbours)."""
    seen = [[False] * width for _ in range(height)]
    queue = deque()
    for x, y in start:
        if allowed[y][x] and not seen[y][x]:
            seen[y][x] = True
            queue.append((x, y))
    while queue:
        x, y = queue.popleft()
        for nx, ny in ((x + 1, y), (x - 1, y), (x, y + 1), (x, y - 1)):
            if 0 <= nx < width and 0 <= ny < height and allowed[ny][nx] and not seen[ny][nx]:
                seen[ny][nx] = True
                queue.append((nx, ny))
    return seen


def segment(width, height, rows, p1, p2):
    """The outline, as an SVG path of straight cubic segments, of the figure the line crosses."""
    bg = background_mask(width, height, rows)
    figure = [[not b for b in row] for row in bg]
    steps = max(abs(p2[0] - p1[0]), abs(p2[1] - p1[1]), 1)
    line = set()
    for i in range(steps + 1):
        x = round(p1[0] + (p2[0] - p1[0]) * i / steps)
        y = round(p1[1] + (p2[1] - p1[1]) * i / steps)
        if 0 <= x < width and 0 <= y < height:
            line.add((x, y))
    found = fill(width, height, line, figure)
    spans = [(y, row.index(True), width - row[::-1].index(True)) for y, row in enumerate(found) if True in row]
    if not spans:
        return None
    step = max(1, len(spans) // 32)
    picked = spans[::step] + ([spans[-1]] if (len(spans) - 1) % step else [])
    bottom = picked[-1][0] + 1
    points = ([(x0, y) for y, x0, _ in picked] + [(picked[-1][1], bottom), (picked[-1][2], bottom)]
              + [(x1, y) for y, _, x1 in reversed(picked)])
    # a point in the middle of a straight vertical or horizontal run adds nothing to the outline
    points = [p for i, p in enumerate(points)
              if not (points[i - 1][0] == p[0] == points[(i + 1) % len(points)][0]
                      or points[i - 1][1] == p[1] == points[(i + 1) % len(points)][1])]
    d = "M%d,%d" % points[0]
    for (ax, ay), (bx, by) in zip(points, points[1:]):
        d += " C%d,%d %d,%d %d,%d" % (ax, ay, bx, by, bx, by)
    d += " C%d,%d %d,%d %d,%d z" % (points[-1] + points[0] + points[0])
    return ('<svg xmlns="http://www.w3.org/2000/svg" width="%d" height="%d"><path d="%s" '
            'style="fill:#000000; fill-opacity:0; stroke:#89CFF0; stroke-opacity:1; stroke-width:5"/>'
            '</svg>' % (width, height, d))


def remove_background(width, height, rows):
    """The rows with the background that touches the borders made transparent."""
    bg = background_mask(width, height, rows)
    border = [(x, y) for x in range(width) for y in (0, height - 1)]
    border += [(x, y) for y in range(height) for x in (0, width - 1)]
    gone = fill(width, height, border, bg)
    out = []
    for y, row in enumerate(rows):
        row = bytearray(row)
        for x in range(width):
            if gone[y][x]:
                row[4 * x:4 * x + 4] = b"\x00\x00\x00\x00"
        out.append(row)
    return out


class CutoutHandler(BaseHTTPRequestHandler):
    """Segments pictures and removes their backgrounds."""

    def do_GET(self):
        self.reply(200, "text/plain", b"ok")

    def do_POST(self):
        try:
            form = self.read_form()
            width, height, rows = read_png(form["image"])
        except (KeyError, ValueError, zlib.error) as e:
            self.reply(400, "text/plain", str(e).encode())
            return
        if self.path.startswith("/segment"):
            try:
                p1 = (int(form["x1"]), int(form["y1"]))
                p2 = (int(form["x2"]), int(form["y2"]))
            except (KeyError, ValueError):
                self.reply(400, "text/plain", b"x1, y1, x2 and y2 are required")
                return
            svg = segment(width, height, rows, p1, p2)
            if svg is None:
                self.reply(422, "text/plain", b"the line crosses no figure")
            else:
                self.reply(200, "image/svg+xml", svg.encode())
        elif self.path.startswith("/bgremove"):
            self.reply(200, "image/png", write_png(width, height, remove_background(width, height, rows)))
        else:
            self.reply(404, "text/plain", b"not found")

    def read_form(self):
        """The fields of a multipart/form-data body: text values and the image's bytes."""
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        head = "Content-Type: %s\r\n\r\n" % self.headers.get("Content-Type", "")
        message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(head.encode() + body)
        form = {}
        for part in message.iter_parts():
            name = part.get_param("name", header="content-disposition")
            value = part.get_payload(decode=True)
            form[name] = value if name == "image" else value.decode()
        return form

    def reply(self, status, content_type, body):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_request(self, code="-", size="-"):
        sys.stderr.write(f"cutout-server: {self.command} {self.path} {getattr(code, 'value', code)}\n")


def main():
    parser = argparse.ArgumentParser(description="Local stand-in for the cut-out servers.")
    parser.add_argument("--port", type=int, default=0)
    args = parser.parse_args()
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), CutoutHandler)
    print(f"port {server.server_address[1]}", flush=True)
    try:
        server.serve_forever()
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
