#!/usr/bin/env python3
"""Stand-in for the servers this app calls at fixed addresses (its cloud functions, pairing, token and
link signer, TMDB, OpenSubtitles and the media hosts), which can't be had here. Not the real services:
an HTTPS server on 127.0.0.1:443 that answers only the addresses and fields the app's code calls,
from its own in-memory state and from the data folders named on its command line. What the real
functions write in Firestore on the server side (pairing documents, deleted or disabled accounts) it
records in order, and the app's Firestore replacement fetches and applies those writes
(firestore_writes). stubs/server/start makes its certificate and starts it; the test JVM reaches it
through -Djdk.net.hosts.file.

    standin.py CERT KEY FILES_DIR DATA_DIR...

ROUTES (at the end) maps (host, path) to one function per endpoint; both may be fnmatch patterns, and
the longest matching pair wins.
A function takes the Request and returns a dict or list (JSON, 200), or (status, dict or list),
or (status, bytes, content type[, extra headers])."""
import base64, fnmatch, hashlib, hmac, http.server, json, mimetypes, os, re, secrets, ssl, sys, threading, time
import unicodedata, urllib.request
from urllib.parse import parse_qs, urlencode, urlsplit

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


# firestore.googleapis.com: what the functions write in Firestore on the server side. Firestore lives in
# the app's own process here (the replacement in stubs/com/google/firebase/firestore), so the functions
# record each write they make, in order, and the replacement fetches and applies them.

WRITES = []   # {seq, path, op: set | update | delete, data}; seq: microseconds since the epoch, increasing


def firestore_write(path, op, data=None):
    """Records a write of the document at path (call under LOCK); update data maps field paths to values
    ({'$delete': True} removes the field)."""
    seq = max(time.time_ns() // 1000, WRITES[-1]['seq'] + 1 if WRITES else 0)
    WRITES.append({'seq': seq, 'path': path, 'op': op, 'data': data})


def firestore_writes(req):
    """GET /writes?after=<seq> -> {writes}: those recorded after seq, oldest first (pairings past their
    time expire first)."""
    after = int(req.query.get('after') or 0)
    with LOCK:
        for code in list(PAIRINGS):
            pairing(code)
        return {'writes': [w for w in WRITES if w['seq'] > after]}


# pairing.example: TV sign-in. The TV shows a code from createPairing and watches the Firestore
# document pairings/<code>; the signed-in phone checks and confirms the code, and the signed-in TV then
# watches tv_pairings/<code> until the phone revokes it. The functions write both documents.

PAIRINGS = {}   # code -> {code, tvInstanceId, status, createdAtMs, expiresAtMs, uid, name}


def caller(req):
    """The uid of the Auth stand-in's ID token ("local-token-<uid>") the request carries, or None."""
    token = (req.headers.get('Authorization') or '').removeprefix('Bearer ').strip()
    return token.removeprefix('local-token-') if token.startswith('local-token-') and len(token) > 12 else None


def signed_in(handler):
    """The handler, answering 401 to a request that carries no ID token of the Auth stand-in."""
    return lambda req: handler(req) if caller(req) else (401, {'error': 'sem token'})


def pairing(code):
    """The pairing with that code (expired once past its time), or None; call under LOCK."""
    p = PAIRINGS.get((code or '').strip().upper())
    if p and p['status'] == 'pending' and p['expiresAtMs'] < time.time() * 1000:
        p['status'] = 'expired'
        write_pairing(p)
    return p


def write_pairing(p):
    """Writes pairings/<code> from the pairing's state: its status, and once approved the custom token
    (for the Auth stand-in, the uid) the TV signs in with."""
    doc = {'status': p['status'], 'tvInstanceId': p['tvInstanceId'], 'createdAt': {'$timestamp': p['createdAtMs']}}
    if p['status'] == 'approved':
        doc.update(uid=p['uid'], customToken=p['uid'])
    firestore_write(f"pairings/{p['code']}", 'set', doc)


def write_tv_pairing(p):
    """Writes tv_pairings/<code> of a confirmed pairing: the TV's account, code and status ("active"
    while approved)."""
    status = 'active' if p['status'] == 'approved' else p['status']
    firestore_write(f"tv_pairings/{p['code']}", 'set', {'data': {'uid': p['uid'], 'pairingCode': p['code'], 'status': status}})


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
        write_pairing(PAIRINGS[code])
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
        write_tv_pairing(p)
        write_pairing(p)
    return {'ok': True}


def list_pairings(req):
    """POST, signed in -> {ok, items}: the TVs paired with the caller's account (no name when it has none:
    the app reads a JSON null as the text "null")."""
    uid = caller(req)
    if not uid:
        return 401, {'ok': False, 'error': 'unauthenticated'}
    with LOCK:
        items = [{k: v for k, v in {'code': p['code'], 'pairingCode': p['code'], 'tvInstanceId': p['tvInstanceId'],
                                    'status': p['status'], 'createdAtMs': p['createdAtMs'], 'name': p['name']}.items()
                  if v is not None} for p in PAIRINGS.values() if p['uid'] == uid and p['status'] == 'approved']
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
        write_tv_pairing(p)
    return {'ok': True}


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



# ---- the app's own functions: feed and profile files, referral, premium, master codes, notifications,
# users admin, watch minutes and sessions. They answer what each caller reads and keep the rest in their
# own state below; of what the real functions write in Firestore, the users admin's changes to the
# users' documents are recorded (firestore_write).

FILES_URL = 'https://cdn.example/file/media/content/'   # the bucket the app names for stored files
REFERRAL = {}        # uid -> referral code
INVITES = {}         # inviter uid -> claims of their code [{inviteeUid, status, createdAt, reason}]
LOGINS = {}          # uid -> days with a recorded daily login
MASTER_CODES = {}    # code -> settings and use counts
SENT = []            # notifications accepted: {to, title, body}
DISABLED = {}        # uid -> disabled flag set by an admin
DELETED = set()      # uids deleted by an admin
DEVICES = {}         # uid -> {deviceId: {isEmulator, macHash}}
WATCH = {}           # (uid, day) -> minutes watched
SESSIONS = {}        # (token, path) -> a viewer session on a media host
IPTV_LINES = {}      # uid -> {server, username, password}


def now_iso():
    return time.strftime('%Y-%m-%dT%H:%M:%S.000Z', time.gmtime())


def today():
    return time.strftime('%Y-%m-%d', time.gmtime())


def store(path, data):
    """Keeps data under FILES at path and gives the URL stored_file serves it at."""
    full = os.path.join(FILES, path)
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as f:
        f.write(data)
    return FILES_URL + path


def stored_path(url):
    """The FILES path of a URL that store gave, or None."""
    if not url.startswith(FILES_URL) or '..' in url:
        return None
    return os.path.join(FILES, url[len(FILES_URL):])


def stored_file(req):
    """GET/HEAD https://cdn.example/file/media/content/...: a file store() kept."""
    return send_file(req, stored_path('https://' + req.host + req.path))


# feed-functions.example

def upload_feed_image(req):
    """POST {imageBase64, contentType, uid} -> {url} of the stored image or video."""
    body = req.json()
    uid, data = body.get('uid'), base64.b64decode(body.get('imageBase64') or '', validate=True)
    if not uid or not data:
        return 400, {'error': 'uid e imageBase64 são obrigatórios'}
    ext = mimetypes.guess_extension(body.get('contentType') or '') or '.bin'
    return {'url': store(f'feed/{uid}/{secrets.token_hex(8)}{ext}', data)}


def delete_feed_image(req):
    """POST {imageUrl} -> {ok}; 404 when no stored file has that URL."""
    path = stored_path(req.json().get('imageUrl') or '')
    if not path or not os.path.isfile(path):
        return 404, {'error': 'imagem não encontrada'}
    os.remove(path)
    return {'ok': True}


# functions.example: profile photo (stored at the URL ProfilePhotoBackfillActivity checks)

def upload_profile_photo(req):
    """POST {uid, imageBase64} with the user's token -> {ok, url}."""
    body = req.json()
    uid, data = body.get('uid'), base64.b64decode(body.get('imageBase64') or '', validate=True)
    if not uid or caller(req) != uid:
        return 403, {'error': 'token não é deste usuário'}
    if not data:
        return 400, {'error': 'imageBase64 vazio'}
    return {'ok': True, 'url': store(f'profile_pics/{uid}.jpg', data)}


def remove_profile_photo(req):
    """POST {uid} with the user's token -> {ok, removed}; the account's data.profilePhotoUrl is removed."""
    uid = req.json().get('uid')
    if not uid or caller(req) != uid:
        return 403, {'error': 'token não é deste usuário'}
    path = os.path.join(FILES, 'profile_pics', f'{uid}.jpg')
    removed = os.path.isfile(path)
    if removed:
        os.remove(path)
    with LOCK:
        firestore_write(f'users/{uid}', 'update', {'data.profilePhotoUrl': {'$delete': True}})
    return {'ok': True, 'removed': removed}


def backfill(body):
    """{uids} or {pageSize, startAfter} -> {processed, results, nextStartAfter}: the photo URL of each uid
    that has a stored photo (paged over those uids without a list), written as its document's profilePhotoUrl."""
    folder = os.path.join(FILES, 'profile_pics')
    uids = body.get('uids')
    next_after = None
    if not uids:
        have = sorted(f[:-4] for f in os.listdir(folder)) if os.path.isdir(folder) else []
        after, size = body.get('startAfter'), int(body.get('pageSize') or 200)
        uids = [u for u in have if not after or u > after][:size]
        next_after = uids[-1] if len(uids) == size else None
    results = [{'uid': u, 'url': FILES_URL + f'profile_pics/{u}.jpg'} if os.path.isfile(os.path.join(folder, f'{u}.jpg'))
               else {'uid': u, 'error': 'sem foto'} for u in uids]
    with LOCK:
        for r in results:
            if 'url' in r:
                firestore_write(f"users/{r['uid']}", 'update', {'profilePhotoUrl': r['url']})
    return {'processed': sum('url' in r for r in results), 'results': results, 'nextStartAfter': next_after}


@signed_in
def backfill_profile_photo_urls(req):
    """POST {uids} or {pageSize, startAfter} with an admin token -> backfill's answer."""
    return backfill(req.json())


def backfill_profile_photos(req):
    """The callable backfillProfilePhotos: POST {data: {uids, pageSize, startAfter}} with an admin token ->
    {result: {success, failure, nextCursor}} of backfill, or {error: {message, status}}."""
    if not caller(req):
        return 401, {'error': {'message': 'sem token', 'status': 'UNAUTHENTICATED'}}
    out = backfill(req.json().get('data') or {})
    return {'result': {'success': out['processed'], 'failure': len(out['results']) - out['processed'],
                       'nextCursor': out['nextStartAfter']}}


def create_iptv_line(req):
    """POST {} with the user's token -> {server, username, password}: the user's line, made on the first
    call, on the IPTV server named in the data folder's iptv.json ({"server": URL})."""
    uid = caller(req)
    if not uid:
        return 401, {'error': 'sem token'}
    conf = data_file('iptv.json')
    if not conf:
        return 503, {'error': 'servidor IPTV não configurado'}
    with open(conf) as f:
        server = json.load(f)['server']
    with LOCK:
        line = IPTV_LINES.setdefault(uid, {'server': server, 'username': 'u' + hashlib.sha1(uid.encode()).hexdigest()[:8],
                                           'password': secrets.token_hex(5)})
    return line


# functions.example: referral. A claim would grant Premium days, so every claim is refused.

def generate_referral_code(req):
    """POST {uid} -> {code, message}: the user's code, made on the first call."""
    uid = req.json().get('uid')
    if not uid:
        return 400, {'error': 'uid obrigatório'}
    with LOCK:
        code = REFERRAL.get(uid)
        while not code or list(REFERRAL.values()).count(code) > 1:
            code = REFERRAL[uid] = ''.join(secrets.choice('ABCDEFGHJKLMNPQRSTUVWXYZ23456789') for _ in range(6))
    return {'code': code, 'message': ''}


def get_referral_status(req):
    """POST {uid} -> {code, invites, claimed, invitee}: no claim is ever granted here."""
    uid = req.json().get('uid')
    if not uid:
        return 400, {'error': 'uid obrigatório'}
    with LOCK:
        status = {'invites': list(INVITES.get(uid, [])), 'claimed': False}
        if uid in REFERRAL:
            status['code'] = REFERRAL[uid]
        return status


def claim_referral_code(req):
    """POST {uid, code, deviceId, isEmulator, macHash} -> refused: an unknown code is "Código inválido" (the
    app then tries it as a master code), the user's own code a self-referral; a claim of someone else's
    code is listed among that user's invites as denied."""
    body = req.json()
    uid, code = body.get('uid'), (body.get('code') or '').upper()
    with LOCK:
        owner = next((u for u, c in REFERRAL.items() if c == code), None)
        if not owner:
            return 404, {'ok': False, 'error': 'Código inválido'}
        if owner == uid:
            return 400, {'ok': False, 'error': 'Autoindicação não permitida'}
        reason = 'bônus de Premium não concedido'
        INVITES.setdefault(owner, []).append({'inviteeUid': uid, 'status': 'denied', 'createdAt': now_iso(), 'reason': reason})
    return 403, {'ok': False, 'error': 'Indicação recusada: ' + reason}


def record_daily_login(req):
    """POST {uid, deviceId, isEmulator, macHash} -> {ok, days}: the days this user logged in."""
    uid = req.json().get('uid')
    if not uid:
        return 400, {'error': 'uid obrigatório'}
    with LOCK:
        days = LOGINS.setdefault(uid, set())
        days.add(today())
        return {'ok': True, 'days': len(days)}


# functions.example: premium. Redemption and payment would grant Premium: both always refuse.

def claim_master_code(req):
    """POST {uid, code, ...} -> refused; an unknown, disabled, expired or used-up code says so."""
    code = (req.json().get('code') or '').upper()
    with LOCK:
        mc = MASTER_CODES.get(code)
        usable = mc and mc['enabled'] and mc['remainingCredits'] > 0 and (not mc['validUntil'] or mc['validUntil'] >= today())
    if not usable:
        return 404, {'ok': False, 'error': 'Código inválido ou expirado'}
    return 403, {'ok': False, 'error': 'Resgate indisponível: este servidor não concede Premium'}


def create_premium_checkout(req):
    """POST {uid, amount_cents, plan_months, ...} -> refused: there is no payment provider here."""
    return 403, {'error': 'pagamento indisponível'}


# functions.example: master codes admin (the admin's token)

@signed_in
def admin_list_master_codes(req):
    """POST {onlyEnabled} -> {items}, oldest first."""
    only = req.json().get('onlyEnabled')
    with LOCK:
        # fields without a value are left out: the app reads a JSON null as the text "null"
        return {'items': [{k: v for k, v in mc.items() if v is not None}
                          for mc in MASTER_CODES.values() if mc['enabled'] or not only]}


@signed_in
def admin_create_or_update_master_code(req):
    """POST {totalCredits, creditDurationDays, allowMultipleUsesPerUser, name, description, validUntil?, code?}
    -> {ok, code}: a new code (named, or made here) or new settings for an existing one."""
    body = req.json()
    credits, days = int(body.get('totalCredits') or 0), int(body.get('creditDurationDays') or 0)
    code = body.get('code') or secrets.token_hex(4).upper()
    if credits <= 0 or days <= 0 or not re.fullmatch('[A-Z0-9]{6,}', code):
        return 400, {'error': 'créditos, dias ou código inválidos'}
    with LOCK:
        mc = MASTER_CODES.setdefault(code, {'code': code, 'usedCredits': 0, 'enabled': True, 'totalUses': 0,
                                            'distinctUsers': 0, 'createdAt': now_iso()})
        mc.update(totalCredits=credits, creditDurationDays=days, remainingCredits=max(credits - mc['usedCredits'], 0),
                  allowMultipleUsesPerUser=bool(body.get('allowMultipleUsesPerUser')), name=body.get('name'),
                  description=body.get('description'), validUntil=body.get('validUntil'))
    return {'ok': True, 'code': code}


@signed_in
def admin_update_master_code(req):
    """POST {code, enabled} -> {ok}."""
    body = req.json()
    with LOCK:
        mc = MASTER_CODES.get(body.get('code'))
        if not mc:
            return 404, {'error': 'código não encontrado'}
        mc['enabled'] = bool(body.get('enabled'))
    return {'ok': True}


@signed_in
def admin_delete_master_code(req):
    """POST {code} -> {ok}."""
    with LOCK:
        if MASTER_CODES.pop(req.json().get('code'), None) is None:
            return 404, {'error': 'código não encontrado'}
    return {'ok': True}


# notifications: there is no push service here; a send is checked and kept in SENT

@signed_in
def send_admin_notification(req):
    """POST {tokens, title, body, data?} with the admin's token -> {successCount, failureCount}."""
    body = req.json()
    tokens = [t for t in body.get('tokens') or [] if isinstance(t, str) and t]
    if not tokens or not body.get('title') or not body.get('body'):
        return 400, {'error': 'tokens, title e body são obrigatórios'}
    with LOCK:
        SENT.extend({'to': t, 'title': body['title'], 'body': body['body']} for t in tokens)
    return {'successCount': len(tokens), 'failureCount': 0}


@signed_in
def send_notification_to_user(req):
    """POST {uid, title, body} with the admin's token -> {ok}."""
    body = req.json()
    if not body.get('uid') or not body.get('title') or not body.get('body'):
        return 400, {'error': 'uid, title e body são obrigatórios'}
    with LOCK:
        SENT.append({'to': body['uid'], 'title': body['title'], 'body': body['body']})
    return {'ok': True}


def notify_order_added(req):
    """POST {mediaType, contentId} -> {ok}: the requesters of that order would be told it was added."""
    body = req.json()
    if body.get('mediaType') not in ('movie', 'tv', 'series') or not isinstance(body.get('contentId'), int):
        return 400, {'error': 'mediaType e contentId são obrigatórios'}
    with LOCK:
        SENT.append({'to': f"order:{body['mediaType']}:{body['contentId']}", 'title': 'Pedido adicionado', 'body': ''})
    return {'ok': True}


# functions.example: users admin (the admin's token)

@signed_in
def admin_delete_user(req):
    """POST {uid} -> {ok}; 404 when that account was already deleted."""
    uid = req.json().get('uid')
    with LOCK:
        if not uid or uid in DELETED:
            return 404, {'error': 'usuário não encontrado'}
        DELETED.add(uid)
        firestore_write(f'users/{uid}', 'delete')
    return {'ok': True, 'uid': uid}


@signed_in
def set_user_disabled(req):
    """POST {uid, disabled} -> {ok, uid, disabled}."""
    body = req.json()
    if not body.get('uid'):
        return 400, {'error': 'uid obrigatório'}
    with LOCK:
        DISABLED[body['uid']] = bool(body.get('disabled'))
        firestore_write(f"users/{body['uid']}", 'update', {'data.disabled': DISABLED[body['uid']]})
    return {'ok': True, 'uid': body['uid'], 'disabled': DISABLED[body['uid']]}


def register_device(req):
    """POST {uid, deviceId, isEmulator, macHash} -> {ok, devices}: how many devices this user has."""
    body = req.json()
    if not body.get('uid') or not body.get('deviceId'):
        return 400, {'error': 'uid e deviceId são obrigatórios'}
    with LOCK:
        devices = DEVICES.setdefault(body['uid'], {})
        devices[body['deviceId']] = {'isEmulator': bool(body.get('isEmulator')), 'macHash': body.get('macHash')}
        return {'ok': True, 'devices': len(devices)}


# functions.example: watch minutes and the sessions monitor

def record_watch(req):
    """POST {uid, minutes} -> {ok, minutesToday}."""
    body = req.json()
    minutes = float(body.get('minutes') or 0)
    if not body.get('uid') or minutes <= 0:
        return 400, {'error': 'uid e minutes são obrigatórios'}
    with LOCK:
        key = (body['uid'], today())
        WATCH[key] = WATCH.get(key, 0.0) + minutes
        return {'ok': True, 'minutesToday': WATCH[key]}


def get_watch_summary(req):
    """POST {uid} -> {minutesToday}."""
    uid = req.json().get('uid')
    if not uid:
        return 400, {'error': 'uid obrigatório'}
    with LOCK:
        return {'minutesToday': WATCH.get((uid, today()), 0.0)}


def note_session(req, handler, sent):
    """Called for each media request that carries a channel token (?token=): one session per token and path."""
    token = req.query.get('token')
    if not token:
        return
    now = int(time.time() * 1000)
    with LOCK:
        s = SESSIONS.setdefault((token, req.host + req.path), {
            'channel': os.path.splitext(os.path.basename(req.path))[0] or req.host, 'user': '-', 'token': token,
            'ip': handler.client_address[0], 'country': None, 'firstSeenAt': now, 'bytes': 0})
        s.update(bytes=s['bytes'] + sent, userAgent=req.headers.get('User-Agent'), lastSeenAt=now)


@signed_in
def admin_list_sessions(req):
    """POST {} with the admin's token -> {sessions}: the viewer sessions the media hosts have seen."""
    out = []
    with LOCK:
        for s in SESSIONS.values():
            secs = max((s['lastSeenAt'] - s['firstSeenAt']) // 1000, 0)
            out.append(dict(s, durationSec=secs, bitrate=s['bytes'] * 8 / secs if secs else 0.0))
    return {'sessions': out}


def catalogue_items():
    """The items of the data folders' catalog.json, the catalogue searchContents searches."""
    items = []
    for root in DATA:
        path = os.path.join(root, 'catalog.json')
        if os.path.isfile(path):
            with open(path, encoding='utf-8') as f:
                items += json.load(f)
    return items


@signed_in
def build_search_index(req):
    """POST {} with the admin's token -> {ok, count}: searchContents reads the catalogue at each search,
    so the index is that catalogue; count is how many items it holds."""
    return {'ok': True, 'count': len(catalogue_items())}


@signed_in
def sync_contents(req):
    """POST {scope, baseDomain} with the admin's token -> {scope, beforeCount, afterCount, updatedLinks}: the
    catalogue items of that scope ("all", "movie" or "tv", which takes "series" too, as the app lists both) and how many of their links a base domain would
    move. The catalogue is the run's data, which the stand-in leaves as it is."""
    body = req.json()
    scope = body.get('scope') or 'all'
    items = [i for i in catalogue_items() if scope == 'all' or i.get('type') == scope
             or scope == 'tv' and i.get('type') == 'series']
    base = (body.get('baseDomain') or '').rstrip('/')
    links = [i.get('viewingLink') or '' for i in items]
    return {'scope': scope, 'beforeCount': len(items), 'afterCount': len(items),
            'updatedLinks': sum(bool(base) and bool(link) and not link.startswith(base) for link in links)}


# us-central1-<project>.cloudfunctions.net: the Xtream catalogue

def xtream_list(body, action):
    host = body['host'].strip().rstrip('/')
    url = (host if '://' in host else 'http://' + host) + '/player_api.php?' + urlencode(
        {'username': body['username'], 'password': body['password'], 'action': action})
    with urllib.request.urlopen(url, timeout=120) as r:
        return json.load(r)


@signed_in
def sync_xtream_catalog(req):
    """POST {host, username, password} with the admin's token -> {total, url}: the Xtream server's films
    and series as the app's catalogue items (VodRepository reads them from the catalogue URL set on the
    same screen), stored at url; 502 when the Xtream server does not answer."""
    body = req.json()
    try:
        films, series = xtream_list(body, 'get_vod_streams'), xtream_list(body, 'get_series')
    except (OSError, ValueError) as e:
        return 502, {'error': f'servidor Xtream: {e}'}
    def item(kind, xid, o, poster, overview=''):
        tmdb = str(o.get('tmdb') or o.get('tmdb_id') or '')
        return {'id': f'xtream-{kind}-{xid}', 'tmdbId': int(tmdb) if tmdb.isdigit() else 0, 'title': o.get('name') or '',
                'overview': overview or '', 'posterPath': poster or '', 'backdropPath': '', 'type': kind,
                'viewingLink': f'xtream://{kind}/{xid}', 'views': 0, 'addedAt': str(o.get('added') or o.get('last_modified') or ''),
                'isPremium': False, 'isKids': False}
    items = [item('movie', o['stream_id'], o, o.get('stream_icon')) for o in films] + \
            [item('series', o['series_id'], o, o.get('cover'), o.get('plot')) for o in series]
    name = hashlib.sha1(f"{body['host']}|{body['username']}".encode()).hexdigest()[:12]
    url = store(f'xtream/{name}.json', json.dumps(items).encode())
    return {'total': len(items), 'url': url}


ROUTES = {
    ('cloud-functions.example', '/getTokens'): get_tokens,
    ('feed-functions.example', '/uploadFeedImage'): upload_feed_image,
    ('feed-functions.example', '/deleteFeedImage'): delete_feed_image,
    ('cdn.example', '/file/media/content/feed/*'): stored_file,
    ('cdn.example', '/file/media/content/profile_pics/*'): stored_file,
    ('cdn.example', '/file/media/content/xtream/*'): stored_file,
    ('us-central1-*.cloudfunctions.net', '/syncXtreamCatalog'): sync_xtream_catalog,
    ('us-central1-*.cloudfunctions.net', '/buildSearchIndex'): build_search_index,
    ('functions.example', '/syncContents'): sync_contents,
    ('functions.example', '/uploadProfilePhoto'): upload_profile_photo,
    ('functions.example', '/removeProfilePhoto'): remove_profile_photo,
    ('functions.example', '/backfillProfilePhotoUrls'): backfill_profile_photo_urls,
    ('us-central1-*.cloudfunctions.net', '/backfillProfilePhotos'): backfill_profile_photos,
    ('us-central1-*.cloudfunctions.net', '/createIptvLineFromApp'): create_iptv_line,
    ('functions.example', '/generateReferralCode'): generate_referral_code,
    ('functions.example', '/getReferralStatus'): get_referral_status,
    ('functions.example', '/claimReferralCode'): claim_referral_code,
    ('functions.example', '/recordDailyLogin'): record_daily_login,
    ('functions.example', '/claimMasterCode'): claim_master_code,
    ('functions.example', '/createPremiumCheckout'): create_premium_checkout,
    ('functions.example', '/adminListMasterCodes'): admin_list_master_codes,
    ('functions.example', '/adminCreateOrUpdateMasterCode'): admin_create_or_update_master_code,
    ('functions.example', '/adminUpdateMasterCode'): admin_update_master_code,
    ('functions.example', '/adminDeleteMasterCode'): admin_delete_master_code,
    ('functions.example', '/sendAdminNotification'): send_admin_notification,
    ('notifications.example', '/sendNotificationToUser'): send_notification_to_user,
    ('functions.example', '/notifyOrderAdded'): notify_order_added,
    ('functions.example', '/adminDeleteUser'): admin_delete_user,
    ('functions.example', '/setUserDisabled'): set_user_disabled,
    ('functions.example', '/registerDevice'): register_device,
    ('functions.example', '/recordWatch'): record_watch,
    ('functions.example', '/getWatchSummary'): get_watch_summary,
    ('functions.example', '/adminListSessions'): admin_list_sessions,
    ('cloud-functions.example', '/getSignedDownloadUrl'): get_signed_download_url,
    ('*.example', '/serie/proxy.php'): proxy,
    ('pairing.example', '/createPairing'): create_pairing,
    ('pairing.example', '/checkPairing'): check_pairing,
    ('pairing.example', '/confirmPairing'): confirm_pairing,
    ('pairing.example', '/listPairings'): list_pairings,
    ('pairing.example', '/revokePairing'): revoke_pairing,
    ('pairing.example', '/updatePairingName'): update_pairing_name,
    ('firestore.googleapis.com', '/writes'): firestore_writes,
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
        if self.command == 'GET' and 'token' in req.query and status < 400:
            note_session(req, self, len(body))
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
