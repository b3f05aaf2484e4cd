#!/usr/bin/env python3
"""Stand-in for the app's backend (the PHP endpoints under the placeholder hosts) and for the
Google Distance Matrix call. Standard library only. Keeps what the app sends in memory, starting
from seed.json, and answers from it. Serves http and https (self-signed, generated on start) on
127.0.0.1; the host is ignored, the endpoint is the last path segment."""
import argparse, base64, datetime, email.parser, json, math, os, re, ssl, struct, subprocess, sys
import threading, time, urllib.parse, uuid, wave, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
FILE_BASE = 'http://www.api-host.example/files/'
LOCK = threading.RLock()
STORE = {}
OPT = None


class Fail(Exception):
    pass


# ---------- store helpers ----------

def now(fmt='%Y-%m-%d %H:%M:%S'):
    return datetime.datetime.now().strftime(fmt)


def nid(rows, key='id'):
    return max([int(r[key]) for r in rows] or [0]) + 1


def ival(v, default=0):
    try:
        return int(float(v))
    except (TypeError, ValueError):
        return default


def fval(v):
    try:
        return float(v)
    except (TypeError, ValueError):
        return None


def text(v):
    return '' if v is None or v == 'null' else str(v)


def ids(v):
    return {x.strip() for x in text(v).split(',') if x.strip() not in ('', '0', '-1')}


def one(rows, key, val):
    for r in rows:
        if str(r.get(key)) == str(val):
            return r
    return None


def need(rows, key, val, what):
    r = one(rows, key, val)
    if r is None:
        raise Fail('unknown ' + what)
    return r


def setting(name, default=0):
    r = one(STORE['app_settings'], 'name', name)
    return ival(r['value']) if r else default


def save():
    if OPT.save:
        with open(OPT.save, 'w') as f:
            json.dump(STORE, f, indent=1)


def cities():
    for p in STORE['provinces']:
        for d in p['districItems']:
            for c in d['cityItems']:
                yield p, d, c


def haversine(lat1, lng1, lat2, lng2):
    r1, r2 = math.radians(lat1), math.radians(lat2)
    a = math.sin((r2 - r1) / 2) ** 2 + math.cos(r1) * math.cos(r2) * math.sin(math.radians(lng2 - lng1) / 2) ** 2
    return 6371.0 * 2 * math.asin(math.sqrt(min(1.0, a)))


# ---------- files ----------

def png(name):
    h = zlib.crc32(name.split('-')[0].encode())
    bg = (h & 0xff, (h >> 8) & 0xff, (h >> 16) & 0xff)
    fg = tuple(255 - c for c in bg)
    n = 64
    rows = b''
    for y in range(n):
        row = b'\0'
        for x in range(n):
            row += bytes(fg if (x - 32) ** 2 + (y - 32) ** 2 < 18 ** 2 else bg)
        rows += row

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', n, n, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


def pdf(name):
    title = re.sub(r'[^A-Za-z0-9 .-]', ' ', name)
    objs = ['<< /Type /Catalog /Pages 2 0 R >>', '<< /Type /Pages /Kids [3 0 R 5 0 R] /Count 2 >>']
    for i, line in enumerate(['Placeholder document: ' + title, 'Page 2 of ' + title]):
        stream = 'BT /F1 18 Tf 60 740 Td (%s) Tj ET' % line
        objs.append('<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents %d 0 R '
                    '/Resources << /Font << /F1 << /Type /Font /Subtype /Type1 /BaseFont /Helvetica >> >> >> >>' % (4 + 2 * i))
        objs.append('<< /Length %d >>\nstream\n%s\nendstream' % (len(stream), stream))
    out, offs = '%PDF-1.4\n', []
    for i, o in enumerate(objs):
        offs.append(len(out))
        out += '%d 0 obj\n%s\nendobj\n' % (i + 1, o)
    xref = len(out)
    out += 'xref\n0 %d\n0000000000 65535 f \n' % (len(objs) + 1) + ''.join('%010d 00000 n \n' % o for o in offs)
    out += 'trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n' % (len(objs) + 1, xref)
    return out.encode('latin-1')


def wav(name):
    path = os.path.join(OPT.run, 'tone.wav')
    if not os.path.exists(path):
        w = wave.open(path, 'wb')
        w.setnchannels(1), w.setsampwidth(1), w.setframerate(8000)
        w.writeframes(bytes(int(128 + 100 * math.sin(2 * math.pi * 440 * i / 8000)) for i in range(16000)))
        w.close()
    with open(path, 'rb') as f:
        return f.read()


TYPES = {'png': ('image/png', png), 'pdf': ('application/pdf', pdf), 'wav': ('audio/wav', wav),
         'jpg': ('image/jpeg', None), 'mp3': ('audio/mpeg', None)}


def serve_file(name):
    name = os.path.basename(name)
    ext = name.rsplit('.', 1)[-1].lower()
    path = os.path.join(OPT.run, 'files', name)
    if os.path.exists(path):
        with open(path, 'rb') as f:
            return TYPES.get(ext, ('application/octet-stream',))[0], f.read()
    if ext in TYPES and TYPES[ext][1]:
        return TYPES[ext][0], TYPES[ext][1](name[:-len(ext) - 1])
    return None, None


def store_upload(value, stem):
    """Upload field: bytes (multipart) or base64 text → saved file URL; an http URL is kept; '' clears."""
    if isinstance(value, str):
        if value == '' or value.startswith('http'):
            return value
        value = value.strip().replace(' ', '+').replace('-', '+').replace('_', '/')
        try:
            value = base64.b64decode(value + '=' * (-len(value) % 4))
        except ValueError:
            raise Fail('bad base64 in ' + stem)
    ext = 'jpg' if value[:2] == b'\xff\xd8' else 'png'
    name = '%s-%s.%s' % (stem, uuid.uuid4().hex[:8], ext)
    with open(os.path.join(OPT.run, 'files', name), 'wb') as f:
        f.write(value)
    return FILE_BASE + name


# ---------- output shapes ----------

USER_KEYS = ['user_id', 'name', 'username', 'email', 'android_id', 'facebook_id', 'twitter_id', 'google_plus_id',
             'login_type', 'photo_url', 'register_gps_location', 'user_gps_location', 'remarks', 'sex', 'dob',
             'home_town', 'telephone', 'user_type', 'nearby_radius', 'max_nearby_radius', 'max_intrested_category',
             'live_gps']
USER_INTS = {'user_id', 'login_type', 'nearby_radius', 'max_nearby_radius', 'max_intrested_category'}
PLACE_TEXT = ['unique_id', 'place_name', 'subcat_id', 'short_description', 'long_description', 'address', 'lat', 'lng',
              'telephone', 'fax', 'email', 'website', 'expiry_dt', 'create_at', 'status', 'is_promo', 'most_populars',
              'place_icon', 'place_gps_icon', 'qrcode_url', 'keywords', 'tags', 'remarks', 'contact_person_name',
              'contact_person_number', 'referred_person', 'mapStatus', 'geo_fenching_distance', 'geo_enter_msg',
              'geo_exit_msg', 'duplicate_create_date']


def user_out(u):
    return {k: u.get(k, 0 if k in USER_INTS else '') for k in USER_KEYS}


def place_out(p):
    o = {k: text(p.get(k)) for k in PLACE_TEXT}
    o.update(place_id=p['place_id'], user_id=p.get('user_id', 0), pacakge_id=ival(p.get('pacakge_id')),
             imageList=[i for i in p.get('imageList', []) if i], most_populars=text(p.get('most_populars')) or '0',
             status=text(p.get('status')) or '1', is_promo=text(p.get('is_promo')) or '0')
    sc = one(STORE['sub_categories'], 'subcat_id', p.get('subcat_id'))
    o['cat_name'] = sc['cat_name'] if sc else ''
    o['main_cat_id'] = sc['main_cat_id'] if sc else ''
    o['city_name'] = o['district_name'] = o['province_name'] = ''
    for pr, d, c in cities():
        if str(pr['province_id']) == str(p.get('province_id')):
            o['province_name'] = pr['province_name']
        if str(d['district_id']) == str(p.get('district_id')):
            o['district_name'] = d['district_name']
        if str(c['city_id']) == str(p.get('city_id')):
            o['city_name'] = c['city_name']
    rates = [fval(r['rating']) or 0 for r in STORE['reviews'] if r['place_id'] == p['place_id']]
    o['rating'] = '%.1f' % (sum(rates) / max(1, len(rates)))
    return o


def subcat_out(s):
    o = {'create_at': '', 'update_at': '', 'cat_icon': FILE_BASE + 'sub-%d.png' % s['subcat_id']}
    o.update(s)
    return o


def maincat_out(c):
    o = {'create_at': '', 'update_at': ''}
    o.update(c)
    return o


def is_live(p):
    exp = text(p.get('expiry_dt'))[:10]
    return text(p.get('status')) in ('', '1') and not (re.match(r'\d{4}-\d\d-\d\d$', exp) and exp < now('%Y-%m-%d'))


# ---------- endpoints (name = last path segment without .php) ----------

ROUTES = {}


def api(fn):
    ROUTES[fn.__name__] = fn
    return fn


@api
def app_setting(f):
    return STORE['app_images']


@api
def cms_pages(f):
    page = STORE['cms_pages'].get(f.get('pages', ''))
    if page is None:
        raise Fail('unknown page')
    return page


@api
def alert_msg(f):
    return STORE['alert_msgs']


@api
def province_list(f):
    return STORE['provinces']


@api
def package_list(f):
    return STORE['packages']


@api
def radio_list(f):
    return STORE['radios']


@api
def main_cat_list(f):
    return [maincat_out(c) for c in STORE['main_categories']]


@api
def sub_cat_list(f):
    mid = text(f.get('main_cat_id'))
    return [subcat_out(s) for s in STORE['sub_categories'] if mid in ids(s['main_cat_id'])]


@api
def all_sub_cat_list(f):
    return [subcat_out(s) for s in STORE['sub_categories']]


@api
def form_field_list(f):
    return STORE['form_fields']


@api
def setting_list(f):
    return STORE['app_settings']


@api
def feature_ads_list(f):
    return STORE['feature_ads']


@api
def city_list(f):
    kw, dist = f.get('keywords', '').strip().lower(), ids(f.get('disrict_id'))
    return [dict(c) for p, d, c in cities() if (not dist or str(d['district_id']) in dist)
            and (kw in c['city_name'].lower() or kw == str(c['city_id']))]


# accounts

@api
def login_user(f):
    u = next((u for u in STORE['users'] if u.get('email', '').lower() == text(f.get('email')).strip().lower()
              and text(f.get('email')).strip()), None)
    if u is None or ('password' in f and f['password'] != u.get('password', '')):
        raise Fail('Wrong username or password')
    return user_out(u)


@api
def user_register(f):
    email = text(f.get('email')).strip()
    lt = ival(f.get('login_type'), 4)
    social = {0: 'facebook_id', 1: 'twitter_id', 2: 'google_plus_id'}.get(lt)
    u = None
    if email:
        u = next((x for x in STORE['users'] if x.get('email', '').lower() == email.lower()), None)
    if u is None and social and text(f.get(social)):
        u = one(STORE['users'], social, f[social])
    if u is None and lt == 3 and text(f.get('android_id')):
        u = next((x for x in STORE['users'] if x.get('login_type') == 3 and x.get('android_id') == f['android_id']), None)
    if u is None:
        u = {'user_id': nid(STORE['users'], 'user_id'), 'user_type': 'Active', 'nearby_radius': setting('Nearby Radius KM', 10),
             'max_nearby_radius': setting('Max Nearby Radius KM', 50),
             'max_intrested_category': setting('Max Interested Category', 5), 'create_at': now()}
        STORE['users'].append(u)
    for k in ['name', 'username', 'email', 'password', 'android_id', 'facebook_id', 'twitter_id', 'google_plus_id',
              'photo_url', 'register_gps_location', 'user_gps_location', 'remarks', 'sex', 'dob', 'home_town',
              'live_gps']:
        if text(f.get(k)):
            u[k] = f[k]
    if text(f.get('telephone_no')):
        u['telephone'] = f['telephone_no']
    u['login_type'] = lt
    save()
    return user_out(u)


def user_by(f):
    return need(STORE['users'], 'user_id', ival(f.get('user_id')), 'user')


@api
def device_token(f):
    user_by(f)
    STORE['device_tokens'][str(ival(f.get('user_id')))] = text(f.get('device_token'))
    save()
    return {'user_id': ival(f.get('user_id'))}


@api
def user_profile_update(f):
    u = user_by(f)
    for k in ['name', 'email', 'home_town', 'sex', 'dob']:
        if text(f.get(k)):
            u[k] = f[k]
    if text(f.get('telephone_no')):
        u['telephone'] = f['telephone_no']
    if f.get('photo'):
        u['photo_url'] = store_upload(f['photo'], 'user-%d' % u['user_id'])
    save()
    return user_out(u)


@api
def nearby_radius(f):
    u = user_by(f)
    km = ival(f.get('nearby_radius'), -1)
    if km <= 0:
        raise Fail('bad radius')
    u['nearby_radius'] = min(km, ival(u.get('max_nearby_radius')) or km)
    save()
    return user_out(u)


# places

PLACE_PARAMS = {'subcat_id': 'subcat_id', 'place_name': 'place_name', 'short_description': 'short_description',
                'long_description': 'long_description', 'address': 'address', 'town': 'city_id',
                'district': 'district_id', 'province': 'province_id', 'lat': 'lat', 'lng': 'lng',
                'telephone': 'telephone', 'fax': 'fax', 'email': 'email', 'website': 'website',
                'expiry_dt': 'expiry_dt', 'is_promo': 'is_promo', 'geo_fenching_distance': 'geo_fenching_distance',
                'keywords': 'keywords', 'tags': 'tags', 'remarks': 'remarks',
                'contact_person_name': 'contact_person_name', 'contact_person_number': 'contact_person_number',
                'referred_person': 'referred_person', 'map_status': 'mapStatus', 'package_id': 'pacakge_id'}


def fill_place(p, f):
    for k, key in PLACE_PARAMS.items():
        if k in f:
            p[key] = loc_id(key, f[k]) if key.endswith('_id') and key != 'subcat_id' else text(f[k])
    if not one(STORE['sub_categories'], 'subcat_id', ival(p.get('subcat_id'))):
        raise Fail('unknown sub category')
    if not text(p.get('place_name')).strip():
        raise Fail('place name required')


def loc_id(key, v):
    """Province, district and city arrive as ids; a name (as the edit screens may hold) is looked up."""
    if ival(v, None) is not None:
        return ival(v)
    for row in [r for t in cities() for r in t]:
        if key in row and row.get(key.replace('_id', '_name'), '').lower() == text(v).strip().lower():
            return row[key]
    return 0


def place_by(f):
    if text(f.get('unique_id')) and not ival(f.get('place_id')):
        return need(STORE['places'], 'unique_id', f['unique_id'], 'place')
    return need(STORE['places'], 'place_id', ival(f.get('place_id')), 'place')


@api
def place_add(f):
    user_by(f)
    p = {'place_id': nid(STORE['places'], 'place_id'), 'unique_id': uuid.uuid4().hex[:12], 'user_id': ival(f['user_id']),
         'status': '1', 'most_populars': '0', 'create_at': now(), 'duplicate_create_date': now(), 'imageList': []}
    fill_place(p, f)
    if not text(p.get('expiry_dt')):
        p['expiry_dt'] = p['create_at']  # no expiry yet: the app lists it as pending
    STORE['places'].append(p)
    save()
    return {'place_id': p['place_id'], 'unique_id': p['unique_id']}


@api
def place_edit(f):
    p = place_by(f)
    q = dict(p)
    fill_place(q, f)
    p.update(q)
    save()
    return {'place_id': p['place_id'], 'unique_id': p['unique_id']}


@api
def place_image_upload(f):
    p = place_by(f)
    if text(f.get('unique_id')) and f['unique_id'] != p['unique_id']:
        raise Fail('unique_id does not match place')
    stem = 'place-%d-' % p['place_id']
    for k, key in (('place_icon', 'place_icon'), ('place_gps_icon', 'place_gps_icon'), ('qrcode', 'qrcode_url')):
        if k in f:
            p[key] = store_upload(f[k], stem + k.replace('_', ''))
    imgs = (list(p.get('imageList', [])) + [''] * 5)[:5]
    for i in range(5):
        if 'image%d' % (i + 1) in f:
            imgs[i] = store_upload(f['image%d' % (i + 1)], stem + 'image%d' % (i + 1))
    p['imageList'] = imgs
    save()
    return place_out(p)


@api
def place_delete(f):
    p = place_by(f)
    STORE['places'].remove(p)
    STORE['favorites'] = [x for x in STORE['favorites'] if x['place_id'] != p['place_id']]
    save()
    return {'place_id': p['place_id']}


@api
def places_status_edit(f):
    p = place_by(f)
    p['status'] = text(f.get('status'))
    save()
    return place_out(p)


@api
def place_geo_edit(f):
    p = place_by(f)
    p['geo_enter_msg'], p['geo_exit_msg'] = text(f.get('geo_enter_msg')), text(f.get('geo_exit_msg'))
    save()
    return place_out(p)


@api
def place_detail(f):
    return place_out(place_by(f))


@api
def place_list(f):
    sid = str(ival(f.get('subcat_id')))
    return [place_out(p) for p in STORE['places'] if is_live(p) and str(p.get('subcat_id')) == sid]


@api
def place_user_list(f):
    uid = ival(f.get('user_id'))
    return [place_out(p) for p in STORE['places'] if p.get('user_id') == uid]


@api
def ads_list(f):
    return [place_out(p) for p in STORE['places'] if is_live(p) and p.get('is_promo') == '1']


@api
def place_images(f):
    p = place_by(f)
    return [{'id': i + 1, 'place_id': p['place_id'], 'image_path': u} for i, u in enumerate(p.get('imageList', [])) if u]


@api
def place_review(f):
    p, u = place_by(f), user_by(f)
    if not text(f.get('review')).strip() and not fval(f.get('rating')):
        raise Fail('empty review')
    r = {'id': nid(STORE['reviews']), 'place_id': p['place_id'], 'user_id': u['user_id'], 'review': text(f.get('review')),
         'rating': text(f.get('rating')), 'create_at': now()}
    STORE['reviews'].append(r)
    save()
    return review_out(r)


def review_out(r):
    u = one(STORE['users'], 'user_id', r['user_id']) or {}
    return dict(r, name=u.get('name', ''), photo_url=u.get('photo_url', ''))


@api
def place_review_list(f):
    p = place_by(f)
    return [review_out(r) for r in sorted(STORE['reviews'], key=lambda r: -r['id']) if r['place_id'] == p['place_id']]


@api
def user_favorite_add(f):
    p, u = place_by(f), user_by(f)
    STORE['favorites'] = [x for x in STORE['favorites'] if (x['user_id'], x['place_id']) != (u['user_id'], p['place_id'])]
    on = text(f.get('favorite', '1')) != '0'
    if on:
        STORE['favorites'].append({'user_id': u['user_id'], 'place_id': p['place_id']})
    save()
    return {'place_id': p['place_id'], 'favorite': '1' if on else '0'}


@api
def user_favorite_place(f):
    uid = ival(f.get('user_id'))
    fav = [x['place_id'] for x in STORE['favorites'] if x['user_id'] == uid]
    return [place_out(p) for p in STORE['places'] if p['place_id'] in fav]


@api
def user_click_add(f):
    p = place_by(f)
    STORE['clicks'].append({'user_id': ival(f.get('user_id')), 'place_id': p['place_id'], 'date': now()})
    p['most_populars'] = str(ival(p.get('most_populars')) + 1)
    save()
    return {'place_id': p['place_id'], 'clicks': len([c for c in STORE['clicks'] if c['place_id'] == p['place_id']])}


@api
def user_click_time(f):
    pid, uid = ival(f.get('place_id')), ival(f.get('user_id'))
    mine = {pid} if pid else {p['place_id'] for p in STORE['places'] if p.get('user_id') == uid}
    dates = [c['date'][:10] for c in STORE['clicks'] if c['place_id'] in mine]
    today = datetime.date.today()
    since = (today - datetime.timedelta(days=setting('User Click Count Days', 7))).isoformat()
    last = (today.replace(day=1) - datetime.timedelta(days=1)).isoformat()[:7]
    return {'status': True, 'last_days_click_count': str(len([d for d in dates if d > since])),
            'click_last_month': str(len([d for d in dates if d[:7] == last])),
            'click_currunt_month': str(len([d for d in dates if d[:7] == today.isoformat()[:7]]))}


@api
def search_place(f):
    g = lambda k: text(f.get(k) if text(f.get(k)) else f.get('all_' + k)).strip()
    words = g('keywords').lower().split()
    mains, subs, city, dist = ids(g('main_category')), ids(g('sub_category')), ids(g('city_id')), ids(g('district_id'))
    lat, lng = fval(g('lat')), fval(g('lng'))
    near = bool(lat and lng)
    u = one(STORE['users'], 'user_id', ival(f.get('user_id'))) or {}
    radius = ival(u.get('nearby_radius')) or setting('Nearby Radius KM', 10)
    found = []
    for p in STORE['places']:
        if not is_live(p):
            continue
        o = place_out(p)
        if (mains and not mains & ids(o['main_cat_id']) or subs and str(p.get('subcat_id')) not in subs
                or city and str(p.get('city_id')) not in city or dist and str(p.get('district_id')) not in dist
                or g('is_promo') == '1' and o['is_promo'] != '1'):
            continue
        hay = ' '.join(o[k] for k in ('place_name', 'keywords', 'tags', 'short_description', 'long_description',
                                      'address', 'city_name', 'district_name', 'cat_name')).lower()
        if any(w not in hay for w in words):
            continue
        d = 0.0
        if near:
            plat, plng = fval(p.get('lat')), fval(p.get('lng'))
            if plat is None or plng is None:
                continue
            d = haversine(lat, lng, plat, plng)
            if d > radius:
                continue
            o['distance'] = '%.2f' % d
        found.append((d, -p['place_id'], o))
    found.sort(key=lambda t: t[:2])
    if not found:
        raise Fail('No Result')
    return [o for _, _, o in found]


# content

@api
def faithlibrary_cat_list(f):
    return STORE['library_categories']


@api
def papers_cat_list(f):
    return STORE['paper_categories']


@api
def movie_cat_list(f):
    return STORE['movie_categories']


def items(table, cat):
    return [{'id': i['id'], 'name': i['name'], 'link': i['link']} for i in STORE[table] if str(i['cat_id']) == str(ival(cat))]


@api
def faith_library_list(f):
    return items('library_items', f.get('faithlibrary_cat_id'))


@api
def papers_list(f):
    return items('paper_items', f.get('paperslibrary_cat_id'))


@api
def movie_list(f):
    return items('movie_items', f.get('faith_movies_cat_id'))


@api
def search_library(f):
    cats, its, key = {'library': ('library_categories', 'library_items', 'faith_library'),
                      'papers': ('paper_categories', 'paper_items', 'papers_library'),
                      'movies': ('movie_categories', 'movie_items', 'faith_movies')}.get(text(f.get('table')), (None,) * 3)
    if cats is None:
        raise Fail('unknown table')
    folder, q = text(f.get('folder')).lower(), text(f.get('search')).lower()
    ok = {c['id'] for c in STORE[cats] if not folder or c[key].lower() == folder}
    return [{'id': i['id'], 'name': i['name'], 'link': i['link']} for i in STORE[its]
            if i['cat_id'] in ok and q in i['name'].lower()]


@api
def news(f):
    kind = text(f.get('news'))
    return sorted([n for n in STORE['news'] if n['news_type'] == kind], key=lambda n: n['date'], reverse=True)


@api
def push_msg_list(f):
    uid = ival(f.get('user_id'))
    return sorted([m for m in STORE['messages'] if m.get('user_id', 0) in (0, uid)], key=lambda m: m['date'], reverse=True)


@api
def noti_category_list(f):
    uid = str(ival(f.get('user_id')))
    if not STORE['noti_categories'].get(uid):
        raise Fail('none selected')
    return {'user_id': int(uid), 'category_id': STORE['noti_categories'][uid]}


@api
def noti_category_add(f):
    user_by(f)
    STORE['noti_categories'][str(ival(f.get('user_id')))] = ','.join(sorted(ids(f.get('category_id')), key=int))
    save()
    return noti_category_list(f)


@api
def contact_vendor_add(f):
    p, u = need(STORE['places'], 'place_id', ival(f.get('post_id')), 'place'), user_by(f)
    r = {'id': nid(STORE['contact_requests']), 'user_id': str(u['user_id']), 'post_id': str(p['place_id']),
         'name': text(f.get('name')) or u.get('name', ''), 'tel': text(f.get('tel')) or u.get('telephone', ''),
         'message': text(f.get('message')), 'image_path': u.get('photo_url', ''), 'remarks_2': '',
         'gps': text(f.get('gps')) or u.get('live_gps', ''), 'update_date': now()}
    STORE['contact_requests'].append(r)
    save()
    return r


@api
def contact_vendor_list(f):
    uid = ival(f.get('user_id'))
    mine = {str(p['place_id']) for p in STORE['places'] if p.get('user_id') == uid}
    return sorted([r for r in STORE['contact_requests'] if r['post_id'] in mine], key=lambda r: -r['id'])


@api
def contact_vendor_edit(f):
    r = need(STORE['contact_requests'], 'id', ival(f.get('id')), 'request')
    r['remarks_2'], r['update_date'] = text(f.get('remarks_2')), now()
    save()
    return r


@api
def feedback(f):
    if not text(f.get('message')).strip():
        raise Fail('message required')
    r = {'feedback_id': nid(STORE['feedback'], 'feedback_id'), 'user_id': ival(f.get('user_id')), 'name': text(f.get('name')),
         'email': text(f.get('email')), 'message': text(f.get('message')), 'rating': text(f.get('rating')), 'date': now()}
    STORE['feedback'].append(r)
    save()
    return {'feedback_id': r['feedback_id']}


@api
def distance_matrix(f):
    def pts(v):
        return [tuple(map(float, s.split(','))) for s in text(v).split('|') if s.strip()]
    try:
        origins, dests = pts(f.get('origins')), pts(f.get('destinations'))
    except ValueError:
        return {'status': 'INVALID_REQUEST', 'rows': []}
    rows = []
    for o in origins:
        els = []
        for d in dests:
            km = haversine(o[0], o[1], d[0], d[1])
            secs = int(km / 40.0 * 3600)
            els.append({'status': 'OK', 'distance': {'text': '%.1f km' % km, 'value': int(km * 1000)},
                        'duration': {'text': '%d mins' % max(1, round(secs / 60.0)), 'value': secs}})
        rows.append({'elements': els})
    return {'status': 'OK', 'origin_addresses': ['%s,%s' % o for o in origins],
            'destination_addresses': ['%s,%s' % d for d in dests], 'rows': rows}


RAW = {'user_click_time', 'json'}
ROUTES['json'] = ROUTES.pop('distance_matrix')
ROUTES['search_adv_place'] = search_place


# ---------- HTTP ----------

class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def log_message(self, fmt, *args):
        if not OPT.quiet:
            sys.stderr.write('%s %s\n' % (getattr(self, 'headers', None) and self.headers.get('Host'), fmt % args))

    def body(self):
        if 'chunked' in self.headers.get('Transfer-Encoding', '').lower():
            data = b''
            while True:
                n = int(self.rfile.readline().split(b';')[0].strip() or b'0', 16)
                if n == 0:
                    while self.rfile.readline().strip():
                        pass
                    return data
                data += self.rfile.read(n)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get('Content-Length') or 0))

    def form(self):
        url = urllib.parse.urlsplit(self.path)
        f = dict(urllib.parse.parse_qsl(url.query, keep_blank_values=True))
        raw = self.body() if self.command == 'POST' else b''
        ctype = self.headers.get('Content-Type', '')
        if ctype.startswith('multipart/'):
            msg = email.parser.BytesParser().parsebytes(b'Content-Type: ' + ctype.encode() + b'\r\n\r\n' + raw)
            for part in msg.get_payload() if msg.is_multipart() else []:
                name = part.get_param('name', header='content-disposition')
                data = part.get_payload(decode=True) or b''
                f[name] = data if part.get_filename() else data.decode('utf-8', 'replace')
        elif raw:
            f.update(urllib.parse.parse_qsl(raw.decode('utf-8', 'replace'), keep_blank_values=True))
        return url.path, f

    def send(self, code, ctype, data):
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(data)

    def handle_any(self):
        path, f = self.form()
        if path.startswith('/files/'):
            ctype, data = serve_file(path[7:])
            return self.send(200, ctype, data) if data else self.send(404, 'text/plain', b'not found')
        name = path.rstrip('/').rsplit('/', 1)[-1]
        name = name[:-4] if name.endswith('.php') else name
        fn = ROUTES.get(name)
        if fn is None:
            return self.send(404, 'application/json', b'{"status": false, "message": "no such endpoint"}')
        try:
            with LOCK:
                out = fn(f)
            out = out if name in RAW else {'status': True, 'data': out}
        except Fail as e:
            out = {'status': False, 'message': str(e)}
        except Exception as e:
            out = {'status': False, 'message': 'server error: %r' % e}
        self.send(200, 'application/json; charset=utf-8', json.dumps(out).encode())

    do_GET = do_POST = do_HEAD = handle_any


# ---------- start ----------

def hostnames():
    with open(OPT.hosts) as f:
        return [w for line in f if not line.startswith('#') for w in line.split()[1:]]


def make_cert():
    cert, key = os.path.join(OPT.run, 'cert.pem'), os.path.join(OPT.run, 'key.pem')
    if not (os.path.exists(cert) and os.path.exists(key)):
        san = ','.join(['DNS:' + h for h in hostnames() + ['localhost']] + ['IP:127.0.0.1'])
        subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '3650', '-subj',
                        '/CN=backend-stand-in', '-addext', 'subjectAltName=' + san, '-keyout', key, '-out', cert],
                       check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
        store = os.path.join(OPT.run, 'truststore.p12')
        if os.path.exists(store):
            os.remove(store)
        try:
            subprocess.run(['keytool', '-importcert', '-noprompt', '-alias', 'backend-stand-in', '-file', cert,
                            '-keystore', store, '-storetype', 'PKCS12', '-storepass', 'changeit'],
                           check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
        except (OSError, subprocess.CalledProcessError):
            pass
    return cert, key


def main():
    global OPT, STORE
    ap = argparse.ArgumentParser(description=__doc__)
    ap.add_argument('--http-port', type=int, default=int(os.environ.get('STUB_HTTP_PORT', 80)))
    ap.add_argument('--https-port', type=int, default=int(os.environ.get('STUB_HTTPS_PORT', 443)))
    ap.add_argument('--seed', default=os.path.join(HERE, 'seed.json'), help='data to start from')
    ap.add_argument('--save', help='write the store here as JSON after each change (can be --seed next time)')
    ap.add_argument('--run', default=os.environ.get('STUB_RUN_DIR', os.path.join(HERE, 'run')),
                    help='cert.pem, key.pem, truststore.p12 and uploaded files')
    ap.add_argument('--hosts', default=os.path.join(HERE, '..', 'hosts'), help='host names for the certificate')
    ap.add_argument('--quiet', action='store_true')
    OPT = ap.parse_args()
    os.makedirs(os.path.join(OPT.run, 'files'), exist_ok=True)
    with open(OPT.seed) as f:
        STORE = json.load(f)
    for p in STORE['places']:
        n = p['place_id']
        p.setdefault('place_icon', FILE_BASE + 'place-%d.png' % n)
        p.setdefault('place_gps_icon', FILE_BASE + 'marker-%d.png' % n)
        p.setdefault('imageList', [FILE_BASE + 'photo-%d-%d.png' % (n, i) for i in (1, 2)])
    cert, key = make_cert()
    servers = []
    if OPT.http_port:
        servers.append(ThreadingHTTPServer(('127.0.0.1', OPT.http_port), Handler))
    if OPT.https_port:
        s = ThreadingHTTPServer(('127.0.0.1', OPT.https_port), Handler)
        ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        ctx.load_cert_chain(cert, key)
        s.socket = ctx.wrap_socket(s.socket, server_side=True, do_handshake_on_connect=False)
        servers.append(s)
    for s in servers:
        s.daemon_threads = True
        threading.Thread(target=s.serve_forever, daemon=True).start()
    print('ready http=%d https=%d cert=%s' % (OPT.http_port, OPT.https_port, cert), flush=True)
    try:
        while True:
            time.sleep(3600)
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
