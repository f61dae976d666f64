#!/usr/bin/env python3
"""Stand-in for the servers this app calls at fixed addresses (its cloud functions, pairing, token and
link signer, TMDB, OpenSubtitles and the media hosts), which can't be had here. Not the real services:
an HTTPS server on 127.0.0.1:443 that answers only the addresses and fields the app's code calls,
from its own in-memory state and from the data folders named on its command line. stubs/server/start
makes its certificate and starts it; the test JVM reaches it through -Djdk.net.hosts.file.

    standin.py CERT KEY FILES_DIR DATA_DIR...

ROUTES (at the end) maps (host, path) to one function per endpoint; both may be fnmatch patterns.
A function takes the Request and returns a dict or list (JSON, 200), or (status, dict or list),
or (status, bytes, content type)."""
import fnmatch, hashlib, hmac, http.server, json, mimetypes, os, secrets, ssl, sys, threading, time
from urllib.parse import parse_qs, urlsplit

CERT, KEY, FILES = sys.argv[1:4]
DATA = sys.argv[4:]
SECRET = secrets.token_bytes(32)   # signs media links; a new one each start
LOCK = threading.Lock()             # guards the state dicts below
TOKENS = {}                         # channel token -> playflix secret it was issued with


class Request:
    def __init__(self, handler, body):
        url = urlsplit(handler.path)
        self.method, self.path, self.headers = handler.command, url.path, handler.headers
        self.host = (handler.headers.get('Host') or '').split(':')[0].lower()
        self.query = {k: v[-1] for k, v in parse_qs(url.query).items()}
        self.body = body

    def json(self):
        try:
            value = json.loads(self.body or b'{}')
            return value if isinstance(value, dict) else {}
        except ValueError:
            return {}


def data_file(*parts):
    """The first data folder's file at parts, or None."""
    for root in DATA:
        path = os.path.join(root, *parts)
        if os.path.isfile(path):
            return path
    return None


def send_file(req, path, ctype=None):
    """The file's bytes (honouring a single Range), or 404 when there is no file."""
    if not path or not os.path.isfile(path):
        return 404, {'error': 'not found'}
    with open(path, 'rb') as f:
        data = f.read()
    ctype = ctype or mimetypes.guess_type(path)[0] or 'application/octet-stream'
    rng = req.headers.get('Range', '')
    if rng.startswith('bytes='):
        start, _, end = rng[6:].partition('-')
        start = int(start or 0)
        end = min(int(end) if end else len(data) - 1, len(data) - 1)
        return 206, data[start:end + 1], ctype, {'Content-Range': f'bytes {start}-{end}/{len(data)}'}
    return 200, data, ctype


def sign(path, expires):
    return hmac.new(SECRET, f'{path}\n{expires}'.encode(), hashlib.sha256).hexdigest()


# cloud-functions.example: playback tokens and signed media links

def get_tokens(req):
    """POST {platform, appVersion} -> {playflixSecret, channelToken}, both new."""
    secret, channel = secrets.token_hex(16), secrets.token_hex(16)
    with LOCK:
        TOKENS[channel] = secret
    return {'playflixSecret': secret, 'channelToken': channel}


ROUTES = {
    ('cloud-functions.example', '/getTokens'): get_tokens,
}


class Handler(http.server.BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def handle_any(self):
        length = int(self.headers.get('Content-Length') or 0)
        req = Request(self, self.rfile.read(length) if length else b'')
        fn = next((f for (h, p), f in ROUTES.items()
                   if fnmatch.fnmatchcase(req.host, h) and fnmatch.fnmatchcase(req.path, p)), None)
        try:
            out = fn(req) if fn else (404, {'error': f'no route for {req.host}{req.path}'})
        except Exception as e:  # a bad request body: the caller sees a 400 as from the real server
            self.log_error('%s: %r', req.path, e)
            out = (400, {'error': str(e)})
        if not isinstance(out, tuple):
            out = (200, out)
        status, body, ctype, extra = (out + (None, None))[:4]
        if not isinstance(body, bytes):
            body, ctype = json.dumps(body).encode(), 'application/json; charset=utf-8'
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.send_header('Accept-Ranges', 'bytes')
        for k, v in (extra or {}).items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    do_GET = do_POST = do_PUT = do_DELETE = do_HEAD = handle_any


if __name__ == '__main__':
    os.makedirs(FILES, exist_ok=True)
    server = http.server.ThreadingHTTPServer(('127.0.0.1', 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(CERT, KEY)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    server.serve_forever()
