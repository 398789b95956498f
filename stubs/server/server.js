// Stand-in for three outside services the app talks to, in one process, with everything kept in memory:
//  1. the app's REST backend under /api/... and its socket.io server (ONLINE, CHAT),
//  2. Cloudinary: POST /v1_1/<cloud>/image/{upload,destroy} (the uploader's upload_prefix points here) and the
//     image host http://res.cloudinary.com/<cloud>/image/upload/[<transformation>/]v<version>/<public_id>.jpg,
//  3. the IP lookup http://ip-api.com/json, answered with the place given at start (loopback has no place).
// The two plain-http hosts arrive as proxy requests (absolute URL, Host header): the JVM's http.proxyHost/Port.
// Start: node stubs/server/server.js --port 18765 [--host 127.0.0.1] [--country "United States"]
//        [--country-code US] [--lat 37.42] [--lon -122.08]      (--port 0 picks a free port)
// Prints "stub server listening on <port>" once ready. GET /_stub/state returns everything the server holds.
// Seeded: the app's guest account com@com.com / DEMO_ACCOUNT_PASSWORD, verified, with a profile.
'use strict';
const http = require('http');
const crypto = require('crypto');
const querystring = require('querystring');

const opt = { port: '18765', host: '127.0.0.1', country: 'United States', 'country-code': 'US', lat: '37.42', lon: '-122.08' };
for (let i = 2; i < process.argv.length; i++) {
  const m = /^--([\w-]+)(?:=(.*))?$/.exec(process.argv[i]);
  if (m) opt[m[1]] = m[2] !== undefined ? m[2] : process.argv[++i];
}

// ---- state ----
const users = new Map();      // id -> {_id, username, email, password, isVerified, isBlocked, points, createdAt}
const sessions = new Map();   // token -> user id
const profiles = new Map();   // profile _id -> profile (see newProfile)
const views = [], adds = [], reports = [], feedback = [], points = [], resets = [], messages = [];
const uploads = new Map();    // "<cloud>/<public_id>" -> {cloud, public_id, version, bytes: Buffer, fields, createdAt}
let seq = 0;
const now = () => new Date().toISOString();
const newId = () => crypto.randomBytes(12).toString('hex');
const stamp = (o) => Object.assign(o, { seq: ++seq, createdAt: now() });

function createUser(username, email, password) {
  const u = stamp({ _id: newId(), username, email, password, isVerified: true, isBlocked: false, points: 0 });
  users.set(u._id, u);
  return u;
}
function login(u) {
  const token = crypto.randomBytes(24).toString('hex');
  sessions.set(token, u._id);
  return token;
}
const profileOf = (uid) => [...profiles.values()].find((p) => p.ownerId === uid);
function newProfile(u, b) {
  const p = stamp({
    _id: newId(), ownerId: u._id, username: u.username, firstname: b.firstname || '', lastname: b.lastname || '',
    country: b.country || '', bio: b.bio || '', imageUrl: '', imageUrl_temp: '', age: b.age || '', gender: b.gender || '',
    phone: b.phone || '', longitude: num(b.longitude), latitude: num(b.latitude), viewCount: 0, addedCount: 0,
    usernameVerified: false, isFeatured: false, isInvisible: false,
  });
  publish(p, b.imageUrl_temp || '');
  profiles.set(p._id, p);
  return p;
}
// No moderator here: a photo sent for review is published at once.
function publish(p, url) { p.imageUrl = url; p.imageUrl_temp = ''; }
function num(v) { const n = parseFloat(v); return isFinite(n) ? n : null; }
const LIST_KEYS = ['ownerId', '_id', 'username', 'age', 'country', 'gender', 'bio', 'imageUrl', 'firstname', 'lastname',
  'viewCount', 'addedCount', 'usernameVerified', 'isFeatured'];
const pick = (o, keys) => Object.fromEntries(keys.map((k) => [k, o[k]]));
const listItem = (p) => pick(p, LIST_KEYS);
const ownView = (p) => pick(p, LIST_KEYS.slice(1).concat(['imageUrl_temp', 'phone', 'isInvisible']));

{ // seed: the guest account the app logs in with
  const u = createUser('demo', 'com@com.com', 'DEMO_ACCOUNT_PASSWORD');
  const p = newProfile(u, { firstname: 'Demo', lastname: 'User', country: opt.country, bio: 'Guest account', age: '25',
    gender: 'Male', phone: '', longitude: opt.lon, latitude: opt.lat });
  p.usernameVerified = true;
}

// ---- helpers ----
function send(res, status, body, type) {
  const buf = Buffer.isBuffer(body) ? body : Buffer.from(typeof body === 'string' ? body : JSON.stringify(body));
  res.writeHead(status, { 'Content-Type': type || (typeof body === 'string' ? 'text/plain' : 'application/json'), 'Content-Length': buf.length });
  res.end(buf);
}
function readBody(req) {
  return new Promise((resolve, reject) => {
    const chunks = [];
    req.on('data', (c) => chunks.push(c));
    req.on('end', () => resolve(Buffer.concat(chunks)));
    req.on('error', reject);
  });
}
// Parses a form (urlencoded or multipart) or JSON body into an object; multipart file parts stay Buffers.
function parseBody(buf, ct) {
  ct = ct || '';
  if (/multipart\/form-data/i.test(ct)) return multipart(buf, ct);
  const s = buf.toString('utf8');
  if (/json/i.test(ct) || /^\s*[{[]/.test(s)) { try { const j = JSON.parse(s); return j && typeof j === 'object' ? j : {}; } catch (e) { /* fall through */ } }
  return Object.assign({}, querystring.parse(s));
}
function multipart(buf, ct) {
  const m = /boundary=(?:"([^"]+)"|([^;\s]+))/i.exec(ct);
  const out = {};
  if (!m) return out;
  const sep = Buffer.from('--' + (m[1] || m[2]));
  let i = buf.indexOf(sep);
  while (i >= 0) {
    const s = i + sep.length;
    if (buf.slice(s, s + 2).toString() === '--') break;
    const j = buf.indexOf(sep, s);
    if (j < 0) break;
    const part = buf.slice(s + 2, j - 2); // drop the CRLF after the boundary and before the next one
    const h = part.indexOf('\r\n\r\n');
    if (h >= 0) {
      const head = part.slice(0, h).toString();
      const name = /[; ]name="([^"]*)"/i.exec(head);
      const body = part.slice(h + 4);
      if (name) out[name[1]] = /filename=/i.test(head) ? body : body.toString('utf8');
    }
    i = j;
  }
  return out;
}
const str = (v) => (v === undefined || v === null ? '' : String(v));
const int = (v, d) => { const n = parseInt(v, 10); return isFinite(n) && n >= 0 ? n : d; };
const page = (arr, offset, size) => arr.slice(int(offset, 0), int(offset, 0) + int(size, 20));
const bySeqDesc = (a, b) => b.seq - a.seq;
function distance(a, b) { // haversine, km
  const r = Math.PI / 180, dLat = (b.latitude - a.latitude) * r, dLon = (b.longitude - a.longitude) * r;
  const h = Math.sin(dLat / 2) ** 2 + Math.cos(a.latitude * r) * Math.cos(b.latitude * r) * Math.sin(dLon / 2) ** 2;
  return 12742 * Math.asin(Math.sqrt(h));
}
const hasPlace = (p) => p && p.latitude !== null && p.longitude !== null;

// ---- backend routes: [method or '*', path regex, handler(ctx), needs auth] ----
const routes = [];
const route = (method, re, fn, auth = true) => routes.push({ method, re, fn, auth });

route('POST', /^\/api\/register$/, ({ b }) => {
  const username = str(b.username).trim(), email = str(b.email).trim().toLowerCase(), password = str(b.password);
  if (!username || !email || !password) return { success: false, msg: 'Username, email and password are required' };
  const all = [...users.values()];
  if (all.some((u) => u.username.toLowerCase() === username.toLowerCase())) return { success: false, msg: 'Username is already taken' };
  if (all.some((u) => u.email === email)) return { success: false, msg: 'Email is already registered' };
  const u = createUser(username, email, password);
  return { success: true, token: login(u), id: u._id };
}, false);

route('POST', /^\/api\/login$/, ({ b }) => {
  const email = str(b.email).trim().toLowerCase();
  const u = [...users.values()].find((x) => x.email === email);
  if (!u || u.password !== str(b.password)) return { success: false, msg: 'Wrong email or password' };
  return { success: true, isVerified: u.isVerified, hasProfile: !!profileOf(u._id), isBlocked: u.isBlocked, token: login(u), id: u._id };
}, false);

route('GET', /^\/api\/verification_status$/, ({ req }) => {
  const u = users.get(sessions.get(str(req.headers.authorization)));
  return { success: !!u, isVerified: !!(u && u.isVerified), hasProfile: !!(u && profileOf(u._id)), isBlocked: !!(u && u.isBlocked), serverDate: now() };
}, false);

route('POST', /^\/api\/forgot_password$/, ({ b }) => {
  const email = str(b.email).trim().toLowerCase();
  if (![...users.values()].some((u) => u.email === email)) return { success: false, msg: 'No account has this email' };
  resets.push(stamp({ email }));
  return { success: true, msg: 'Password reset requested' };
}, false);

route('POST', /^\/api\/profile$/, ({ u, b }) => {
  if (profileOf(u._id)) return { success: false, msg: 'Profile already exists' };
  if (!str(b.firstname).trim() || !str(b.age).trim() || !str(b.gender).trim()) return { success: false, msg: 'Please complete all fields' };
  newProfile(u, b);
  return { success: true, msg: 'Profile created' };
});

route('GET', /^\/api\/profile$/, ({ p }) => (p ? ownView(p) : [404, { msg: 'No profile' }]));

route('PUT', /^\/api\/profile$/, ({ p, b }) => {
  if (!p) return [404, { success: false, msg: 'No profile' }];
  for (const k of ['firstname', 'lastname', 'phone', 'bio']) if (k in b) p[k] = str(b[k]);
  if ('imageUrl_temp' in b) publish(p, str(b.imageUrl_temp) || str(b.imageUrl));
  return { success: true, msg: 'Profile updated' };
});

const LISTS = {
  new_users: (a) => a.sort(bySeqDesc),
  old_users: (a) => a.sort((x, y) => x.seq - y.seq),
  most_viewed: (a) => a.sort((x, y) => y.viewCount - x.viewCount || y.seq - x.seq),
  most_added: (a) => a.sort((x, y) => y.addedCount - x.addedCount || y.seq - x.seq),
  verified: (a) => a.filter((p) => p.usernameVerified).sort(bySeqDesc),
  featured: (a) => a.filter((p) => p.isFeatured).sort(bySeqDesc),
  near_by: (a, me) => (hasPlace(me)
    ? a.filter(hasPlace).sort((x, y) => distance(me, x) - distance(me, y) || y.seq - x.seq)
    : a.sort(bySeqDesc)),
};
route('POST', /^\/api\/v1\/profile_(\w+)\/(\d+)\/(\d+)$/, ({ m, b, p }) => {
  const order = LISTS[m[1]];
  if (!order) return [404, { msg: 'Unknown list' }];
  const gender = str(b.gender), age = str(b.age), country = str(b.country), q = str(b.search).trim().toLowerCase();
  const found = [...profiles.values()].filter((x) => !x.isInvisible
    && (!gender || x.gender === gender) && (!age || str(x.age) === age) && (!country || x.country === country)
    && (!q || [x.username, x.firstname, x.lastname].some((s) => s.toLowerCase().includes(q))));
  return page(order(found, p), m[2], m[3]).map(listItem);
});

route('GET', /^\/api\/profile_views\/(\d+)\/(\d+)$/, ({ m, p }) => {
  if (!p) return [];
  const seen = new Set(), out = [];
  for (const v of views.filter((x) => x.profileId === p._id).sort(bySeqDesc)) {
    const vp = profileOf(v.viewerId);
    if (!vp || v.viewerId === p.ownerId || seen.has(v.viewerId)) continue;
    seen.add(v.viewerId);
    out.push({ viewerProfile: listItem(vp), createdAt: v.createdAt });
  }
  return page(out, m[1], m[2]);
});

route('PUT', /^\/api\/profile_(viewed|added|report_image|report_username|update_location)\/(\w+)$/, ({ m, u }) => {
  const target = profiles.get(m[2]);
  if (!target) return [404, { success: false, msg: 'No such profile' }];
  if (m[1] === 'viewed') { target.viewCount++; views.push(stamp({ profileId: target._id, viewerId: u._id })); }
  if (m[1] === 'added') { target.addedCount++; adds.push(stamp({ profileId: target._id, userId: u._id })); }
  if (m[1].startsWith('report_')) reports.push(stamp({ profileId: target._id, reporterId: u._id, reason: m[1].slice(7) }));
  return { success: true, viewCount: target.viewCount, addedCount: target.addedCount };
});

route('GET', /^\/api\/user_point$/, ({ u }) => String(u.points));
route('POST', /^\/api\/user_point$/, ({ u, b }) => {
  const n = parseInt(b.point, 10);
  if (!isFinite(n) || n < 0) return [400, { success: false, msg: 'Bad point' }];
  u.points += n;
  points.push(stamp({ userId: u._id, point: n, totalPoint: str(b.totalPoint), f_app: str(b.f_app) }));
  return String(u.points);
});

route('GET', /^\/api\/profile_f$/, ({ u, p }) => {
  if (!p) return { success: false, msg: 'Create your profile first' };
  if (u.points < 200) return { success: false, msg: 'You need 200 coins to be featured, you have ' + u.points };
  u.points -= 200;
  p.isFeatured = true;
  points.push(stamp({ userId: u._id, point: -200, totalPoint: String(u.points), f_app: 'feature' }));
  return { success: true, msg: 'Your profile is now featured' };
});

route('GET', /^\/api\/profile_(hide|show)$/, ({ m, p }) => {
  if (!p) return [404, { success: false, msg: 'No profile' }];
  p.isInvisible = m[1] === 'hide';
  return { success: true, isInvisible: p.isInvisible };
});

route('POST', /^\/api\/feedback$/, ({ u, b }) => {
  feedback.push(stamp({ userId: u._id, feedback: str(b.feedback), star: str(b.star) }));
  return { success: true };
});

route('*', /^\/api\/logout$/, ({ token }) => { sessions.delete(token); return { success: true }; });

route('DELETE', /^\/api\/user$/, ({ u, p }) => {
  if (p) profiles.delete(p._id);
  for (const [t, id] of sessions) if (id === u._id) sessions.delete(t);
  users.delete(u._id);
  return { success: true, msg: 'Account deleted' };
});

route('GET', /^\/api\/chat_user\/(\d+)\/(\d+)$/, ({ m, u }) => {
  const convs = new Map();
  for (const x of messages) {
    if (x.fromUserId !== u._id && x.toUserId !== u._id) continue;
    const other = x.fromUserId === u._id ? x.toUserId : x.fromUserId;
    const c = convs.get(other) || { count: 0 };
    c.count++; c.last = x;
    convs.set(other, c);
  }
  const rows = [...convs.values()].sort((a, b) => b.last.seq - a.last.seq).map(({ last, count }) => Object.assign(
    { lastMessage: last.message }, pick(last, ['fromUserId', 'toUserId', 'fromUserName', 'fromUserImageUrl', 'toUserName', 'toUserImageUrl']),
    { updatedAt: last.createdAt, chatCount: count }));
  return page(rows, m[2], m[1]);
});

const MSG_KEYS = ['message', 'imageUrl', 'isImage', 'fromUserId', 'toUserId', 'fromUserName', 'fromUserImageUrl', 'toUserName', 'toUserImageUrl'];
route('GET', /^\/api\/more_chat\/(\w+)-(\w+)\/(\d+)\/(\d+)$/, ({ m, u }) => {
  const [a, b] = [m[1], m[2]];
  if (u._id !== a && u._id !== b) return [403, { msg: 'Not your conversation' }];
  const all = messages.filter((x) => (x.fromUserId === a && x.toUserId === b) || (x.fromUserId === b && x.toUserId === a));
  const end = Math.max(0, all.length - int(m[4], 0));
  return all.slice(Math.max(0, end - int(m[3], 10)), end).map((x) => pick(x, MSG_KEYS.concat('createdAt')));
});

route('GET', /^\/api\/user_online\/(\w+)$/, ({ m }) => String(isOnline(m[1])));

route('GET', /^\/api\/country$/, () => ({
  countries: [...new Set([...profiles.values()].filter((p) => !p.isInvisible && p.country).map((p) => p.country))].sort(),
}));

route('GET', /^\/_stub\/state$/, () => ({
  users: [...users.values()].map((u) => Object.assign({}, u, { hasProfile: !!profileOf(u._id) })),
  sessions: [...sessions].map(([token, userId]) => ({ token, userId })),
  profiles: [...profiles.values()], views, adds, reports, feedback, points, passwordResets: resets, messages,
  uploads: [...uploads.values()].map((x) => Object.assign({}, x, { bytes: x.bytes.length, sha1: crypto.createHash('sha1').update(x.bytes).digest('hex') })),
  online: [...users.keys()].filter(isOnline),
  place: { country: opt.country, countryCode: opt['country-code'], lat: +opt.lat, lon: +opt.lon },
}), false);

// ---- Cloudinary upload API (under the upload prefix) and image host ----
function cloudinaryApi(req, res, cloud, action, b) {
  if (action === 'upload') {
    if (b.file === undefined) return send(res, 400, { error: { message: 'Missing required parameter - file' } });
    const public_id = str(b.public_id) || crypto.randomBytes(10).toString('hex');
    const version = Math.floor(Date.now() / 1000);
    const fields = Object.fromEntries(Object.entries(b).filter(([k]) => k !== 'file'));
    uploads.set(cloud + '/' + public_id, stamp({ cloud, public_id, version, bytes: Buffer.from(b.file), fields }));
    return send(res, 200, { public_id, version, url: `http://res.cloudinary.com/${cloud}/image/upload/v${version}/${public_id}.jpg` });
  }
  if (action === 'destroy') return send(res, 200, { result: uploads.delete(cloud + '/' + str(b.public_id)) ? 'ok' : 'not found' });
  send(res, 404, { error: { message: 'Unknown action ' + action } });
}
function serveImage(res, path) {
  const m = /^\/([^/]+)\/image\/upload\/(?:.*\/)?([^/]+?)(?:\.\w+)?$/.exec(path);
  const img = m && uploads.get(m[1] + '/' + decodeURIComponent(m[2]));
  if (!img) return send(res, 404, 'Resource not found');
  send(res, 200, img.bytes, 'image/jpeg');
}

// ---- HTTP dispatch ----
async function handle(req, res) {
  const url = new URL(req.url, 'http://' + (req.headers.host || 'localhost'));
  const host = url.hostname.toLowerCase();
  if (host === 'res.cloudinary.com') return serveImage(res, url.pathname);
  if (host === 'ip-api.com') {
    return send(res, 200, { status: 'success', country: opt.country, countryCode: opt['country-code'], lat: +opt.lat, lon: +opt.lon });
  }
  const buf = await readBody(req);
  const b = parseBody(buf, req.headers['content-type']);
  const cm = /^\/v1_1\/([^/]+)\/image\/(\w+)$/.exec(url.pathname);
  if (cm && req.method === 'POST') return cloudinaryApi(req, res, cm[1], cm[2], b);
  let pathMatched = false;
  for (const r of routes) {
    const m = r.re.exec(url.pathname);
    if (!m) continue;
    pathMatched = true;
    if (r.method !== '*' && r.method !== req.method) continue;
    const token = str(req.headers.authorization);
    const u = users.get(sessions.get(token));
    if (r.auth && !u) return send(res, 401, { success: false, msg: 'Unauthorized' });
    let out = r.fn({ req, m, b, u, token, p: u && profileOf(u._id) });
    const status = Array.isArray(out) && typeof out[0] === 'number' ? out[0] : 200;
    if (status !== 200) out = out[1];
    return send(res, status, out);
  }
  send(res, pathMatched ? 405 : 404, { msg: (pathMatched ? 'Method not allowed: ' : 'Not found: ') + req.method + ' ' + url.pathname });
}

const server = http.createServer((req, res) => {
  handle(req, res).catch((e) => { console.error(e); if (!res.headersSent) send(res, 500, { msg: String(e) }); });
});

// ---- socket.io: ONLINE ties a socket to a user, CHAT stores a message and relays it to both users ----
const io = require('socket.io')(server, { serveClient: false });
const room = (uid) => 'user:' + uid;
function isOnline(uid) { const r = io.sockets.adapter.rooms[room(uid)]; return !!(r && r.length > 0); }
io.on('connection', (socket) => {
  socket.on('ONLINE', (d) => {
    const uid = d && str(d.user_id);
    if (uid) socket.join(room(uid));
  });
  socket.on('CHAT', (d) => {
    if (!d || !str(d.fromUserId) || !str(d.toUserId)) return;
    const msg = stamp({ _id: newId() });
    for (const k of MSG_KEYS) msg[k] = k === 'isImage' ? d.isImage === true || d.isImage === 'true' : str(d[k]);
    messages.push(msg);
    const out = Object.assign(pick(msg, MSG_KEYS.concat('createdAt')),
      { commenId: JSON.stringify([msg.fromUserId + '-' + msg.toUserId, msg.toUserId + '-' + msg.fromUserId]) });
    io.to(room(msg.fromUserId)).to(room(msg.toUserId)).emit('CHAT', out);
    if (!socket.rooms[room(msg.fromUserId)] && !socket.rooms[room(msg.toUserId)]) socket.emit('CHAT', out);
  });
});

server.listen(+opt.port, opt.host, () => console.log('stub server listening on ' + server.address().port));
