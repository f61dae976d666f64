#!/usr/bin/env python3
"""Stand-in for the servers this app calls at fixed addresses (its cloud functions, pairing, token and
link signer, TMDB, OpenSubtitles and the media hosts), which can't be had here. Not the real services:
an HTTPS server on 127.0.0.1:443 that answers only the addresses and fields the app's code calls,
from its own in-memory state and from the data folders named on its command line. stubs/server/start
makes its certificate and starts it; the test JVM reaches it through -Djdk.net.hosts.file.

    standin.py CERT KEY FILES_DIR DATA_DIR...

ROUTES (at the end) maps (host, path) to one function per endpoint; both may be fnmatch patterns, and
the longest matching pair wins.
A function takes the Request and returns a dict or list (JSON, 200), or (status, dict or list),
or (status, bytes, content type[, extra headers])."""
import fnmatch, hashlib, hmac, http.server, json, mimetypes, os, secrets, ssl, sys, threading, time, unicodedata
from urllib.parse import parse_qs, urlsplit

CERT, KEY, FILES = sys.argv[1:4]
DATA = sys.argv[4:]
SECRET = secrets.token_bytes(32)   # signs media links; a new one each start
LOCK = threading.Lock()             # guards the state dicts below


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
    """The first data folder's (or else the stored files') file at parts, or None."""
    for root in DATA + [FILES]:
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
    return {'playflixSecret': secrets.token_hex(16), 'channelToken': secrets.token_hex(16)}


def media_path(url_path):
    """The media file a media host's path names: <data>/media/<path>, the content bucket's prefix left out."""
    path = url_path.split('/file/media/content/', 1)[-1].lstrip('/')
    return path if '..' not in path.split('/') else ''


def get_signed_download_url(req):
    """POST {pathOrFull: "/movie/603.mp4" or a full link} -> {url}: the content bucket's link to that
    media, signed for an hour; 404 when the data holds no such media."""
    path = media_path(urlsplit(req.json()['pathOrFull']).path)
    if not data_file('media', path):
        return 404, {'error': 'no such media'}
    expires = int(time.time()) + 3600
    return {'url': f'https://cdn.example/file/media/content/{path}?expires={expires}&signature={sign(path, expires)}'}


def media(req):
    """The media hosts: files of <data>/media. Films and episodes on the content bucket only through
    a signed link that has not expired."""
    path = media_path(req.path)
    if req.host == 'cdn.example' and (path.split('/')[0] in ('movie', 'tv') or 'signature' in req.query):
        expires = int(req.query.get('expires', 0))
        if expires < time.time() or not hmac.compare_digest(req.query.get('signature', ''), sign(path, expires)):
            return 403, {'error': 'bad or expired signature'}
    return send_file(req, data_file('media', path))


def proxy(req):
    """streams.example / episodes.streamproxy.example proxy.php?id=<id>-<season>-<episode>: <data>/media/serie/<id>."""
    return send_file(req, data_file('media', 'serie', media_path(req.query.get('id', '')) + '.mp4'))


# pairing.example: TV sign-in. The TV shows a code from createPairing and watches the Firestore
# document pairings/<code>; the signed-in phone checks and confirms the code. The functions write that
# document server-side, which the app's Firestore replacement reads at firestore.googleapis.com.

PAIRINGS = {}   # code -> {code, tvInstanceId, status, createdAtMs, expiresAtMs, uid, name}


def caller(req):
    """The uid of the Auth stand-in's ID token ("local-token-<uid>") the request carries, or None."""
    token = (req.headers.get('Authorization') or '').removeprefix('Bearer ').strip()
    return token.removeprefix('local-token-') if token.startswith('local-token-') and len(token) > 12 else None


def pairing(code):
    """The pairing with that code (expired once past its time), or None."""
    p = PAIRINGS.get((code or '').strip().upper())
    if p and p['status'] == 'pending' and p['expiresAtMs'] < time.time() * 1000:
        p['status'] = 'expired'
    return p


def create_pairing(req):
    """POST {tvInstanceId, ttlSec} -> {code, webUrl, expiresAtMs}: a new pending pairing."""
    body, now = req.json(), int(time.time() * 1000)
    expires = now + 1000 * int(body.get('ttlSec') or 300)
    with LOCK:
        code = ''
        while not code or code in PAIRINGS:
            code = ''.join(secrets.choice('ABCDEFGHJKLMNPQRSTUVWXYZ23456789') for _ in range(6))
        PAIRINGS[code] = {'code': code, 'tvInstanceId': body.get('tvInstanceId'), 'status': 'pending', 'createdAtMs': now,
                          'expiresAtMs': expires, 'uid': None, 'name': None}
    return {'code': code, 'webUrl': f'https://pairing.example/pair?code={code}', 'expiresAtMs': expires}


def check_pairing(req):
    """POST {code}, signed in -> {ok}: whether the code waits for a phone."""
    if not caller(req):
        return 401, {'ok': False, 'error': 'unauthenticated'}
    with LOCK:
        p = pairing(req.json().get('code'))
        if not p:
            return 404, {'ok': False, 'error': 'not_found'}
        return {'ok': p['status'] == 'pending', 'status': p['status']}


def confirm_pairing(req):
    """POST {code}, signed in -> {ok}: the TV's pairing is approved for the caller, with the custom
    token (for the Auth stand-in, the uid) the TV signs in with."""
    uid = caller(req)
    if not uid:
        return 401, {'ok': False, 'error': 'unauthenticated'}
    with LOCK:
        p = pairing(req.json().get('code'))
        if not p:
            return 404, {'ok': False, 'error': 'not_found'}
        if p['status'] != 'pending':
            return 409, {'ok': False, 'error': p['status']}
        p.update(status='approved', uid=uid)
    return {'ok': True}


def list_pairings(req):
    """POST, signed in -> {ok, items}: the TVs paired with the caller's account."""
    uid = caller(req)
    if not uid:
        return 401, {'ok': False, 'error': 'unauthenticated'}
    with LOCK:
        items = [{'code': p['code'], 'pairingCode': p['code'], 'tvInstanceId': p['tvInstanceId'], 'status': p['status'],
                  'createdAtMs': p['createdAtMs'], 'name': p['name']} for p in PAIRINGS.values()
                 if p['uid'] == uid and p['status'] == 'approved']
    return {'ok': True, 'items': items}


def revoke_pairing(req):
    """POST {code}, signed in as its owner -> {ok}."""
    return change_pairing(req, req.json().get('code'), status='revoked')


def update_pairing_name(req):
    """POST {pairingId, nickname}, signed in as its owner -> {ok}."""
    body = req.json()
    return change_pairing(req, body.get('pairingId'), name=str(body.get('nickname') or '').strip() or None)


def change_pairing(req, code, **change):
    uid = caller(req)
    if not uid:
        return 401, {'ok': False, 'error': 'unauthenticated'}
    with LOCK:
        p = pairing(code)
        if not p or p['uid'] != uid:
            return 404, {'ok': False, 'error': 'not_found'}
        p.update(change)
    return {'ok': True}


def firestore_document(req):
    """GET /documents/<path>: a document the functions write (pairings/<code>), as plain JSON fields."""
    collection, _, code = req.path.removeprefix('/documents/').partition('/')
    with LOCK:
        p = pairing(code) if collection == 'pairings' else None
        if not p:
            return 404, {'error': 'not found'}
        doc = {'status': p['status'], 'tvInstanceId': p['tvInstanceId'], 'createdAt': {'$timestamp': p['createdAtMs']}}
        if p['status'] == 'approved':
            doc.update(uid=p['uid'], customToken=p['uid'])
    return doc


# OpenSubtitles: api.opensubtitles.com finds <data>/opensubtitles/movie/<tmdbId>/<lang>.srt and
# .../tv/<tmdbId>/<season>/<episode>/<lang>.srt; functions.example/ensureSubtitle mirrors one to the CDN.

SUBTITLES = {}   # file_id -> subtitle file


def subtitle_id(path):
    """The file_id of a subtitle file, the same on every search."""
    with LOCK:
        found = next((i for i, p in SUBTITLES.items() if p == path), None)
        if found is None:
            found = len(SUBTITLES) + 1
            SUBTITLES[found] = path
        return found


def subtitles(req):
    """GET ?tmdb_id=&languages=&season_number=&episode_number= -> {data: [{id, attributes: {files}}]}."""
    q = req.query
    where = ['tv', q.get('tmdb_id', ''), q.get('season_number', ''), q.get('episode_number', '')] \
        if q.get('season_number') else ['movie', q.get('tmdb_id', '')]
    wanted = {lang.casefold() for lang in q.get('languages', '').split(',') if lang}
    data = []
    for root in DATA:
        folder = os.path.join(root, 'opensubtitles', *(media_path(w) for w in where))
        for name in sorted(os.listdir(folder)) if os.path.isdir(folder) and q.get('tmdb_id') else []:
            if name.endswith('.srt') and (not wanted or name[:-4].casefold() in wanted):
                file_id = subtitle_id(os.path.join(folder, name))
                data.append({'id': str(file_id), 'type': 'subtitle', 'attributes': {
                    'language': name[:-4], 'hearing_impaired': False, 'from_trusted_sources': True, 'foreign_parts_only': False,
                    'files': [{'file_id': file_id, 'file_name': name}]}})
    return {'total_count': len(data), 'data': data}


def subtitle_download(req):
    """POST {file_id} or {subtitle_id} (the same here), with a Bearer token -> {link, file_name}."""
    body = req.json()
    file_id = int(body.get('file_id') or body.get('subtitle_id') or 0)
    if not (req.headers.get('Authorization') or '').startswith('Bearer '):
        return 401, {'message': 'You cannot consume this service'}
    if file_id not in SUBTITLES:
        return 404, {'message': 'Invalid file_id'}
    return {'link': f'https://api.opensubtitles.com/download/{file_id}/{os.path.basename(SUBTITLES[file_id])}',
            'file_name': os.path.basename(SUBTITLES[file_id]), 'remaining': 100}


def subtitle_file(req):
    file_id = req.path.split('/')[2]
    return send_file(req, SUBTITLES.get(int(file_id)) if file_id.isdigit() else None, 'application/x-subrip')


def ensure_subtitle(req):
    """POST {type, tmdbId, season, episode, sourceUrl, lang}: stores the subtitle the OpenSubtitles link
    names where the CDN serves it (content/subtitle/.../subtitle.<lang>.srt)."""
    body = req.json()
    source = urlsplit(body.get('sourceUrl') or '')
    file_id = source.path.split('/')[2] if source.hostname == 'api.opensubtitles.com' and source.path.startswith('/download/') else ''
    if not file_id.isdigit() or int(file_id) not in SUBTITLES:
        return 400, {'ok': False, 'error': 'unknown sourceUrl'}
    where = [body['type'], str(int(body['tmdbId']))] + ([str(int(body['season'])), str(int(body['episode']))] if body['type'] == 'tv' else [])
    target = os.path.join(FILES, 'media', 'subtitle', *where, f"subtitle.{media_path(body.get('lang') or 'pt')}.srt")
    os.makedirs(os.path.dirname(target), exist_ok=True)
    with open(SUBTITLES[int(file_id)], 'rb') as f, open(target, 'wb') as out:
        out.write(f.read())
    return {'ok': True, 'path': os.path.relpath(target, os.path.join(FILES, 'media'))}


# us-central1-<project>.cloudfunctions.net: the TV's search over the catalogue, <data>/catalog.json
# (the JSON catalogue examples/seed.json names) or, for Xtream sources, <data>/xtream-catalog.json
# (the synced Xtream catalogue); both hold the app's ContentItem fields.

def fold(text):
    return unicodedata.normalize('NFD', str(text or '')).encode('ascii', 'ignore').decode().casefold()


def search_catalogue(req, name):
    """POST {query, type: Ambos|Filme|Série, category: Todas|<genre>, page, pageSize} -> {items, total}."""
    body = req.json()
    query, kind, category = fold(body.get('query')).strip(), body.get('type'), body.get('category')
    page, size = int(body.get('page') or 0), int(body.get('pageSize') or 20)
    found = []
    for path in [os.path.join(root, name) for root in DATA if os.path.isfile(os.path.join(root, name))]:
        with open(path, encoding='utf-8') as f:
            items = json.load(f)
        found += [i for i in items if query in fold(i.get('title'))
                  and (kind != 'Filme' or i.get('type') == 'movie') and (kind != 'Série' or i.get('type') in ('tv', 'series'))
                  and (category in (None, '', 'Todas') or category in (i.get('genres') or []))]
    return {'items': found[page * size:(page + 1) * size], 'total': len(found)}


def search_contents(req):
    return search_catalogue(req, 'catalog.json')


def search_xtream_contents(req):
    return search_catalogue(req, 'xtream-catalog.json')


# functions.streaming.example: which episodes the media hold

def get_tv_availability(req):
    """GET ?tmdbId=&season= or &allSeasons=true -> {"seasons": {"1": [1, 2], ...}}: the episodes
    <data>/media/tv/<tmdbId>/<season>/<episode>.mp4 holds."""
    tmdb_id, wanted = media_path(req.query['tmdbId']), req.query.get('season')
    seasons = {}
    for root in DATA:
        base = os.path.join(root, 'media', 'tv', tmdb_id)
        for season in os.listdir(base) if os.path.isdir(base) else []:
            if season.isdigit() and req.query.get('allSeasons') == 'true' or season == wanted:
                numbers = {int(f[:-4]) for f in os.listdir(os.path.join(base, season)) if f[:-4].isdigit() and f.endswith('.mp4')}
                seasons[season] = sorted(numbers | set(seasons.get(season, [])))
    return {'seasons': seasons}


# TMDB: api.themoviedb.org/3/<path> answers <data>/tmdb/<path>.json; image.tmdb.org/t/p/<size>/<file>
# serves <data>/tmdb/images/<file>

def tmdb(req):
    path = media_path(req.path[len('/3/'):])
    found = data_file('tmdb', path + '.json')
    if not found:
        return 404, {'success': False, 'status_code': 34, 'status_message': 'The resource you requested could not be found.'}
    with open(found, encoding='utf-8') as f:
        return json.load(f)


def tmdb_search(req):
    """/3/search/movie|tv?query=: the data's films or series whose title holds the query."""
    kind, query = req.path.rsplit('/', 1)[-1], req.query.get('query', '').casefold()
    results, seen = [], set()
    for root in DATA:
        folder = os.path.join(root, 'tmdb', kind)
        for name in sorted(os.listdir(folder)) if os.path.isdir(folder) else []:
            if name.endswith('.json') and name not in seen:
                seen.add(name)
                with open(os.path.join(folder, name), encoding='utf-8') as f:
                    item = json.load(f)
                titles = [item.get(k) or '' for k in ('title', 'name', 'original_title', 'original_name')]
                if query and any(query in t.casefold() for t in titles):
                    results.append(item)
    return {'page': 1, 'results': results, 'total_pages': 1, 'total_results': len(results)}


def tmdb_image(req):
    return send_file(req, data_file('tmdb', 'images', media_path(req.path.split('/', 4)[-1])))


ROUTES = {
    ('cloud-functions.example', '/getTokens'): get_tokens,
    ('cloud-functions.example', '/getSignedDownloadUrl'): get_signed_download_url,
    ('*.example', '/serie/proxy.php'): proxy,
    ('pairing.example', '/createPairing'): create_pairing,
    ('pairing.example', '/checkPairing'): check_pairing,
    ('pairing.example', '/confirmPairing'): confirm_pairing,
    ('pairing.example', '/listPairings'): list_pairings,
    ('pairing.example', '/revokePairing'): revoke_pairing,
    ('pairing.example', '/updatePairingName'): update_pairing_name,
    ('firestore.googleapis.com', '/documents/*'): firestore_document,
    ('us-central1-*.cloudfunctions.net', '/searchContents'): search_contents,
    ('us-central1-*.cloudfunctions.net', '/searchXtreamContents'): search_xtream_contents,
    ('api.opensubtitles.com', '/api/v1/subtitles'): subtitles,
    ('api.opensubtitles.com', '/api/v1/download'): subtitle_download,
    ('api.opensubtitles.com', '/download/*'): subtitle_file,
    ('functions.example', '/ensureSubtitle'): ensure_subtitle,
    ('functions.streaming.example', '/getTvAvailability'): get_tv_availability,
    ('api.themoviedb.org', '/3/*'): tmdb,
    ('api.themoviedb.org', '/3/search/*'): tmdb_search,
    ('image.tmdb.org', '/t/p/*'): tmdb_image,
    ('cdn*.example', '/*'): media,
    ('media.example', '/*'): media,
    ('catalog.example', '/*'): media,
    ('streams.example', '/*'): media,
}


class Handler(http.server.BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    timeout = 30   # a connection that stays silent this long is closed

    def handle_any(self):
        length = int(self.headers.get('Content-Length') or 0)
        req = Request(self, self.rfile.read(length) if length else b'')
        routes = [(h, p) for h, p in ROUTES if fnmatch.fnmatchcase(req.host, h) and fnmatch.fnmatchcase(req.path, p)]
        fn = ROUTES[max(routes, key=lambda r: len(r[0]) + len(r[1]))] if routes else None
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


class Server(http.server.ThreadingHTTPServer):
    daemon_threads = True

    def get_request(self):
        """TLS on each connection, its handshake in the connection's own thread, so no client holds up the others."""
        sock, address = self.socket.accept()
        return CONTEXT.wrap_socket(sock, server_side=True, do_handshake_on_connect=False), address


if __name__ == '__main__':
    os.makedirs(FILES, exist_ok=True)
    CONTEXT = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    CONTEXT.load_cert_chain(CERT, KEY)
    Server(('127.0.0.1', 443), Handler).serve_forever()
