# Writes src/main/resources/stage_1.bin .. stage_9.bin and leader.bin in the read order of
# StageManager.loadStage / loadStages (DataInputStream: big-endian short/int, boolean = 1 byte,
# texts and fixed-point numbers as writeUTF strings for FixedMath.parse).
# Units: x, y are screen pixels of a 240x320 display (X/Y take off the +64/+100 that the reader's
# toScreenX/toScreenY add back). Ground objects (turret, boss, carrier) use world y: 0 is the top of
# the 3600-px map, and they wake once the view's top edge is 10 px from them. Other enemies wake
# at a wave: the view's top edge measured up from the map bottom, 320 at the start, 3600 at the top.
# Angles: 0 right, 90 down, 270 up. Speeds in px per tick (20 ticks a second), hp before the
# difficulty scale.
import os, struct

OUT = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources')


def h(*v): return struct.pack('>%dh' % len(v), *v)
def i(v): return struct.pack('>i', v)
def z(v): return struct.pack('>?', v)
def u(s): s = str(s).encode('utf-8'); return struct.pack('>H', len(s)) + s
def X(x): return x - 64
def Y(y): return y - 100


N = z(0)  # no movement / no emitters / no power-up
REF = [0]


# movements (readDrop act 0..4)
def path(pts, loops=0, w=0):  # WaypointPath through (x, y, ticks to wait)
    return z(1) + h(0, loops) + i(len(pts)) + b''.join(h(X(x), y if w else Y(y), t) for x, y, t in pts)
def wander(t): return z(1) + h(1, t)  # RandomWander: new random heading after t ticks
def arc(cx, cy, r, a0, a1, step): return z(1) + h(2, X(cx), Y(cy), X(r), a0, a1, step)  # PathMover
def steer(mode, t): return z(1) + h(3, mode, t)  # SteeringBehavior: 0 follow x, 1 home in, t ticks
def follow(ref, slot): return z(1) + h(4, ref, 5, slot)  # SteeringBehavior2: slot of part type 5


# emitters: aimed at the player or fixed directions deg, deg+step.. (n per muzzle); timed every
# `delay` ticks, or only while the owner is within 3 px of one of pts; `shots` per burst, `gap` apart
def gun(spd, delay, aim=0, deg=90, step=0, n=1, shots=1, gap=0, part=1, pts=None, w=0, shot=None):
    b = h(part) + u(spd) + h(gap, shots) + z(aim) + (b'' if aim else h(deg, step, n)) + z(pts is None)
    b += h(delay) if pts is None else h(delay, len(pts)) + b''.join(h(X(x), y if w else Y(y)) for x, y in pts)
    return b + (shot or bul(4))
def bul(t, dmg=1, hp=0, mv=N, gs=N): return z(1) + h(t, hp, dmg) + mv + gs  # pooled bullet
def laser(var, dmg, ticks, up=0): return z(0) + h(var, 0 if up else 4, dmg, ticks)  # Worm beam
def guns(*g): return z(1) + i(len(g)) + b''.join(g)
def blocks(*g): return i(len(g)) + b''.join(g)
def power(t, v='1'): return z(1) + h(t) + u(v)


AIM = gun('3.5', 50, aim=1)
AIM3 = gun('3.5', 70, aim=1, shots=3, gap=5)
FAN = gun('3', 60, deg=70, step=20, n=3)
RING = gun('2.5', 80, deg=0, step=45, n=8, shot=bul(5))
FLAK = gun('2', 90, deg=90, shot=bul(16, mv=N, gs=guns(gun('2.5', 30, deg=0, step=45, n=8))))
BEAM = gun('0', 100, shot=laser(1, 1, 20))
SILENT = gun('3', 40, shots=0)  # BranchSprite arms its emitters for the player's side


def E(t, x, y, spd, deg, hp, wave, mv=N, gs=N, pw=N, ref=None):  # readEnemyWithId
    REF[0] += 1
    return h(ref or REF[0], t, X(x), Y(y)) + u(spd) + h(deg, hp, wave) + mv + gs + pw
def R0(*a, **k): return b'\0' + E(*a, **k)
def row(t, xs, wave, hp=20, spd='2', gs=None, y=-20, deg=90, dw=0, **k):
    return [R0(t, x, y, spd, deg, hp, wave + dw * abs(x - 120) // 40, gs=gs or guns(AIM), **k) for x in xs]
def vee(t, wave, **k): return row(t, (40, 80, 120, 160, 200), wave, dw=10, **k)
def swoop(t, wave, hp=30, r=80, cy=140):  # two arcs over the top from both sides, leaving downwards
    return [R0(t, 120 - r, cy, '3', 0, hp, wave, arc(120, cy, r, 180, 360, 2), guns(AIM)),
            R0(t, 120 + r, cy, '3', 0, hp, wave + 40, arc(120, cy, r, 360, 180, 2), guns(AIM))]
def stop(t, xs, wave, hp=40, sy=110, gs=None):  # fly in, wait, shoot only while waiting, leave
    return [R0(t, x, -20, '2', 90, hp, wave, path([(x, sy, 40), (240 - x, 420, 0)]),
               guns(gs or gun('3.5', 8, aim=1, shots=3, gap=6, pts=[(x, sy)])), power(0)) for x in xs]
def escort(t, x, wave, ref, hp=40):  # leader with two wingmen held beside it
    return [R0(t, x, -20, '1.5', 90, hp, wave, path([(x, 120, 40), (x, 420, 0)]), guns(AIM3), power(3, '2'), ref),
            R0(0, x - 20, -20, '1.5', 90, 20, wave, follow(ref, 0), guns(AIM)),
            R0(0, x + 20, -20, '1.5', 90, 20, wave, follow(ref, 1), guns(AIM))]


def turret(x, wy, hp=40, gs=AIM, g=0, k=0, mv=N, spd='0'):  # ActorSprite on the ground
    REF[0] += 1
    return b'\1' + h(REF[0], g, k, X(x), wy) + u(spd) + h(90, hp, 0) + mv + guns(gs) + power(1)
def tank(wy, hp=60):  # drives along the road, fires only while waiting at either end
    return turret(40, wy, hp, gun('3', 10, aim=1, shots=2, gap=5, pts=[(40, wy), (200, wy)], w=1), 1, 1,
                  path([(200, wy, 20), (40, wy, 20)], 5, 1), '1')
def B(seq, x, wy, hp, gs=None, spawn=None):  # readBoss; spawn = (every, gap, templates)
    REF[0] += 1
    b = h(REF[0], seq, X(x), wy, 90, hp, 0) + (guns(gs) if gs else N) + power(2) + z(spawn)
    return b + (h(len(spawn[2])) + b''.join(spawn[2]) + h(spawn[0], spawn[1]) if spawn else b'')
def boss(*a, **k): return b'\2' + B(*a, **k)
def carrier(x, wy, spd, deg, comps):  # AnimatedSprite and its seven Companions (kind, hp, gun)
    return b'\3' + h(X(x), wy) + u(spd) + h(deg, 0) + N + i(len(comps)) + b''.join(
        h(k, hp) + guns(g) for k, hp, g in comps)
def board(x, y, wave, rows):  # PuzzleBoard: rows of (stop y, cells); cell (hold, kind, hp, slot, gun)
    b = b'\4' + h(X(x), y) + u('1') + h(wave, len(rows))  # kind 0 cells: (.., every, template)
    for lim, cells in rows:
        b += h(len(cells)) + b''.join(h(*c[:4]) + (guns(c[4]) if c[1] else h(c[4]) + c[5]) for c in cells)
        b += h(X(x), lim)
    return b
def mother(x, wave, hp, mv, templates, closed, every, guns_):  # Spawner, its templates and side guns
    return (b'\5' + h(X(x), Y(-40)) + u('1') + h(90, hp, wave, len(templates)) + b''.join(templates)
            + h(closed, every) + mv + h(len(guns_)) + b''.join(h(hp_) + z(left) + guns(g) for hp_, left, g in guns_))
def waves(groups):  # WaveSchedule: hold the view top at world y until the group's bosses are down
    return b'\6' + h(len(groups)) + b''.join(h(wy, len(bs)) + b''.join(bs) for wy, bs in groups)
def convoy(x, wave, mv, units):  # SequenceSprite with Units (kind 0..2, hp, gun)
    return b'\7' + h(X(x), Y(-40)) + u('1') + h(90, wave) + mv + h(len(units)) + b''.join(
        h(k, hp) + guns(g) for k, hp, g in units)
def cluster(x, wave, hp, every, members, gs):  # SpawnerSprite drifting down, launching members
    return (b'\x08' + h(every, len(members)) + b''.join(members) + h(X(x), Y(-30)) + u('0.5')
            + h(90, hp, wave) + guns(gs) + N)
# Turret: drop = (every, speed, bullet type, hp, damage, movement) for its missiles; clones of the
# templates every `every` ticks; `standby` ticks, then `shooting` ticks of arc volleys
def launcher(wave, hp, mv, gs, drop, templates, every, standby, shooting, arc_dmg, arcs):
    return (b'\t' + h(X(120), Y(-40)) + u('1') + h(90, hp, wave) + mv + guns(gs) + h(drop[0]) + u(drop[1])
            + h(*drop[2:5]) + drop[5] + N + h(every, len(templates)) + b''.join(templates)
            + h(standby, shooting, arc_dmg, arcs))
# Fortress: three orbiting parts every `every` ticks; burst = (every, speed, first angle, step, count)
def fortress(wave, hp, mv, gs, every, part_gun, radius, part_hp, burst):
    return (b'\n' + h(X(120), Y(-40)) + u('1') + h(90, hp, wave) + mv + guns(gs) + h(every) + guns(part_gun)
            + h(radius, part_hp, burst[0]) + u(burst[1]) + h(*burst[2:]))


def msg(icon, text, rank, top=1): return h(icon) + u(text) + z(top) + h(rank)
def stage(n, speed, cycle, recs, msgs):
    data = h(n) + u(speed) + h(0, 0, cycle) + i(len(recs)) + b''.join(recs) + i(len(msgs)) + b''.join(msgs)
    write('stage_%d.bin' % n, data)
def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


SWAY = lambda n: path([(120, 90, 0), (60, 100, 30), (180, 100, 30)], n)
SCOUT = lambda deg: E(0, 120, 0, '2.5', deg, 20, 0, gs=guns(AIM))

stage(1, '1.5', 0, [
    *row(0, (60, 120, 180), 420), *vee(0, 620), *swoop(11, 850),
    *row(2, (80, 160), 1100, 40, '1.5', guns(FAN), mv=wander(60)), *stop(5, (60, 180), 1350),
    *row(0, (200,), 1600), *row(0, (200,), 1630), *row(0, (40,), 1700), *row(0, (40,), 1730),
    *swoop(11, 1900), *row(2, (120,), 2150, 40, '1.5', guns(FAN), mv=wander(40)), *stop(5, (40, 200), 2200),
    *vee(0, 2400), *swoop(11, 2650, r=60, cy=100), *stop(5, (40, 120, 200), 2900),
    *row(2, (60, 120, 180), 3150, 40, '1.5', guns(FAN), mv=wander(50)),
    convoy(120, 3520, SWAY(8), [(0, 150, AIM), (1, 150, FAN), (2, 150, FAN)])],
    [msg(0, '敌军的先头部队正在逼近基地，立即起飞迎击！', 0), msg(1, '收到，马上升空。', 0, 0),
     msg(0, '雷达发现敌方运输编队，把它打下来！', 3460), msg(0, '这片空域安全了，返回基地。', -1)])

COMPS = [(k, 70, g) for k, g in enumerate((AIM, AIM, FAN, FAN, RING, RING, BEAM))]
stage(2, '1.5', 0, [
    R0(4, 20, -20, '2', 60, 30, 420, gs=guns(AIM)), R0(4, 220, -20, '2', 120, 30, 460, gs=guns(AIM)),
    *row(3, (80, 160), 600, 50, '1', guns(RING)), *row(6, (60, 120, 180), 850, 25, mv=steer(0, 200)),
    *stop(7, (70, 170), 1100), R0(4, 20, -20, '2', 60, 30, 1350, gs=guns(AIM)),
    R0(4, 220, -20, '2', 120, 30, 1350, gs=guns(AIM)), *row(3, (120,), 1600, 50, '1', guns(RING)),
    *row(6, (40, 200), 1650, 25, mv=steer(0, 200)), *stop(7, (40, 120, 200), 1900),
    *[R0(4, x, -20, '2', 90 - (x - 120) // 4, 30, 2200 + x // 2, gs=guns(AIM)) for x in (20, 80, 160, 220)],
    *row(3, (60, 120, 180), 2500, 50, '1', guns(RING)), *row(6, (30, 90, 150, 210), 2800, 25, mv=steer(0, 200)),
    *stop(7, (60, 180), 3100), R0(4, 20, -20, '2', 60, 30, 3150, gs=guns(AIM)),
    carrier(120, 70, '0', 90, COMPS)],
    [msg(0, '运输舰队正向前线输送兵力，截住它们。', 0), msg(1, '明白，进入空域。', 0, 0),
     msg(0, '敌方旗舰就在前方，先打掉它的护卫炮台！', 3450), msg(0, '旗舰被击沉了，干得好。', -1)])

stage(3, '1.5', 0, [
    *row(12, (60, 180), 500, 25, '2.5', mv=steer(1, 50)), turret(50, 2900), turret(190, 2900, g=1),
    *swoop(14, 900), tank(2500), R0(15, 120, -20, '2', 90, 60, 1300, path([(120, 90, 60), (120, -60, 0)]),
                                    guns(gun('0', 20, pts=[(120, 90)], shot=laser(1, 1, 25)))),
    cluster(120, 1500, 200, 120, [E(0, x, -20, '2.5', 90, 20, 0, gs=guns(AIM)) for x in (40, 200)], RING),
    *row(12, (40, 120, 200), 1900, 25, '2.5', mv=steer(1, 50)),
    turret(40, 1500, g=2), turret(120, 1500, g=3, k=1), turret(200, 1500, g=2),
    *swoop(14, 2300, r=60, cy=110), tank(1000),
    *[R0(15, x, -20, '2', 90, 60, 2800, path([(x, 90, 60), (x, -60, 0)]), guns(gun('0', 20, pts=[(x, 90)],
                                                                                      shot=laser(2, 1, 25))))
      for x in (70, 170)],
    *row(12, (60, 180), 3100, 25, '2.5', mv=steer(1, 50)), *swoop(14, 3150),
    mother(120, 3520, 600, SWAY(10), [SCOUT(60), SCOUT(90), SCOUT(120)], 100, 12,
           [(150, True, AIM), (150, False, AIM)])],
    [msg(0, '敌军在峡谷里布下了炮台，小心地面火力。', 0), msg(1, '收到，低空突入。', 0, 0),
     msg(0, '敌方母舰出现了，它会不断放出战机！', 3460), msg(0, '母舰坠毁，峡谷拿下了。', -1)])

stage(4, '1.25', 0, [
    *escort(0, 120, 450, 401), boss(0, 60, 2900, 80, AIM), boss(1, 180, 2900, 80, FAN),
    turret(120, 2700, g=1, k=1),
    R0(13, -10, 40, '2', 20, 30, 1100, gs=guns(SILENT)), R0(13, 250, 80, '2', 160, 30, 1150, gs=guns(SILENT)),
    boss(2, 120, 2300, 120, RING), boss(5, 40, 2250, 60), tank(2100), *escort(0, 80, 1700, 402),
    boss(3, 60, 1700, 100, AIM), boss(4, 180, 1700, 100, FAN),
    boss(6, 120, 1550, 150, spawn=(100, 10, [SCOUT(70), SCOUT(110)])),
    waves([(1100, [B(7, 70, 1200, 180, BEAM), B(3, 170, 1200, 180, AIM),
                   B(6, 120, 1280, 180, spawn=(120, 10, [SCOUT(80), SCOUT(100)]))]),
           (0, [B(2, 60, 90, 250, RING), B(7, 180, 90, 250, BEAM), B(0, 120, 60, 300, AIM3)])]),
    turret(40, 900, g=3), turret(200, 900, g=3), *vee(0, 2900),
    R0(13, -10, 40, '2', 20, 30, 3100, gs=guns(SILENT)), *escort(0, 160, 3200, 403)],
    [msg(0, '这里是敌军的地面基地，炮台和碉堡遍地都是。', 0), msg(1, '明白，逐个清除。', 0, 0),
     msg(0, '前方是要塞防线，摧毁所有碉堡才能继续推进！', 2450),
     msg(0, '基地核心就在前面，把最后的碉堡全部炸掉！', 3450), msg(0, '敌军基地被摧毁了！', -1)])

stage(5, '2', 1200, [
    *swoop(11, 420), *row(0, (40, 80, 120, 160, 200), 600, mv=wander(50)), *row(14, (60, 180), 850, 40, gs=guns(FAN)),
    *row(3, (80, 160), 1050, 50, '1', guns(FLAK)),
    convoy(120, 1300, SWAY(2), [(0, 80, AIM), (1, 80, FAN), (2, 80, FAN)]),
    *swoop(11, 1800), *swoop(11, 1900, r=60, cy=100),
    *[R0(15, x, -20, '2', 90, 60, 2100, path([(x, 90, 60), (x, -60, 0)]), guns(BEAM)) for x in (70, 170)],
    *vee(0, 2400), *stop(7, (40, 120, 200), 2700), *row(3, (60, 180), 3000, 50, '1', guns(FLAK)), *swoop(11, 3050),
    launcher(3450, 1000, SWAY(20), AIM3, (90, '2', 10, 10, 1, steer(1, 40)),
             [E(11, 30, -20, '3', 90, 20, 0, gs=guns(AIM)), E(11, 210, -20, '3', 90, 20, 0, gs=guns(AIM))],
             200, 240, 120, 10, 2)],
    [msg(0, '进入外层空间，敌军舰队就在附近。', 0), msg(1, '收到，全速前进。', 0, 0),
     msg(0, '敌方战列舰！注意它的追踪导弹！', 3400), msg(0, '战列舰被击毁，航线畅通了。', -1)])

stage(6, '1.5', 0, [
    *row(2, (80, 160), 450, 40, '1.5', guns(FAN), mv=wander(60)), turret(60, 2950), turret(180, 2950, g=2),
    R0(4, 20, -20, '2', 60, 30, 850, gs=guns(AIM)), R0(4, 220, -20, '2', 120, 30, 850, gs=guns(AIM)), tank(2550),
    boss(1, 60, 2350, 100, FAN), boss(4, 180, 2350, 100, AIM), *row(6, (60, 120, 180), 1450, 25, mv=steer(0, 200)),
    *row(12, (80, 160), 1700, 25, '2.5', mv=steer(1, 50)),
    turret(40, 1700, g=1), turret(120, 1700, g=2, k=1), turret(200, 1700, g=3),
    *escort(0, 120, 2150, 601), tank(1200), tank(1050), *row(2, (60, 120, 180), 2650, 40, '1.5', guns(FAN), mv=wander(50)),
    boss(6, 120, 750, 150, spawn=(100, 10, [SCOUT(70), SCOUT(110)])), *stop(5, (60, 180), 3100),
    fortress(3520, 900, path([(120, 90, 60), (60, 110, 30), (180, 110, 30)], 12), FAN, 240,
             gun('3', 50, aim=1), 40, 80, (120, '3', 60, 30, 3))],
    [msg(0, '沙漠深处藏着敌人的移动堡垒。', 0), msg(1, '收到，沿着公路追踪。', 0, 0),
     msg(0, '沙漠堡垒现身了！先打掉它身边的炮塔！', 3460), msg(0, '堡垒崩塌了，沙漠归于平静。', -1)])

CELL = lambda kind, slot, hp, g: (30, kind, hp, slot, g)
stage(7, '1.5', 0, [
    *swoop(11, 420), *row(3, (80, 160), 600, 50, '1', guns(RING)), *row(12, (60, 180), 800, 25, '2.5', mv=steer(1, 50)),
    *stop(5, (60, 180), 1000), R0(15, 120, -20, '2', 90, 60, 1250, path([(120, 90, 60), (120, -60, 0)]), guns(BEAM)),
    *vee(0, 1450), *row(14, (60, 180), 1700, 40, gs=guns(FAN)), *row(3, (120,), 1900, 50, '1', guns(FLAK)),
    *swoop(11, 2100, r=60, cy=100), *row(6, (40, 120, 200), 2350, 25, mv=steer(0, 200)),
    *stop(7, (40, 200), 2600), *row(12, (80, 160), 2850, 25, '2.5', mv=steer(1, 50)), *vee(0, 3100),
    board(120, -80, 3480, [
        (-40, [CELL(1, 4, 100, AIM), CELL(2, 5, 100, FAN), (60, 0, 100, 6, 90, SCOUT(90)), CELL(3, 7, 100, AIM)]),
        (-16, [CELL(4, 0, 120, RING), CELL(1, 1, 120, AIM3), CELL(2, 2, 120, FAN), CELL(4, 3, 120, RING)])])],
    [msg(0, '敌军的空中要塞就藏在云层上面。', 0), msg(1, '明白，准备迎战。', 0, 0),
     msg(0, '要塞在头顶上！它的炮台一排一排地压下来了！', 3420), msg(0, '空中要塞被拆掉了。', -1)])

stage(8, '2', 1200, [
    *row(0, (40, 80, 120, 160, 200), 420, mv=wander(40)), *swoop(11, 600),
    cluster(120, 850, 250, 110, [E(11, 40, -20, '3', 90, 20, 0, gs=guns(AIM)), E(11, 200, -20, '3', 90, 20, 0,
                                                                                  gs=guns(AIM))], FLAK),
    *row(14, (60, 180), 1300, 40, gs=guns(FAN)), *row(13, (60, 180), 1400, 30, gs=guns(SILENT)),
    mother(120, 1700, 400, SWAY(3), [SCOUT(70), SCOUT(110)], 80, 12, [(100, True, AIM), (100, False, AIM)]),
    *stop(7, (40, 120, 200), 2300), *row(3, (60, 180), 2500, 50, '1', guns(FLAK)), *vee(0, 2700),
    *row(4, (20,), 2900, 30, deg=60), *row(4, (220,), 2900, 30, deg=120), *swoop(11, 3050),
    launcher(3450, 1300, SWAY(20), AIM3, (70, '2', 10, 10, 1, steer(1, 50)),
             [E(11, 30, -20, '3', 90, 20, 0, gs=guns(AIM)), E(14, 210, -20, '2', 90, 30, 0, gs=guns(FAN))],
             160, 200, 160, 15, 3)],
    [msg(0, '末日舰队的主力出现了。', 0), msg(1, '收到，这一战不能输。', 0, 0),
     msg(0, '末日战舰来了，它的火力非常猛烈！', 3400), msg(0, '末日战舰被击退了！', -1)])

stage(9, '1.5', 0, [
    *vee(0, 420), *swoop(11, 600), *row(15, (60, 180), 800, 60, gs=guns(BEAM), mv=path([(60, 90, 60), (60, -60, 0)])),
    *stop(5, (40, 200), 1000),
    carrier(120, 2150, '1.2', 270, COMPS),
    *row(12, (60, 180), 1700, 25, '2.5', mv=steer(1, 50)), turret(40, 1800, g=1), turret(200, 1800, g=1),
    *escort(0, 120, 1900, 901), tank(1500),
    waves([(1000, [B(7, 60, 1100, 200, BEAM), B(3, 180, 1100, 200, AIM3), B(2, 120, 1180, 250, RING)]),
           (0, [B(3, 40, 100, 250, AIM3), B(4, 200, 100, 250, FAN)])]),
    *row(3, (80, 160), 2800, 50, '1', guns(FLAK)), *swoop(14, 3000), *row(6, (40, 120, 200), 3150, 25, mv=steer(0, 200)),
    fortress(3540, 1100, path([(120, 80, 60), (60, 100, 30), (180, 100, 30)], 15), AIM3, 200,
             gun('3', 40, deg=90, step=0, n=1), 44, 100, (100, '3.5', 45, 30, 4))],
    [msg(0, '最后的战斗，敌军总部就在前方。', 0), msg(1, '全体注意，跟我冲！', 0, 0),
     msg(0, '总部的防线挡住了去路，摧毁全部炮台！', 2550),
     msg(0, '敌军总司令的座舰出现了，决战吧！', 3470), msg(0, '敌军总部被摧毁，战争结束了。', -1)])


# leader.bin: the four planes; emitter sets 0..3 follow the energy level (ControlledActor.addEnergy).
# Then per plane: 幻影 trail ticks, slow-motion factor, beam (variant, up, damage, ticks), aim ticks,
# form ticks; 神盾 bomb-run ticks, wingmen, shield guns, shield hp; 凤凰 core shot (speed, type, hp,
# damage), escort drone, spark ticks and damage; 末日 sub-units, homing volley (ticks, speed, first
# angle, step, count, cooldown, damage), orbiters (hp, radius, every, speed, angle, step, count, damage).
# createEnemy ids 1, 8, 9 and 10 are these plane classes; built by createEnemy they have no emitter
# grid, so no stage uses them.
def P(part, deg, step, n, dmg, t=0, d=3, mv=N): return gun('10', d, deg=deg, step=step, n=n, part=part, shot=bul(t, dmg, mv=mv))
def plane(name, levels, rest): return u(name) + i(len(levels)) + b''.join(blocks(*l) for l in levels) + rest
def ally(x, y, spd, deg): return h(0, 13, X(x), Y(y)) + u(spd) + h(deg, 60, 0) + N + guns(P(1, 270, 0, 1, 5, 2, 6))


LV = [[P(1, 270, 0, 1, 5)], [P(2, 270, 0, 1, 5)], [P(2, 270, 0, 1, 5), P(1, 255, 15, 3, 4, 1, 5)],
      [P(2, 270, 0, 1, 6), P(1, 240, 15, 5, 4, 1, 5)]]
HOMING = LV[:3] + [[P(2, 270, 0, 1, 6), P(1, 240, 30, 3, 5, 3, 7, steer(1, 20))]]
write('leader.bin', i(4) + b''.join([
    plane('幻影战机', LV, h(100) + u('0.5') + h(0, 0, 4, 60) + h(8) + h(150)),
    plane('神盾战机', HOMING, h(100) + i(2) + ally(80, 330, '3', 270) + ally(160, 330, '3', 270)
          + blocks(P(2, 250, 10, 5, 4, 2, 3)) + h(150)),
    plane('凤凰战机', HOMING, u('8') + h(3, 40, 150) + ally(0, 0, '0', 270) + h(160, 15)),
    plane('末日战机', LV, i(3) + ally(60, 330, '3', 270) + ally(120, 340, '3', 270) + ally(180, 330, '3', 270)
          + h(160) + u('6') + h(240, 30, 3, 8, 6) + h(100, 36, 12) + u('5') + h(270, 0, 1, 6))]))
