# Writes the engine data and blank placeholder resources into src/main/resources:
# /frame.bin (frame table), /image/*.bin (one single-colour PNG per pack), /map/*.bin, /sound/big.mid.
import os, struct, zlib

OUT = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources')
PACKS = ('YunShu boss2 bossgd boss3 ShaMoBaoLei bossls MoRiBoss bs1 bs2 bs3 bs4 sunhui bz Enemy-1 Enemy-2 GameInterface '
         'GameInterface_big TouXiang1 TouXiang2 FlashLaser zj1 ShenDun-1 zj2-1 Phoenix MoRi map_1_1 map_1_2 map_1_3 cloud '
         'map2 map3 map4 map5-1 map5-2 map6 map7 map9 map9-2 renwushibai caidan').split()
TILES = PACKS[25:38]


def box(w, h):
    return (-w // 2, -h // 2, w, h)


def std(x, y, w, h):  # body, attack, muzzles, then the anchor points of types 5-9
    pts = [(1, 0, y), (2, x + w // 4, y), (2, x + 3 * w // 4, y)]
    pts += [(5, (20 + 10 * (i // 2)) * (i % 2 * 2 - 1), 10 * (i // 2)) for i in range(7)]
    pts += [(6, -36 + 24 * (i % 4), 24 + 24 * (i // 4)) for i in range(8)]
    pts += [(7, x, 0), (7, x + w, 0), (8, x, 0), (8, x, y + h), (8, x + w, y + h), (9, 0, -60)]
    return [(0, x, y, w, h), (3, x, y, w, h)] + [(t, px, py, 0, 0) for t, px, py in pts]


def layout(*boxes):
    return ('caidan', [(0,) + b for b in boxes], (0, 0, 0, 0))


S = lambda pack, r: (pack, std(*r), r)
U = lambda pack, r: (pack, [], r)
N = lambda pack, r: (pack, std(*r)[2:], r)  # no body or attack box: explosions, wrecks, hp-less hulls
FRAMES = [S('Enemy-1', box(24, 24)), S('FlashLaser', box(8, 8)), S('FlashLaser', box(12, 24)), N('bz', box(24, 24)),
          S('zj1', box(24, 24)), S('zj2-1', box(24, 24)),
          ('Phoenix', std(*box(24, 24)) + [(20, (20 + 12 * (i // 2)) * (i % 2 * 2 - 1), 0, 0, 0) for i in range(6)],
           box(24, 24)), S('MoRi', box(24, 24)),
          S('Enemy-2', box(16, 16)), S('TouXiang1', box(24, 24)),
          U('caidan', box(80, 16)), U('caidan', box(12, 12)), U('caidan', (-20, 0, 40, 14)),
          U('caidan', (-80, -100, 160, 14)), U('caidan', box(150, 180)),
          U('caidan', (-120, -160, 240, 160)), U('caidan', (-120, 0, 240, 160)),
          U('caidan', (-120, -160, 120, 320)), U('caidan', (0, -160, 120, 320)),
          U('GameInterface', (0, 0, 70, 12)), U('GameInterface_big', (0, 0, 62, 6)),
          U('GameInterface', (0, -12, 64, 12)), U('GameInterface', (0, 0, 48, 40)),
          U('GameInterface_big', (0, 0, 40, 4)), U('GameInterface_big', box(10, 10)),
          layout((-80, -95, 160, 190)),
          layout(*[(-50 + 50 * (i % 3), -80 + 28 * (i // 3), 16, 16) for i in range(9)] + [(-80, 10, 160, 60)]),
          layout((-84, -10, 80, 90), (4, -10, 80, 90), (-40, -80, 80, 50)),
          layout((4, 32, 40, 4)), layout((4, 3, 62, 6)), N('Enemy-1', box(24, 24))] + [U(t, (0, 0, 24, 24)) for t in TILES]

# animation id -> frame; the menu's 260-402 default to the menu item, everything else to an enemy block
anim = [10 if 260 <= i <= 402 else 0 for i in range(477)]
for first, last, f in ((8, 31, 4), (52, 63, 5), (81, 94, 6), (99, 104, 7), (241, 258, 2), (379, 390, 8), (293, 303, 9),
                       (332, 342, 0), (370, 373, 22), (346, 349, 19)):
    anim[first:last + 1] = [f] * (last - first + 1)
for ids, f in (('27 28 29 30 45 50 58 64 66 68 70 72 74 76 79 80 92 93 95 96 98 106 114-147 184 186 187 191 211 214-217 '
                '226-233 428-437 459-461 476', 1), ('189 190 304', 3), ('285 289 325 326 328 329 398 400', 11),
               ('276 277', 12), ('290 330 399 402', 13), ('287', 14), ('351', 15), ('352', 16), ('354', 17),
               ('353', 18), ('376', 19), ('378', 20), ('358', 21), ('374', 23), ('359', 24), ('265', 25),
               ('291', 26), ('331', 27), ('375', 28), ('377', 29),
               ('109 112 113 164 167 170 172 174 177 180 183 332 334 336 338 340 342 414 415', 30)):
    for r in ids.split():
        a, b = (r.split('-') + [r])[:2]
        for i in range(int(a), int(b) + 1):
            anim[i] = f
lengths = {284: 10, 286: 5, 328: 5, 398: 10}

groups, parts = [], []
for _, g, _ in FRAMES:
    if g not in groups:
        groups.append(g)
out = struct.pack('>b10b', 10, *range(10)) + struct.pack('>b', len(PACKS))
out += b''.join(struct.pack('>H', len(p) + 11) + b'/image/%s.bin' % p.encode() for p in PACKS)
out += struct.pack('>h', sum(map(len, groups))) + b''.join(struct.pack('>b4h', *p) for g in groups for p in g)
out += struct.pack('>h', len(groups))
n = 0
for g in groups:
    out += struct.pack('>b', len(g)) + b''.join(struct.pack('>h', n + i) for i in range(len(g)))
    n += len(g)
out += struct.pack('>h', len(FRAMES)) + b''.join(
    struct.pack('>bb4h', PACKS.index(p), groups.index(g), *r) for p, g, r in FRAMES)
out += struct.pack('>h', len(anim)) + b''.join(
    struct.pack('>b', lengths.get(i, 4)) + struct.pack('>h', f) * lengths.get(i, 4) for i, f in enumerate(anim))


def write(name, data):
    path = os.path.join(OUT, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as fp:
        fp.write(data)


write('frame.bin', out)


def chunk(t, d):
    return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))


for i, p in enumerate(PACKS):  # single-colour image large enough for every frame of the pack
    w = max([1] + [r[2] for q, _, r in FRAMES if q == p])
    h = max([1] + [r[3] for q, _, r in FRAMES if q == p])
    rgb = bytes((60 + i * 97 % 196, 60 + i * 57 % 196, 40 + i * 31 % 120))
    idat = zlib.compress(b''.join(b'\0' + bytes((w + 7) // 8) for _ in range(h)), 9)
    write('image/%s.bin' % p, b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 1, 3, 0, 0, 0))
          + chunk(b'PLTE', rgb) + chunk(b'IDAT', idat) + chunk(b'IEND', b''))


def layer(cells):  # BitReader stream: int rows, int cols, then runs of (12-bit count, 12-bit value), bits LSB first
    runs, bits, n = [], [], 0
    for c in cells:
        if runs and runs[-1][1] == c:
            runs[-1][0] += 1
        else:
            runs.append([1, c])
    for v, size in [(150, 32), (10, 32)] + [(x, 12) for r in runs for x in r]:
        v = 0x800 | -v if v < 0 else v
        bits += [(v >> k) & 1 for k in range(size)]
    bits += [0] * (-len(bits) % 8)
    return bytes(sum(bits[i + k] << k for k in range(8)) for i in range(0, len(bits), 8))


tile = lambda p: len(FRAMES) - len(TILES) + TILES.index(p)
stripes = lambda a, b: [a if r // 2 % 2 == 0 else b for r in range(150) for c in range(10)]
dots = lambda a: [a if r % 4 == 0 and c == r * 3 % 10 else -1 for r in range(150) for c in range(10)]
for name, cells in (('1_1', stripes(tile('map_1_1'), -1)), ('1_2', dots(tile('cloud'))),
                    ('2_1', stripes(tile('map2'), -1)), ('2_2', dots(tile('cloud'))),
                    ('3_1', stripes(tile('map3'), -1)), ('3_2', dots(tile('map3'))),
                    ('4_1', stripes(tile('map4'), -1)),
                    ('5_1', stripes(tile('map5-1'), -1)), ('5_2', dots(tile('map5-2'))),
                    ('6_1', stripes(tile('map6'), -1)), ('6_2', dots(tile('map6'))),
                    ('7_1', stripes(tile('map7'), -1)), ('7_2', dots(tile('map7'))),
                    ('9_1', stripes(tile('map9'), tile('map9-2')))):
    write('map/big_level_%s.bin' % name, layer(cells))

# format 0, one track, 96 ticks a beat: one silent beat, then end of track
write('sound/big.mid', b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', 4) + b'\x60\xff\x2f\x00')
