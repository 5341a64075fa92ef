/*
 * Holds the objects of one level in Vectors and drives their per-frame update, collision tests and
 * drawing; a shared instance is available from getInstance. init must run before anything else,
 * then loadStages reads ControlledActor templates from a binary stream into stagesByName, and
 * loadStage reads one level's records into enemies, turrets, bosses and a MessageBox queue,
 * building their movement behaviours and fire segments. Each frame the update methods advance a
 * list, test it against the lists it may hit, apply damage and call spawnDebris when a kill
 * scatters pickups. Finished bullets, sparks, particles and pickups go to recycle bins that the
 * obtain methods draw from before allocating. ActorSprite and Enemy objects keep map-space
 * positions that hit tests shift by LevelScreen.cameraX and scrollOffset, while the others are
 * compared in screen space. reset empties and nulls every list, so init is required again after
 * it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Each pooled kind of object has an active list and a recycle bin: an item leaves the active list
 * once its update leaves it finished, and the matching obtain method hands it back out instead of
 * allocating. Enemies, ground targets, turrets, bosses, beams and messages have no bin and are
 * simply dropped when done.
 */
public final class StageManager {

    /**
     * Hostile bullets from obtainBullet(false). In state 1 they collide with groundTargets and can
     * be hit by particles and sparks; only those with hp above zero can be locked by beams or
     * struck by missiles, while a beam destroys an hp-zero one on touch.
     */
    private Vector bulletPool;
    /**
     * Finished bullets parked by updateBullets; takeFromPool hands out the first one before
     * creating anything new.
     */
    private Vector bulletRecycleBin;
    /**
     * Projectiles from obtainBullet(true); updateBullets lets each one hit bullets, enemies,
     * turrets and bosses, and never groundTargets.
     */
    private Vector missiles;
    private Vector missileRecycleBin;
    /**
     * Hostile sprites, waiting or active, filled by loadStage and by addEnemy with playerSide
     * false; each is started by updateEnemies once the wave reaches its getX() value.
     */
    private Vector enemies;
    /**
     * Sprites added with addEnemy and playerSide true. Bullets, Worms in playerShotsAlt,
     * particlesAlt and sparksAlt hit them, and updateTargets rams them against enemies and
     * turrets.
     */
    private Vector groundTargets;
    /**
     * Arc effects from obtainSpark(true); they are tested against enemies, bullets, turrets and
     * bosses.
     */
    private Vector sparks;
    private Vector sparkRecycleBin;
    /**
     * Arc effects from obtainSpark(false); they are tested only against groundTargets.
     */
    private Vector sparksAlt;
    private Vector sparksAltRecycleBin;
    /**
     * Trail particles from obtainParticle(true), tested against enemies, bullets, turrets and
     * bosses.
     */
    private Vector particles;
    private Vector particleRecycleBin;
    /**
     * Trail particles from obtainParticle(false), tested only against groundTargets.
     */
    private Vector particlesAlt;
    private Vector particlesAltRecycleBin;
    /**
     * FloatingItem pickups scattered by spawnDebris and collected by the player in
     * updateExplosions; finished ones go to explosionRecycleBin.
     */
    private Vector explosions;
    private Vector explosionRecycleBin;
    /**
     * Objects from loadStage record types 1 and 3: ActorSprite nodes plus the AnimatedSprite
     * leader and Companion members of a formation. updateTurrets starts them by comparing
     * currentWave with their y position.
     */
    private Vector turrets;
    /**
     * Enemy objects read by readBoss for record types 2 and 6; their y stays in map space and
     * updateBosses drives them.
     */
    private Vector bosses;
    /**
     * Worm beams added with addPlayerShot(true); each frame one of them locks onto a single
     * hostile it overlaps.
     */
    private Vector playerShots;
    /**
     * Worm beams added with addPlayerShot(false), which lock onto groundTargets instead.
     */
    private Vector playerShotsAlt;
    /**
     * MessageBox objects in stream order; only the head is drawn, advanced or tested.
     */
    private Vector messages;
    /**
     * Templates read by loadStages, keyed by the name string from the stream; getStage hands out
     * copies, so a stored template is never played itself.
     */
    private Hashtable stagesByName;
    /**
     * Maps the decimal string of a record's reference id to the sprite built from it. readDrop
     * resolves behaviour-kind-4 anchors here, so an anchor must appear earlier in the stream than
     * the record that names it; loadStage clears the table at the start of each level.
     */
    private Hashtable spritesById;
    /**
     * Shared generator used by spawnDebris and pickRandomTarget; it is public, so other classes
     * can draw from the same sequence.
     */
    public Random random;
    /**
     * Countdown over spawnDebris calls: starting at 100 it reaches zero after 100 calls, and the
     * 101st call drops a kind-3 pickup and rearms it to 100.
     */
    private int bombTimer;
    /**
     * Same scheme as bombTimer with 60: the 61st spawnDebris call after arming drops a kind-2
     * pickup and rearms it.
     */
    private int fireTimer;
    /**
     * Boss-group completion test built from record type 6; updateBosses polls it and, once it
     * reports true, kills every boss and sets it back to null.
     */
    private CompletionChecker waveSchedule;
    /**
     * Eagerly built shared instance returned by getInstance; its lists still need init.
     */
    private static StageManager instance = new StageManager();

    public static StageManager getInstance() {
        return instance;
    }

    /**
     * Sets only the generator and both pickup timers; every list stays null until init, so any
     * list method called first throws NullPointerException.
     */
    public StageManager() {
        random = new Random();
        bombTimer = 100;
        fireTimer = 60;
    }

    /**
     * Allocates lists that start with room for five items and grow by five. Calling it again
     * discards whatever the previous lists held, stage templates included, so loadStages must
     * follow before getStage is used.
     */
    public final void init() {
        bulletPool = new Vector(5, 5);
        bulletRecycleBin = new Vector(5, 5);
        missiles = new Vector(5, 5);
        missileRecycleBin = new Vector(5, 5);
        enemies = new Vector(5, 5);
        groundTargets = new Vector(5, 5);
        sparks = new Vector(5, 5);
        sparkRecycleBin = new Vector(5, 5);
        sparksAlt = new Vector(5, 5);
        sparksAltRecycleBin = new Vector(5, 5);
        particles = new Vector(5, 5);
        particleRecycleBin = new Vector(5, 5);
        particlesAlt = new Vector(5, 5);
        particlesAltRecycleBin = new Vector(5, 5);
        explosions = new Vector(5, 5);
        explosionRecycleBin = new Vector(5, 5);
        turrets = new Vector(5, 5);
        bosses = new Vector(5, 5);
        playerShots = new Vector(5, 5);
        playerShotsAlt = new Vector(5, 5);
        messages = new Vector(5, 5);
        stagesByName = new Hashtable();
        spritesById = new Hashtable();
    }

    /**
     * Empties every list, then drops every reference, restores both timers and clears the boss
     * schedule. After this the manager cannot be used until init runs again, and since
     * stagesByName is dropped with the rest, loadStages must also run again.
     */
    public final void reset() {
        bulletPool.removeAllElements();
        bulletRecycleBin.removeAllElements();
        missiles.removeAllElements();
        missileRecycleBin.removeAllElements();
        enemies.removeAllElements();
        groundTargets.removeAllElements();
        sparks.removeAllElements();
        sparkRecycleBin.removeAllElements();
        sparksAlt.removeAllElements();
        sparksAltRecycleBin.removeAllElements();
        particles.removeAllElements();
        particleRecycleBin.removeAllElements();
        particlesAlt.removeAllElements();
        particlesAltRecycleBin.removeAllElements();
        explosions.removeAllElements();
        explosionRecycleBin.removeAllElements();
        turrets.removeAllElements();
        bosses.removeAllElements();
        playerShots.removeAllElements();
        playerShotsAlt.removeAllElements();
        messages.removeAllElements();
        spritesById.clear();
        bombTimer = 100;
        fireTimer = 60;
        waveSchedule = null;
        bulletPool = null;
        bulletRecycleBin = null;
        missiles = null;
        missileRecycleBin = null;
        enemies = null;
        groundTargets = null;
        sparks = null;
        sparkRecycleBin = null;
        sparksAlt = null;
        sparksAltRecycleBin = null;
        particles = null;
        particleRecycleBin = null;
        particlesAlt = null;
        particlesAltRecycleBin = null;
        explosions = null;
        explosionRecycleBin = null;
        turrets = null;
        bosses = null;
        playerShots = null;
        playerShotsAlt = null;
        messages = null;
        stagesByName = null;
        spritesById = null;
    }

    /**
     * Paints only the head of the queue; later messages wait until popMessage or clearMessagesAt
     * removes it. Nothing is drawn when the queue is empty.
     */
    public final void drawMessage(Graphics g) {
        if (!messages.isEmpty()) {
            MessageBox msg = (MessageBox) messages.firstElement();
            msg.paint(g);
        }
    }

    /**
     * Checks the head's level against targetWave: any level from 0 up to targetWave is due, and a
     * negative level is due only when it equals targetWave. Example: level 3 with targetWave 5 is
     * due, level -1 with targetWave 5 is not, level -1 with targetWave -1 is. An empty queue is
     * never due.
     */
    public final boolean isMessageDue(int targetWave) {
        if (!messages.isEmpty()) {
            MessageBox msg = (MessageBox) messages.firstElement();
            return (msg.level >= 0 && msg.level <= targetWave) || msg.level == targetWave;
        }
        return false;
    }

    /**
     * Asks the head to advance; it is removed only when advancePage returns true, otherwise it
     * stays at the head for its next page. An empty queue is left alone.
     */
    public final void popMessage() {
        if (!messages.isEmpty()) {
            MessageBox msg = (MessageBox) messages.firstElement();
            if (msg.advancePage()) {
                messages.removeElement(msg);
            }
        }
    }

    /**
     * Removes the run of messages at the front that share the head's level, stopping at the first
     * different level. Example: levels [2, 2, 4, 2] leave [4, 2], because the 4 ends the run
     * before the last 2 is reached.
     */
    public final void clearMessagesAt() {
        if (!messages.isEmpty()) {
            MessageBox head = (MessageBox) messages.firstElement();
            int rank = head.level;
            while (true) {
                // The emptiness test must come before firstElement, which throws
                // NoSuchElementException on an empty Vector.
                if (messages.isEmpty()) {
                    break;
                }
                MessageBox msg = (MessageBox) messages.firstElement();
                if (msg.level != rank) {
                    break;
                }
                messages.removeElement(msg);
            }
        }
    }

    /**
     * Files a beam in playerShots when playerSide is true and in playerShotsAlt otherwise; the two
     * lists are tested against opposite sides.
     */
    public final void addPlayerShot(Worm s, boolean playerSide) {
        if (playerSide) {
            playerShots.addElement(s);
        } else {
            playerShotsAlt.addElement(s);
        }
    }

    /**
     * playerShotsAlt beams are drawn first, so playerShots beams paint over them where they cross.
     */
    public final void drawPlayerShots(Graphics g, int cx, int cy) {
        for (int i = 0; i < playerShotsAlt.size(); i++) {
            Worm s = (Worm) playerShotsAlt.elementAt(i);
            s.draw(g, cx, cy);
        }
        for (int i = 0; i < playerShots.size(); i++) {
            Worm s = (Worm) playerShots.elementAt(i);
            s.draw(g, cx, cy);
        }
    }

    /**
     * Advances each Worm in playerShotsAlt and lets it lock onto the overlapping live ground
     * target with the largest integer y, the one lowest on screen. The chosen target takes damage
     * equal to the beam's speed on every frame the beam is held on it.
     */
    public final void updateEnemyShots() {
        for (int i = 0; i < playerShotsAlt.size(); i++) {
            Worm s = (Worm)playerShotsAlt.elementAt(i);
            // Only beams in state 1 act; any other state removes the beam for good, with no
            // recycle bin.
            if (s.state == 1) {
                s.update();
                Actor target = null;
                for (int j = 0; j < groundTargets.size(); j++) {
                    Sprite m = (Sprite)groundTargets.elementAt(j);
                    // findHit returns -1 for no contact, otherwise the contact offset stored
                    // below. A candidate replaces the current target only when strictly lower, so
                    // on equal y the earlier list entry wins.
                    if (m.state == 1 && s.findHit(m,0) != -1 && (target == null || FixedMath.toInt(target.posY) < FixedMath.toInt(m.posY))) {
                        target = m;
                    }
                }
                // With nothing in reach the beam stops firing for this frame.
                if (target == null) {
                    s.firing = false;

                } else {
                    // When the hit leaves the target with hp above zero the beam keeps firing at
                    // the contact offset; when it drops hp to zero or below, firing and offset
                    // keep their previous values.
                    target.damage(s.speed);
                    if (target.hp > 0) {
                        s.firing = true;
                        s.offset = s.findHit(target,0);
                    }
                }
            } else {
                playerShotsAlt.removeElement(s);
                // Steps back because removeElement shifted the next beam into index i; without it
                // that beam would miss its update this frame.
                i--;
            }
        }

    }

    /**
     * Same scheme as updateEnemyShots but across four hostile lists in order: enemies, bulletPool,
     * turrets, bosses. Enemies and bullets are compared by raw integer y, while turrets and
     * bosses, which sit in map space, have LevelScreen.scrollOffset subtracted first. The winner
     * takes damage equal to the beam's speed.
     */
    public final void updatePlayerShots() {
        for (int i = 0; i < playerShots.size(); i++) {
            Worm s = (Worm)playerShots.elementAt(i);
            if (s.state == 1) {
                s.update();
                Actor target = null;
                for (int j = 0; j < enemies.size(); j++) {
                    Sprite e = (Sprite)enemies.elementAt(j);
                    if (e.state == 1 && s.findHit(e,0) != -1 && (target == null || FixedMath.toInt(target.posY) < FixedMath.toInt(e.posY))) {
                        target = e;
                    }
                }
                for (int j = 0; j < bulletPool.size(); j++) {
                    SpriteAnimation2 bullet = (SpriteAnimation2)bulletPool.elementAt(j);
                    // Bullets with hp zero or less cannot be locked; a state-1 one touched under
                    // findHit mode 3 is destroyed outright while the beam carries on to its chosen
                    // target. Bullets in any other state are ignored.
                    if (bullet.state != 1 || bullet.hp <= 0) {
                        if (bullet.state == 1 && s.findHit(bullet,3) != -1) {
                            bullet.die();
                        }
                    } else
                    if (s.findHit(bullet,0) != -1 && (target == null || FixedMath.toInt(target.posY) < FixedMath.toInt(bullet.posY))) {
                        target = bullet;
                    }
                }
                for (int j = 0; j < turrets.size(); j++) {
                    ActorSprite m = (ActorSprite)turrets.elementAt(j);
                    // A turret wins if nothing is chosen yet, if the current target is an
                    // ActorSprite whose scroll-shifted y is smaller than the turret's, or if the
                    // current target's raw integer y is smaller than the turret's shifted y.
                    if (m.state == 1 && s.findHit(m,0) != -1 && (target == null
                            || target instanceof ActorSprite && FixedMath.toInt(FixedMath.subtract(target.posY, LevelScreen.scrollOffset)) < FixedMath.toInt(FixedMath.subtract(m.posY, LevelScreen.scrollOffset))
                            || FixedMath.toInt(target.posY) < FixedMath.toInt(FixedMath.subtract(m.posY, LevelScreen.scrollOffset)))) {
                        target = m;
                    }
                }
                for (int j = 0; j < bosses.size(); j++) {
                    Enemy m = (Enemy)bosses.elementAt(j);
                    // Bosses follow the turret rule, with Enemy added to the kinds whose y is
                    // shifted by scrollOffset before comparing.
                    if (m.state == 1 && s.findHit(m,0) != -1 && (target == null
                            || (target instanceof ActorSprite || target instanceof Enemy) && FixedMath.toInt(FixedMath.subtract(target.posY, LevelScreen.scrollOffset)) < FixedMath.toInt(FixedMath.subtract(m.posY, LevelScreen.scrollOffset))
                            || FixedMath.toInt(target.posY) < FixedMath.toInt(FixedMath.subtract(m.posY, LevelScreen.scrollOffset)))) {
                        target = m;
                    }
                }

                if (target == null) {
                    s.firing = false;
                }
                else {
                    target.damage(s.speed);
                    // Only Enemy kills scatter pickups and add the target's dirY to
                    // SaveData.scoreA here; objects in enemies and turrets are rewarded by
                    // updateEnemies and updateTurrets when they reach state 3 with hp at or below
                    // zero.
                    if (target instanceof Enemy && target.hp <= 0) {
                        spawnDebris(target);
                        SaveData.scoreA += target.dirY;
                    }
                    if (target.hp > 0) {
                        s.firing = true;
                        s.offset = s.findHit(target, 0);
                    }
                }
            } else {
                playerShots.removeElement(s);
                i--;
            }
        }
    }

    /**
     * Hands out a TrailActor already placed in the chosen side's active list: the first recycled
     * one if the bin has any, otherwise a new one. Only new particles run loadFrames; recycled
     * ones keep the frames they loaded when first created, and nothing here resets their state or
     * position.
     */
    public final TrailActor obtainParticle(boolean playerSide) {
        Vector recycleBin, active;
        if (playerSide) {
            recycleBin = particleRecycleBin;
            active = particles;
        } else {
            recycleBin = particlesAltRecycleBin;
            active = particlesAlt;
        }
        if (!recycleBin.isEmpty()) {
            TrailActor item = (TrailActor)recycleBin.firstElement();
            recycleBin.removeElement(item);
            active.addElement(item);
            return item;
        }
        TrailActor item = new TrailActor();
        item.loadFrames();
        active.addElement(item);
        return item;
    }

    /**
     * Player-side particles are drawn first and the other side's on top; there is no state filter
     * here.
     */
    public final void drawParticles(Graphics g, int cx, int cy) {
        for (int i = 0; i < particles.size(); i++) {
            TrailActor p = (TrailActor)particles.elementAt(i);
            p.draw(g, cx, cy);
        }
        for (int i = 0; i < particlesAlt.size(); i++) {
            TrailActor p = (TrailActor)particlesAlt.elementAt(i);
            p.draw(g, cx, cy);
        }
    }

    /**
     * Updates each particle, then tests a state-1 particle against its opposing lists only while
     * its integer position lies strictly inside the screen, so one at x 0 or x Screen.width is
     * skipped. State 3 moves it to the recycle bin; any other state keeps it in the list without
     * hit tests.
     */
    public final void updateParticles() {
        for (int i = 0; i < particles.size(); i++) {
            TrailActor p = (TrailActor)particles.elementAt(i);
            p.update();
            if (p.state == 1) {
                if (FixedMath.toInt(p.posX) > 0 && FixedMath.toInt(p.posX) < Screen.width && FixedMath.toInt(p.posY) > 0 && FixedMath.toInt(p.posY) < Screen.height) {
                    for (int j = 0; j < enemies.size(); j++) {
                        Sprite target = (Sprite)enemies.elementAt(j);
                        if (target.state == 1) {
                            // applyParticleHit kills the particle on contact, but these loops do
                            // not re-check it, so one particle can still damage further targets it
                            // overlaps in the same frame.
                            applyParticleHit(p, (Actor)target);
                        }
                    }
                    for (int j = 0; j < bulletPool.size(); j++) {
                        SpriteAnimation2 target = (SpriteAnimation2)bulletPool.elementAt(j);
                        if (target.state == 1) {
                            applyParticleHit(p, (Actor)target);
                        }
                    }
                    for (int j = 0; j < turrets.size(); j++) {
                        ActorSprite target = (ActorSprite)turrets.elementAt(j);
                        if (target.state == 1) {
                            applyParticleHit(p, (Actor)target);
                        }
                    }
                    for (int j = 0; j < bosses.size(); j++) {
                        Enemy target = (Enemy)bosses.elementAt(j);
                        if (target.state == 1) {
                            applyParticleHit(p, (Actor)target);
                        }
                    }
                }
                p.checkBounds();
            } else if (p.state == 3) {
                particles.removeElement(p);
                particleRecycleBin.addElement(p);
                i--;
            }
        }
        for (int i = 0; i < particlesAlt.size(); i++) {
            TrailActor p = (TrailActor)particlesAlt.elementAt(i);
            p.update();
            if (p.state == 1) {
                if (FixedMath.toInt(p.posX) > 0 && FixedMath.toInt(p.posX) < Screen.width && FixedMath.toInt(p.posY) > 0 && FixedMath.toInt(p.posY) < Screen.height) {
                    for (int j = 0; j < groundTargets.size(); j++) {
                        Sprite target = (Sprite)groundTargets.elementAt(j);
                        if (target.state == 1) {
                            applyParticleHit(p, (Actor)target);
                        }
                    }
                }
                p.checkBounds();
            } else if (p.state == 3) {
                particlesAlt.removeElement(p);
                particlesAltRecycleBin.addElement(p);
                i--;
            }
        }
    }

    /**
     * Same reuse rule as obtainParticle, but a new ArcEffect is returned without any loadFrames
     * call.
     */
    public final ArcEffect obtainSpark(boolean playerSide) {
        Vector recycleBin, active;
        if (!playerSide) {
            recycleBin = sparksAltRecycleBin;
            active = sparksAlt;
        } else {
            recycleBin = sparkRecycleBin;
            active = sparks;
        }
        if (!recycleBin.isEmpty()) {
            ArcEffect item = (ArcEffect)recycleBin.firstElement();
            recycleBin.removeElement(item);
            active.addElement(item);
            return item;
        }
        ArcEffect item = new ArcEffect();
        active.addElement(item);
        return item;
    }

    public final void drawSparks(Graphics g, int cx, int cy) {
        for (int i = 0; i < sparks.size(); i++) {
            ArcEffect s = (ArcEffect)sparks.elementAt(i);
            s.draw(g, cx, cy);
        }
        for (int i = 0; i < sparksAlt.size(); i++) {
            ArcEffect s = (ArcEffect)sparksAlt.elementAt(i);
            s.draw(g, cx, cy);
        }
    }

    /**
     * The on-screen test uses the arc's end point, endX and endY, rather than its start. Unlike
     * particles, a spark not in state 1 after update is recycled at once whatever its state, and
     * applySparkHit never ends the spark, so it damages every target it touches on every frame it
     * stays live.
     */
    public final void updateSparks() {
        for (int i = 0; i < sparks.size(); i++) {
            ArcEffect s = (ArcEffect)sparks.elementAt(i);
            s.update();
            if (s.state == 1) {
                if (FixedMath.toInt(s.endX) > 0 && FixedMath.toInt(s.endX) < Screen.width && FixedMath.toInt(s.endY) > 0 && FixedMath.toInt(s.endY) < Screen.height) {
                    for (int j = 0; j < enemies.size(); j++) {
                        Sprite target = (Sprite)enemies.elementAt(j);
                        if (target.state == 1) {
                            applySparkHit(s, (Actor)target);
                        }
                    }
                    for (int j = 0; j < bulletPool.size(); j++) {
                        SpriteAnimation2 target = (SpriteAnimation2)bulletPool.elementAt(j);
                        if (target.state == 1) {
                            applySparkHit(s, (Actor)target);
                        }
                    }
                    for (int j = 0; j < turrets.size(); j++) {
                        ActorSprite target = (ActorSprite)turrets.elementAt(j);
                        if (target.state == 1) {
                            applySparkHit(s, (Actor)target);
                        }
                    }
                    for (int j = 0; j < bosses.size(); j++) {
                        Enemy target = (Enemy)bosses.elementAt(j);
                        if (target.state == 1) {
                            applySparkHit(s, (Actor)target);
                        }
                    }
                }
                s.checkBounds();
            } else {
                sparks.removeElement(s);
                sparkRecycleBin.addElement(s);
                i--;
            }
        }
        for (int i = 0; i < sparksAlt.size(); i++) {
            ArcEffect s = (ArcEffect)sparksAlt.elementAt(i);
            s.update();
            if (s.state == 1) {
                if (FixedMath.toInt(s.endX) > 0 && FixedMath.toInt(s.endX) < Screen.width && FixedMath.toInt(s.endY) > 0 && FixedMath.toInt(s.endY) < Screen.height) {
                    for (int j = 0; j < groundTargets.size(); j++) {
                        Sprite target = (Sprite)groundTargets.elementAt(j);
                        if (target.state == 1) {
                            applySparkHit(s, (Actor)target);
                        }
                    }
                }
                s.checkBounds();
            } else {
                sparksAlt.removeElement(s);
                sparksAltRecycleBin.addElement(s);
                i--;
            }
        }
    }

    /**
     * playerSide true takes from the missile pool, false from the hostile bullet pool; both go
     * through takeFromPool.
     */
    public final SpriteAnimation2 obtainBullet(boolean playerSide) {
        if (playerSide) {
            return takeFromPool(missileRecycleBin, missiles);
        }
        return takeFromPool(bulletRecycleBin, bulletPool);
    }

    /**
     * Moves the first recycled item into active and returns it, or creates a new SpriteAnimation2
     * when the bin is empty. Either way the result is already in active, and no frames are loaded
     * and no state is reset here.
     */
    private static SpriteAnimation2 takeFromPool(Vector recycleBin, Vector active) {
        if (!recycleBin.isEmpty()) {
            SpriteAnimation2 item = (SpriteAnimation2)recycleBin.firstElement();
            recycleBin.removeElement(item);
            active.addElement(item);
            return item;
        }
        SpriteAnimation2 item = new SpriteAnimation2();
        active.addElement(item);
        return item;
    }

    /**
     * States 0 and 3 are not drawn; state 3 items are the ones updateBullets moves to a recycle
     * bin.
     */
    public final void drawBullets(Graphics g, int cx, int cy) {
        for (int i = 0; i < bulletPool.size(); i++) {
            SpriteAnimation2 b = (SpriteAnimation2)bulletPool.elementAt(i);
            if (b.state != 0 && b.state != 3) {
                b.draw(g, cx, cy);
            }
        }
        for (int i = 0; i < missiles.size(); i++) {
            SpriteAnimation2 w = (SpriteAnimation2)missiles.elementAt(i);
            if (w.state != 0 && w.state != 3) {
                w.draw(g, cx, cy);
            }
        }
    }

    /**
     * Hostile bullets first, then missiles. A bullet in state 3 after update is recycled; one in
     * state 1 and strictly on screen is tested against every live ground target; any other state
     * is only updated and kept, without a bounds check.
     */
    public final void updateBullets() {
        for (int i = 0; i < bulletPool.size(); i++) {
            SpriteAnimation2 b = (SpriteAnimation2)bulletPool.elementAt(i);
            b.update();
            if (b.state == 3) {
                bulletPool.removeElement(b);
                i--;
                bulletRecycleBin.addElement(b);
            } else if (b.state == 1) {
                if (FixedMath.toInt(b.posX) > 0 && FixedMath.toInt(b.posX) < Screen.width && FixedMath.toInt(b.posY) > 0 && FixedMath.toInt(b.posY) < Screen.height) {
                    for (int j = 0; j < groundTargets.size(); j++) {
                        Sprite target = (Sprite)groundTargets.elementAt(j);
                        if (target.state == 1) {
                            // A bullet with hp above zero trades blows through resolveHit, where
                            // either side or both may die; one with hp zero or less hits
                            // one-sidedly, dying and dealing its speed as damage.
                            if (b.hp > 0) {
                                resolveHit((Actor)b, (Actor)target);
                            } else {
                                applyOneSidedHit((Actor)b, (Actor)target);
                            }
                        }
                    }
                }
                b.checkBounds();
            }
        }
        // Missiles strike only bullets with hp above zero, so hp-zero bullets pass through them.
        // applyOneSidedHit calls die on the missile, but these loops never re-check its state, so
        // a missile overlapping several targets damages all of them in the same frame.
        for (int i = 0; i < missiles.size(); i++) {
            SpriteAnimation2 missile = (SpriteAnimation2)missiles.elementAt(i);
            missile.update();
            if (missile.state == 3) {
                missiles.removeElement(missile);
                i--;
                missileRecycleBin.addElement(missile);
            } else if (missile.state == 1) {
                if (FixedMath.toInt(missile.posX) > 0 && FixedMath.toInt(missile.posX) < Screen.width && FixedMath.toInt(missile.posY) > 0 && FixedMath.toInt(missile.posY) < Screen.height) {
                    for (int j = 0; j < bulletPool.size(); j++) {
                        SpriteAnimation2 bullet = (SpriteAnimation2)bulletPool.elementAt(j);
                        if (bullet.state == 1 && bullet.hp > 0) {
                            applyOneSidedHit((Actor)missile, (Actor)bullet);
                        }
                    }
                    for (int j = 0; j < enemies.size(); j++) {
                        Sprite target = (Sprite)enemies.elementAt(j);
                        if (target.state == 1) {
                            applyOneSidedHit((Actor)missile, (Actor)target);
                        }
                    }
                    for (int j = 0; j < turrets.size(); j++) {
                        ActorSprite target = (ActorSprite)turrets.elementAt(j);
                        if (target.state == 1) {
                            applyOneSidedHit((Actor)missile, (Actor)target);
                        }
                    }
                    for (int j = 0; j < bosses.size(); j++) {
                        Enemy target = (Enemy)bosses.elementAt(j);
                        if (target.state == 1) {
                            applyOneSidedHit((Actor)missile, (Actor)target);
                        }
                    }
                }
                missile.checkBounds();
            }
        }
    }

    /**
     * Maps a record's type id to a new, unconfigured sprite: ids 0 to 15 each name one class and
     * any other id returns null. readEnemy calls methods on the result at once, so an unknown id
     * ends in a NullPointerException that the load method's catch prints, abandoning the rest of
     * the stream.
     */
    public static Sprite createEnemy(int typeId) {
        switch (typeId) {
            case 8: return new Fighter();
            case 9: return new CharacterSprite();
            case 2: return new SpinnerSprite();
            case 3: return new Bomb();
            case 4: return new SpriteAnimation();
            case 1: return new SelectionScreen();
            case 5: return new SimpleSprite();
            case 6: return new FrameSprite();
            case 0: return new DirectionalSprite();
            case 7: return new FrameAnimation();
            case 10: return new ShooterUnit();
            case 11: return new DirectionalSprite2();
            case 12: return new EffectSprite();
            case 13: return new BranchSprite();
            case 14: return new MultiFrameSprite();
            case 15: return new TwoPhaseSprite();
            default: return null;
        }
    }

    /**
     * Reads one sprite record without registering it: a discarded short, type id, x and y through
     * toScreenX and toScreenY, a fixed-point direction string, then three shorts for the speed
     * argument of setPositionAndVelocity, for setHeading and for setX. The optional behaviour and
     * the optional child segments follow in that stream order; unlike readEnemyWithId no power
     * record is read after them.
     */
    private Sprite readEnemy(DataInputStream in) throws Exception {
        // In readEnemyWithId's layout this first short is the reference id; here it is skipped, so
        // both layouts match byte for byte up to the power flag.
        in.readShort();
        short typeId = in.readShort();
        short startX = in.readShort();
        short startY = in.readShort();
        int startDir = FixedMath.parse(in.readUTF());
        short speed = in.readShort();
        short spawnWave = in.readShort();
        short hp = in.readShort();
        Sprite enemy = createEnemy(typeId);
        enemy.setPositionAndVelocity(toScreenX(FixedMath.fromInt(startX)), toScreenY(FixedMath.fromInt(startY)), startDir, speed);
        enemy.setHeading(spawnWave, 0);
        enemy.setX(hp);
        enemy.behavior = readDrop(in, enemy);
        enemy.setChildren(readSegments(in, enemy));

        return enemy;
    }

    /**
     * Same layout as readEnemy, except that the first short is kept as the key under which the
     * sprite goes into spritesById, and an optional power record is read after the segments.
     * Registration happens before the behaviour is read, so a behaviour inside this record may
     * name this sprite's own id.
     */
    private Sprite readEnemyWithId(DataInputStream in) throws Exception {
        short refId = in.readShort();
        short typeId = in.readShort();
        short startX = in.readShort();
        short startY = in.readShort();
        int startDir = FixedMath.parse(in.readUTF());
        short speed = in.readShort();
        short spawnWave = in.readShort();
        short hp = in.readShort();
        Sprite enemy = createEnemy(typeId);
        spritesById.put(String.valueOf(refId), enemy);
        enemy.setPositionAndVelocity(toScreenX(FixedMath.fromInt(startX)), toScreenY(FixedMath.fromInt(startY)), startDir, speed);
        enemy.setHeading(spawnWave, 0);
        enemy.setX(hp);
        enemy.behavior = readDrop(in, enemy);
        enemy.setChildren(readSegments(in, enemy));

        // Reads past the optional power record so the next field starts at the right byte.
        readOptionalPower(in);

        return enemy;
    }

    /**
     * Reads an Enemy record: reference id, sequence, x, y, then a short converted by
     * Actor.angleToDirection into angle and two more shorts for setHeading and setX. Only x passes
     * through toScreenX; y stays in map space, matching the scrollOffset subtraction hit tests
     * apply to Enemy. Segments and an optional power record follow, then an optional list of
     * sub-sprites read with readEnemyWithId, each registered by id, and two shorts passed with
     * them to setup.
     */
    private Enemy readBoss(DataInputStream in) throws Exception {
        short refId = in.readShort();
        short sequence = in.readShort();
        short startX = in.readShort();
        short startY = in.readShort();
        short speed = in.readShort();
        short hp = in.readShort();
        short exitDir = in.readShort();
        Enemy boss = new Enemy();
        // Registered before its segments and sub-sprites are read, so behaviours inside them can
        // refer to this boss by id.
        spritesById.put(String.valueOf(refId), boss);
        boss.sequence = sequence;
        boss.setPosition(toScreenX(FixedMath.fromInt(startX)), FixedMath.fromInt(startY));
        boss.angle = Actor.angleToDirection(speed);
        boss.setHeading((int)hp, 0);
        boss.setX((int)exitDir);
        boss.setChildren(readSegments(in, boss));

        readOptionalPower(in);

        boolean hasSubBosses = in.readBoolean();
        if (hasSubBosses) {
            short count = in.readShort();
            // A count of zero gives an empty array; a negative count throws
            // NegativeArraySizeException and aborts the load.
            Sprite[] subBosses = new Sprite[count];
            for (int i = 0; i < count; i++) {
                subBosses[i] = readEnemyWithId(in);
            }
            short triggerWave = in.readShort();
            short returnDir = in.readShort();
            boss.setup(subBosses, triggerWave, returnDir);
        }
        return boss;
    }

    /**
     * Reads a stage count, then that many records: a name string, the frame sets, then a tail
     * whose layout depends on the name. Each stage enters stagesByName as soon as its name is
     * read, so when a later read throws, that partly configured stage stays stored and the stages
     * after it are never read. The stream is closed in every case.
     */
    public final void loadStages(InputStream inputStream) {


        try {
            DataInputStream in = new DataInputStream(inputStream);
            int stageCount = in.readInt();
            for (int s = 0; s < stageCount; s++) {
                String stageName = in.readUTF();
                System.out.println("name:" + stageName);
                ControlledActor stage = null;
                // The name is matched against three fixed strings to pick SelectionScreen, Fighter
                // or CharacterSprite, with ShooterUnit for any other name; the same comparisons
                // below pick the tail layout, so class and tail format stay in step.
                if (stageName.equals("\u5e7b\u5f71\u6218\u673a")) {
                    stage = new SelectionScreen();
                } else if (stageName.equals("\u795e\u76fe\u6218\u673a")) {
                    stage = new Fighter();
                } else if (stageName.equals("\u51e4\u51f0\u6218\u673a")) {
                    stage = new CharacterSprite();
                } else {
                    stage = new ShooterUnit();
                }
                stagesByName.put(stageName, stage);
                // Frame sets are read with readBlocks, which has no presence flag: every set is
                // present, though it may hold zero entries.
                int spriteSheetCount = in.readInt();
                ChildSprite[][] frameSet = new ChildSprite[spriteSheetCount][];
                for (int f = 0; f < spriteSheetCount; f++) {
                    // readBlocks does not read its third argument and returns a new array, so
                    // passing the still-null slot is harmless.
                    frameSet[f] = readBlocks(in, (Actor)stage, frameSet[f]);
                }
                stage.setFrames(frameSet);
                short spawnHPs;
                if (stageName.equals("\u5e7b\u5f71\u6218\u673a")) {
                    // SelectionScreen tail: a short for extraSteps, a fixed-point string into the
                    // static SelectionScreen.maxSteps, shared by every SelectionScreen so the last
                    // one loaded sets it, a Worm template of four shorts, a short passed with it
                    // to attach, and a final short for bonusSteps.
                    spawnHPs = in.readShort();
                    SelectionScreen.maxSteps = FixedMath.parse(in.readUTF());
                    ((SelectionScreen)stage).extraSteps = spawnHPs;

                    short bulletId = in.readShort(), v1 = in.readShort(), v2 = in.readShort(), v3 = in.readShort();
                    short attachCycleY = in.readShort();
                    Worm bullet = new Worm();
                    bullet.setVariant((int)bulletId);
                    bullet.angle = v1;
                    bullet.setSpeed((int)v2);
                    bullet.layer = v3;
                    ((SelectionScreen)stage).attach(bullet, attachCycleY);

                    spawnHPs = in.readShort();
                    ((SelectionScreen)stage).bonusSteps = spawnHPs;
                } else if (stageName.equals("\u795e\u76fe\u6218\u673a")) {
                    // Fighter tail: hitLimit, an int count of escorts read with readEnemy, so they
                    // carry no ids and no power record, then a readBlocks list of gun segments and
                    // one short passed with them to setTurrets.
                    short hitLimit = in.readShort();
                    ((Fighter)stage).hitLimit = hitLimit;
                    int escortCount = in.readInt();
                    Sprite[] escorts = new Sprite[escortCount];
                    for (int i = 0; i < escortCount; i++) {
                        escorts[i] = readEnemy(in);
                    }
                    ((Fighter)stage).wingmen = escorts;
                    ChildSprite[] gunSegments = readBlocks(in, (Actor)stage, null);
                    short sx = in.readShort();
                    ((Fighter)stage).setTurrets( gunSegments, sx);
                }  else if (stageName.equals("\u51e4\u51f0\u6218\u673a")) {
                    // CharacterSprite tail: a direction string, three shorts that configure a
                    // SpriteAnimation2 template whose velocity comes from Angles.offsetX and
                    // offsetY of that direction with 270, then a readEnemy sprite for
                    // bulletFactory and two shorts for setShotParams.
                    int anchorAngle = FixedMath.parse(in.readUTF());
                    short anchorOffX = in.readShort();
                    short anchorOffY = in.readShort();
                    short coreSpawnWave = in.readShort();
                    SpriteAnimation2 coreSkin = new SpriteAnimation2();
                    coreSkin.setType((int)anchorOffX);
                    coreSkin.setHeading((int)anchorOffY, (int)coreSpawnWave);
                    coreSkin.setVelocity(Angles.offsetX(anchorAngle, 270), Angles.offsetY(anchorAngle, 270));
                    ((CharacterSprite)stage).target = coreSkin;
                    ((CharacterSprite)stage).bulletFactory = readEnemy(in);
                    short boostTravel = in.readShort();
                    short boostCycle = in.readShort();
                    ((CharacterSprite)stage).setShotParams( boostTravel, boostCycle);
                } else {
                    short fireSegmentCount;
                    // ShooterUnit tail: an int count of sub-units read with readEnemy, then seven
                    // burst fields (short, fixed-point string, five shorts), then eight projectile
                    // fields (three shorts, fixed-point string, short, three shorts).
                    int unitCount = in.readInt();
                    Sprite[] children = new Sprite[unitCount];
                    for (int i = 0; i < unitCount; i++) {
                        children[i] = readEnemy(in);
                    }
                    ((ShooterUnit)stage).subUnits = children;
                    fireSegmentCount = in.readShort();
                    int fireSegmentFrame = FixedMath.parse(in.readUTF());
                    short rank = in.readShort();
                    short defaultGap = in.readShort();
                    short minAngle = in.readShort();
                    short sweepRange = in.readShort();
                    short sweepGap = in.readShort();
                    ((ShooterUnit)stage).setBurstParams(fireSegmentCount, fireSegmentFrame, rank, defaultGap, minAngle, sweepRange, sweepGap);
                    // The first two of these shorts are read as cursorStride then angleWave but
                    // handed to setProjectileParams with angleWave first, so stream order and
                    // parameter order differ for them.
                    short cursorStride = in.readShort(), angleWave = in.readShort(), segmentSpread = in.readShort();
                    int hpFx = FixedMath.parse(in.readUTF());
                    short recoverFrames = in.readShort();
                    short coverageMin = in.readShort(), pressureTick = in.readShort(), coverageMax = in.readShort();
                    ((ShooterUnit)stage).setProjectileParams(angleWave, cursorStride, segmentSpread, hpFx, recoverFrames, coverageMin, pressureTick, coverageMax);
                }
            }
        } catch (Exception e) {
            // Any read failure, including EOFException from a stream that ends early, lands here;
            // stages parsed before it stay usable.
            e.printStackTrace();
        } finally {
            try {
                // Closes the caller's stream on success and on failure, so the caller cannot read
                // further from it.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Reads one level and appends it to the current lists, so objects from an earlier level remain
     * unless the lists were emptied first. Header: an ignored short, a fixed-point scroll speed
     * string, a short that sets the starting scroll offset, another ignored short and the start
     * scroll; then an int count of typed records and finally the message queue.
     */
    public final void loadStage(InputStream inputStream) {
        System.out.println("loadStage");
        try {
            DataInputStream in = new DataInputStream(inputStream);
            System.out.println("start load enemy");
            in.readShort();
            short loops;
            String str = in.readUTF();
            System.out.println("mapSpeed:" + str);
            int mapLength = FixedMath.parse(str);
            LevelScreen.scrollSpeed = mapLength;
            System.out.println("mapSpeed_FP:" + FixedMath.toText(mapLength));
            // The starting offset is map height minus screen height minus the stream short, in
            // fixed point. Example: mapHeight 2000, Screen.height 320 and a short of 100 give
            // 1580.
            mapLength = FixedMath.fromInt(LevelScreen.mapHeight - Screen.height - in.readShort());
            LevelScreen.scrollOffset = mapLength;
            System.out.println("mapY_FP:" + FixedMath.toText(mapLength));
            in.readShort();
            LevelScreen.startScroll = in.readShort();
            System.out.println("cycleY:" + LevelScreen.startScroll);
            int enemyCount = in.readInt();
            // Ratings are reset and ids cleared before any record, so ids need only be unique
            // within one level and a reference can never resolve to a sprite of an earlier level.
            SaveData.resetRatings();
            spritesById.clear();
            for (int i = 0; i < enemyCount; i++) {
                // Progress runs 0 to 99 percent and is passed on in tenths. Example: with 40
                // records, record 13 gives 13 * 100 / 40 = 32 and advanceProgress receives 3. A
                // count of zero skips the loop, so the division never meets a zero divisor.
                loops = (short)(i * 100 / enemyCount);
                LoadingScreen.advanceProgress(loops / 10);
                // Record type byte, 0 to 10; any other value reads nothing more for that record,
                // so the bytes that follow would be taken as the next type byte.
                byte enemyType = in.readByte();
                if (enemyType == 0) {
                    // Type 0: one registered sprite added to enemies.
                    Sprite enemy = readEnemyWithId(in);
                    enemies.addElement(enemy);
                }
                else if (enemyType == 1) {
                    // Type 1: an ActorSprite for turrets: id, two shorts for setGroupAndType, x
                    // through toScreenX, y kept in map space, a direction string, then shorts for
                    // speed, setHeading and setX, followed by behaviour, segments and an optional
                    // power record.
                    short op, startX, startY, wave, hp, spawnWave, enemyId;
                    int startDir;
                    enemyId = in.readShort();
                    startX = in.readShort();
                    startY = in.readShort();
                    wave = in.readShort();
                    op = in.readShort();
                    startDir = FixedMath.parse(in.readUTF());
                    hp = in.readShort();
                    spawnWave = in.readShort();
                    loops = in.readShort();
                    ActorSprite node = new ActorSprite();
                    spritesById.put(String.valueOf(enemyId), node);
                    node.setGroupAndType((int)startX, (int)startY);
                    node.setPositionAndVelocity(toScreenX(FixedMath.fromInt(wave)), FixedMath.fromInt(op), startDir, (int)hp);
                    node.setHeading(spawnWave, 0);
                    node.setX((int)loops);
                    node.behavior = readDrop(in, node);
                    node.setChildren(readSegments(in, node));
                    readOptionalPower(in);
                    turrets.addElement(node);
                }
                else if (enemyType == 2) {
                    // Type 2: one Enemy read by readBoss.
                    Enemy groundSpider = readBoss(in);
                    bosses.addElement(groundSpider);
                }
                else if (enemyType == 3) {
                    // Type 3: an AnimatedSprite leader with x, map-space y, direction, a speed
                    // short and a short that it and every companion receive through setX. Its
                    // behaviour comes before the companion list, and the leader reads no segments
                    // of its own.
                    short startX, startY, priority, hp;
                    int startDir;
                    startX = in.readShort();
                    startY = in.readShort();
                    startDir = FixedMath.parse(in.readUTF());
                    hp = in.readShort();
                    priority = in.readShort();
                    AnimatedSprite bombFighter = new AnimatedSprite();
                    bombFighter.setPositionAndVelocity(toScreenX(FixedMath.fromInt(startX)), FixedMath.fromInt(startY), startDir, (int)hp);
                    bombFighter.setX((int)priority);
                    turrets.addElement(bombFighter);
                    bombFighter.behavior = readDrop(in, bombFighter);
                    // Each companion is two shorts, one given to the Companion constructor with
                    // the leader and one to setHeading, then its segments. Companions enter
                    // turrets after the leader, so the leader updates ahead of them each frame.
                    int segCount = in.readInt();
                    Companion[] wingmen = new Companion[segCount];
                    for (int j = 0; j < segCount; j++) {
                        short startSeg = in.readShort(), delay = in.readShort();
                        wingmen[j] = new Companion(bombFighter, (short)startSeg);
                        wingmen[j].setX((int)priority);
                        turrets.addElement(wingmen[j]);
                        wingmen[j].setHeading((int)delay, 0);
                        wingmen[j].setChildren(readSegments(in, wingmen[j]));
                    }
                    bombFighter.companions = wingmen;
                }
                else if (enemyType == 4) {
                    // Type 4: a PuzzleBoard with x through toScreenX, y as read in fixed point, a
                    // direction string and a short for setX, then rows of cells. The board joins
                    // enemies before its cells, so it updates ahead of them.
                    int formX, formY, wave;
                    PuzzleBoard puzzleFighter = new PuzzleBoard();
                    formX = FixedMath.fromInt(in.readShort());
                    formY = FixedMath.fromInt(in.readShort());
                    int startDir = FixedMath.parse(in.readUTF());
                    wave = in.readShort();
                    int initialX = toScreenX(formX);
                    enemies.addElement(puzzleFighter);
                    short rowCount;
                    rowCount = in.readShort();
                    AnimatedActor[][] cells = new AnimatedActor[rowCount][];
                    FrameData[] rowOffsets = new FrameData[rowCount];
                    // Each cell is four shorts: col, row, type and an index into the board frame's
                    // points. A nonzero row value means the cell reads child segments; zero means
                    // it reads a spawn short and a registered sprite as its source instead.
                    for (int s1 = 0; s1 < rowCount; s1++) {
                        int colCount = in.readShort();
                        cells[s1] = new AnimatedActor[colCount];
                        for (int s2 = 0; s2 < colCount; s2++) {
                            cells[s1][s2] = new AnimatedActor();
                            short col = in.readShort();
                            short row = in.readShort();
                            short puzzleType = in.readShort();
                            short followerFlag = in.readShort();
                            cells[s1][s2].init(puzzleFighter, col, row, followerFlag, puzzleType);
                            if (row != 0) {
                                ChildSprite[] puzzleSegments = readSegments(in, cells[s1][s2]);
                                cells[s1][s2].setChildren(puzzleSegments);
                            } else {
                                short spawnCycleY = in.readShort();
                                Sprite puzzleEnemy = readEnemyWithId(in);
                                cells[s1][s2].setSource(puzzleEnemy, (int)spawnCycleY);
                            }
                            int padding = AnimatedActor.defaultSpeed;
                            // followerFlag picks one of the points Actor.findPoints returns for
                            // the board's current frame, so it must be a valid index into that
                            // array; the cell is placed at the board's start position plus that
                            // point.
                            FrameData point = Actor.findPoints(puzzleFighter.getCurrentFrame(), padding)[followerFlag];
                            cells[s1][s2].setPositionAndVelocity(FixedMath.add(initialX, FixedMath.fromInt(point.x)), FixedMath.add(formY, FixedMath.fromInt(point.y)), FixedMath.fromInt(10), 90);
                            cells[s1][s2].setX((int)wave);
                            cells[s1][s2].deactivate();
                            enemies.addElement(cells[s1][s2]);
                        }
                        short offX, offY;
                        // Each row ends with two shorts: an x offset converted through toScreenX
                        // and back to whole pixels, and a y offset kept as read.
                        offX = in.readShort();
                        offY = in.readShort();
                        int rowX = FixedMath.toInt(toScreenX(FixedMath.fromInt((int)offX)));
                        rowOffsets[s1] = new FrameData(rowX, (int)offY);
                    }
                    puzzleFighter.setup((int)initialX, (int) formY, startDir, cells, rowOffsets);
                    puzzleFighter.setX((int)wave);
                }
                else if (enemyType == 5) {
                    // Type 5: a Spawner. x and y go through toScreenX and toScreenY; of the three
                    // shorts after the direction, the first is the speed, the second goes to
                    // setHeading and the third to setX of the spawner and of each gun.
                    int gunX, gunY, gunFrame;
                    short fc, fps, sw;
                    gunX = FixedMath.fromInt(in.readShort());
                    gunY = FixedMath.fromInt(in.readShort());
                    gunFrame = FixedMath.parse(in.readUTF());
                    sw = in.readShort();
                    fc = in.readShort();
                    fps = in.readShort();
                    int initialGunX = toScreenX(gunX);
                    int initialGunY = toScreenY(gunY);
                    int initialGunFrame = gunFrame;
                    short fireWave = (short)sw;
                    short hp = fc;
                    short frameCount;
                    frameCount = in.readShort();

                    Sprite[] vulnerables = new Sprite[frameCount];
                    // The registered sprites it holds come next, then two shorts for the Spawner
                    // constructor.
                    for (int j = 0; j < frameCount; j++) {
                        vulnerables[j] = readEnemyWithId(in);
                    }
                    short spawnSeg, targetSeg;
                    spawnSeg = in.readShort();
                    targetSeg = in.readShort();
                    Spawner groundGunFighter = new Spawner(vulnerables, (int)spawnSeg, (int)targetSeg);
                    enemies.addElement(groundGunFighter);
                    groundGunFighter.setX(fps);
                    groundGunFighter.setPositionAndVelocity((int)initialGunX, (int)initialGunY, (int)initialGunFrame, fireWave);
                    groundGunFighter.setHeading((int)hp, 0);
                    groundGunFighter.behavior = readDrop(in, groundGunFighter);
                    short gunCount;
                    gunCount = in.readShort();
                    EnemySprite[] guns = new EnemySprite[gunCount];
                    // Each gun is a short and a side flag; a left gun sits at point 0 and any
                    // other at point 1 of the points Actor.findPoints returns for the spawner's
                    // frame with GfxUtil.frameOf(7), so that array needs at least two entries.
                    for (int j = 0; j < gunCount; j++) {
                        short offsetYCycleY = in.readShort();
                        boolean left = in.readBoolean();
                        guns[j] = new EnemySprite(left, (int)offsetYCycleY, groundGunFighter);
                        if (left) {
                            FrameData p3 = Actor.findPoints(groundGunFighter.getCurrentFrame(), GfxUtil.frameOf(7))[0];
                            guns[j].setPositionAndVelocity(FixedMath.add(initialGunX, FixedMath.fromInt(p3.x)), FixedMath.add(initialGunY, FixedMath.fromInt(p3.y)), FixedMath.fromInt(10), 90);
                        } else {
                            FrameData p3 = Actor.findPoints(groundGunFighter.getCurrentFrame(), GfxUtil.frameOf(7))[1];
                            guns[j].setPositionAndVelocity(FixedMath.add(initialGunX, FixedMath.fromInt(p3.x)), FixedMath.add(initialGunY, FixedMath.fromInt(p3.y)), FixedMath.fromInt(10), 90);
                        }
                        enemies.addElement(guns[j]);
                        guns[j].setChildren(readSegments(in, guns[j]));
                        guns[j].setX(fps);
                    }
                    groundGunFighter.actors = guns;
                }
                else if (enemyType == 6) {
                    // Type 6: a count of boss groups, each a short stored as fixed point and a
                    // count of bosses read by readBoss and added to bosses. All groups go into one
                    // CompletionChecker; a second type-6 record replaces the schedule, while
                    // bosses from both stay in the list.
                    short activateWave,  waveCount;
                    waveCount = in.readShort();
                    int[] waveWaves = new int[waveCount];
                    Enemy[][] fighterWaves = new Enemy[waveCount][];
                    for (int w = 0; w < waveCount; w++) {
                        waveWaves[w] = FixedMath.fromInt(in.readShort());
                        activateWave = in.readShort();
                        Enemy[] lastFighters = new Enemy[activateWave];
                        fighterWaves[w] = lastFighters;
                        for (int j = 0; j < activateWave; j++) {
                            lastFighters[j] = readBoss(in);
                            bosses.addElement(lastFighters[j]);
                        }
                    }
                    waveSchedule = new CompletionChecker((int[])waveWaves, (Enemy[][])fighterWaves);
                }
                else if (enemyType == 7) {
                    // Type 7: a SequenceSprite with converted x and y, direction, speed and a
                    // short that it and each Unit get through setX. Its behaviour is read before
                    // the unit list; each Unit reads two shorts, for its constructor and
                    // setHeading, then its segments.
                    int effectX, effectY, effectStartDir;
                    short moveSpeed, effectSpawnWave, nextFrame, takeoffSpin;
                    effectX = FixedMath.fromInt(in.readShort());
                    effectY = FixedMath.fromInt(in.readShort());
                    effectStartDir = FixedMath.parse(in.readUTF());
                    moveSpeed = in.readShort();
                    effectSpawnWave = in.readShort();
                    int initialEffectX = toScreenX(effectX);
                    int initialEffectY = toScreenY(effectY);
                    SequenceSprite effectFighter = new SequenceSprite();
                    enemies.addElement(effectFighter);
                    effectFighter.setPositionAndVelocity((int)initialEffectX, (int)initialEffectY, (int)effectStartDir, (int)moveSpeed);
                    effectFighter.setX((int)effectSpawnWave);
                    effectFighter.behavior = readDrop(in, effectFighter);
                    short effectCount;
                    effectCount = in.readShort();
                    Unit[] units = new Unit[effectCount];
                    for (int j = 0; j < units.length; j++) {
                        nextFrame = in.readShort();
                        takeoffSpin = in.readShort();
                        units[j] = new Unit(effectFighter, nextFrame);
                        units[j].setX((int)effectSpawnWave);
                        units[j].setHeading((int)takeoffSpin, 0);
                        units[j].setChildren(readSegments(in, units[j]));
                        enemies.addElement(units[j]);
                    }
                    effectFighter.units = units;
                }
                else if (enemyType == 8) {
                    // Type 8: a SpawnerSprite. A short for the constructor and the registered
                    // members come before the position; after the three shorts for speed,
                    // setHeading and setX, segments are read before the behaviour, the reverse of
                    // readEnemy and most record types.
                    short startHp;
                    int startX, startY, startDir;
                    short fc;
                    short spawnWave;
                    SpawnerSprite cluster;
                    spawnWave = in.readShort();
                    fc = in.readShort();
                    Sprite[] members = new Sprite[fc];
                    for (int j = 0; j < members.length; j++) {
                        members[j] = readEnemyWithId(in);
                    }
                    cluster = new SpawnerSprite(members, spawnWave);
                    startX = FixedMath.fromInt(in.readShort());
                    startY = FixedMath.fromInt(in.readShort());
                    startDir = FixedMath.parse(in.readUTF());
                    fc = in.readShort();
                    startHp = in.readShort();
                    short spawnDelay = in.readShort();
                    cluster.setPositionAndVelocity(toScreenX(startX), toScreenY(startY), (int)startDir, (int)fc);
                    cluster.setHeading((int)startHp, 0);
                    cluster.setX((int)spawnDelay);
                    cluster.setChildren(readSegments(in, cluster));
                    cluster.behavior = readDrop(in, cluster);
                    enemies.addElement(cluster);
                }
                else if (enemyType == 9) {
                    // Type 9: a Turret with converted position, direction, three shorts, behaviour
                    // and segments, then a SpriteAnimation2 missile template: a spawn-time short,
                    // a direction string, three shorts, and its own behaviour and segments.
                    int smallAreaX, smallAreaY, smallAreaStartDir, nestX, nestY;
                    short segCount, nestStartHp, nestSpawnDelay, spawnDelay;
                    smallAreaX = FixedMath.fromInt(in.readShort());
                    smallAreaY = FixedMath.fromInt(in.readShort());
                    smallAreaStartDir = FixedMath.parse(in.readUTF());
                    segCount = in.readShort();
                    nestStartHp = in.readShort();
                    nestSpawnDelay = in.readShort();
                    nestX = toScreenX(smallAreaX);
                    nestY = toScreenY(smallAreaY);
                    Turret smallArea = new Turret();
                    smallArea.setPositionAndVelocity((int)nestX, (int)nestY, (int)smallAreaStartDir, (int)segCount);
                    smallArea.setHeading((int)nestStartHp, 0);
                    smallArea.setX((int)nestSpawnDelay);
                    smallArea.behavior = readDrop(in, smallArea);
                    smallArea.setChildren(readSegments(in, smallArea));
                    short spawnTime = in.readShort();
                    int unitStartDir = FixedMath.parse(in.readUTF());
                    short unitMoveSpeed, unitSpawnWave, unitStartHp;
                    unitMoveSpeed = in.readShort();
                    unitSpawnWave = in.readShort();
                    unitStartHp = in.readShort();
                    SpriteAnimation2 smallAreaDrop = new SpriteAnimation2();
                    smallAreaDrop.setType((int)unitMoveSpeed);
                    smallAreaDrop.setHeading((int)unitSpawnWave, (int)unitStartHp);
                    smallAreaDrop.setVelocity(Angles.offsetX(unitStartDir, 90), Angles.offsetY(unitStartDir, 90));
                    smallAreaDrop.behavior = readDrop(in, smallAreaDrop);
                    smallAreaDrop.setChildren(readSegments(in, smallAreaDrop));
                    smallArea.setMissileTemplate(smallAreaDrop, (int)spawnTime);
                    // Then a delay short and a count of registered sprites handed to
                    // setSpawnSprites.
                    spawnDelay=in.readShort();
                    short groupCount;
                    groupCount = in.readShort();
                    Sprite[] smallGroupTemplate = new Sprite[groupCount];
                    for (int s=0;s<smallGroupTemplate.length;s++) {
                        smallGroupTemplate[s]=readEnemyWithId(in);
                    }
                    smallArea.setSpawnSprites(smallGroupTemplate, (int)spawnDelay);
                    short templateArg = in.readShort();
                    // Arguments are evaluated left to right, so the three reads here take the next
                    // three shorts in stream order as the first, second and fourth arguments, with
                    // the short read just before as the third.
                    smallArea.configure(in.readShort(), in.readShort(), templateArg, in.readShort());
                    enemies.addElement(smallArea);
                }
                else if(enemyType == 10) {
                    // Type 10: a Fortress with converted position, direction, three shorts,
                    // behaviour and segments, then the configure and setBurst arguments read
                    // inline.
                    Fortress top;
                    int x, y;
                    int waveDir;
                    x = FixedMath.fromInt(in.readShort());
                    y = FixedMath.fromInt(in.readShort());
                    waveDir = FixedMath.parse(in.readUTF());
                    int waveSpawnWave = in.readShort();
                    int waveSpeed = in.readShort();
                    int waveNextFrame = in.readShort();
                    int screenX = toScreenX(x);
                    int screenY = toScreenY(y);
                    top = new Fortress();
                    top.setPositionAndVelocity((int)screenX, (int)screenY, (int)waveDir, (int)waveSpawnWave);
                    top.setHeading((int)waveSpeed, 0);
                    top.setX((int)waveNextFrame);
                    top.behavior = readDrop(in, top);
                    top.setChildren(readSegments(in, top));
                    // Left-to-right evaluation fixes the stream order: short, segment list, short,
                    // short. The segment list has a null owner, and null fails every instanceof
                    // test, so its point y values pass through toScreenY as well as x through
                    // toScreenX.
                    top.configure(in.readShort(), readSegments(in, null), in.readShort(), in.readShort());
                    // Stream order for setBurst: short, fixed-point string, three shorts.
                    top.setBurst(in.readShort(), FixedMath.parse(in.readUTF()), in.readShort(), in.readShort(), in.readShort());
                    enemies.addElement(top);
                }


            }
            // After the records come an int count of messages, each a short, a text string, a flag
            // and a short. A true flag builds the MessageBox with 0 and false with 1; each is laid
            // out once here and queued in stream order.
            int messageCount = in.readInt();

            for (int i = 0; i < messageCount; i++) {
                short c1, c2;
                String tag;
                c1 = in.readShort();
                tag = in.readUTF();
                boolean b2 = in.readBoolean();
                c2 = in.readShort();
                if (b2) {
                    MessageBox msg = new MessageBox(c1, 0, tag, (int)c2);
                    msg.layout();
                    messages.addElement(msg);
                } else {
                    MessageBox msg = new MessageBox(c1, 1, tag, (int)c2);
                    msg.layout();
                    messages.addElement(msg);
                }

            }
        } catch (Exception e) {
            // A failure keeps every object already appended, so a half-read level stays in the
            // lists.
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Reads an optional movement behaviour and binds it to owner through its second field. After
     * the presence flag, a short selects kind 0 to 4; any other kind returns null having consumed
     * only that short. A false flag returns null.
     */
    private Effect readDrop(DataInputStream in, Actor owner) throws IOException {
        boolean hasDrop = in.readBoolean();
        if (!hasDrop) {
            return null;
        }
        short act = in.readShort();
        // Kind 0, WaypointPath: a speed short, an int point count and three shorts per point. x
        // always goes through toScreenX and is cut to whole pixels; y is kept raw for Enemy and
        // ActorSprite owners, which live in map space, and converted for others. Example: editor
        // (176, 220) for a plain sprite becomes (240, 320).
        if (act == 0) {
            short moveSpeed = in.readShort();
            int pathCount;
            pathCount = in.readInt();
            FrameData[] pathPoints = new FrameData[pathCount];
            for (int i = 0; i < pathCount; i++) {
                int tx, ty;
                short localX, localY, moveDir;
                localX = in.readShort();
                localY = in.readShort();
                moveDir = in.readShort();
                tx = toScreenX(FixedMath.fromInt(localX));
                tx = FixedMath.toInt(tx);
                if (owner instanceof Enemy || owner instanceof ActorSprite) {
                    ty = (int) localY;
                } else {
                    ty = toScreenY(FixedMath.fromInt((int)localY));
                    ty = FixedMath.toInt(ty);
                }
                pathPoints[i] = new FrameData(tx, ty, (int)moveDir);
            }
            int footSpeed = moveSpeed;
            WaypointPath waypoint = new WaypointPath(pathPoints, footSpeed);
            waypoint.second = owner;
            return waypoint;
        }
        // Kind 1, RandomWander: one short.
        if (act == 1) {
            short wanderWave;
            wanderWave = in.readShort();
            RandomWander randomMove = new RandomWander((int)wanderWave);
            randomMove.second = owner;
            return randomMove;
        }
        // Kind 2, PathMover: six shorts in stream order x, y, seek x, seek y, speed, activation.
        // The first point is converted on both axes to whole pixels, seek x is converted the same
        // way and seek y is passed as read.
        if (act == 2) {
            short localX, seekOffsetX, seekOffsetY, activateWave, localY, moveSpeed;
            localX = in.readShort();
            localY = in.readShort();
            seekOffsetX = in.readShort();
            seekOffsetY = in.readShort();
            moveSpeed = in.readShort();
            activateWave = in.readShort();
            int offsetX = FixedMath.toInt(toScreenX(FixedMath.fromInt(localX)));
            int offsetY = FixedMath.toInt(toScreenY(FixedMath.fromInt(localY)));
            int seekX = FixedMath.toInt(toScreenX(FixedMath.fromInt((int)seekOffsetX)));
            FrameData offset = new FrameData(offsetX, offsetY);
            PathMover trackMove = new PathMover(offset, seekX, (int)seekOffsetY, (int)moveSpeed, (int)activateWave);
            trackMove.second = owner;
            return trackMove;
        }
        // Kind 3, SteeringBehavior: two shorts passed as read, with no screen conversion.
        if (act == 3) {
            short localX, localY;
            localX = in.readShort();
            localY = in.readShort();
            SteeringBehavior flockMove = new SteeringBehavior((int)localX, (int)localY);
            flockMove.second = owner;
            return flockMove;
        }
        // Kind 4, SteeringBehavior2: an id looked up in spritesById, then two shorts. An id not
        // yet registered gives a null anchor, since Hashtable.get returns null for a missing key.
        if (act == 4) {
            short refId;
            refId = in.readShort();
            short seekFrame, repulseFrame;
            seekFrame = in.readShort();
            repulseFrame = in.readShort();
            Actor anchor = (Actor)spritesById.get(String.valueOf(refId));
            SteeringBehavior2 flockMove2 = new SteeringBehavior2(anchor, (int)seekFrame, (int)repulseFrame);
            flockMove2.second = owner;
            return flockMove2;
        }
        return null;
    }

    /**
     * Reads an int count and that many ChildSprite entries with no presence flag in front;
     * readSegments uses the same entry layout. Each entry: a short, a fixed-point angle string and
     * two shorts; a flag choosing configure with three more shorts (false) or configureFixed
     * (true); a flag choosing one delay short (true) or a lifetime short and a point list (false);
     * then a flag choosing a SpriteAnimation2 template (true) or a four-short Worm template
     * (false).
     */
    private ChildSprite[] readBlocks(DataInputStream in, Actor owner, ChildSprite[] ignored) throws IOException {
        int count = in.readInt();
        ChildSprite[] frames = new ChildSprite[count];

        for (int i = 0; i < count; i++) {
            frames[i] = new ChildSprite();
            short spawnHP = in.readShort(), exitTime, spawnEffect;
            int anchorAngle = FixedMath.parse(in.readUTF());
            exitTime = in.readShort();
            spawnEffect = in.readShort();
            boolean triggered = in.readBoolean();
            if (!triggered) {

                short rate = in.readShort(), speed = in.readShort();
                short maxBullets = in.readShort();
                frames[i].configure((int)spawnHP, (int)anchorAngle, (int)rate, (int)speed, (int)maxBullets, (int)exitTime, (int)spawnEffect);
            } else {
                frames[i].configureFixed(spawnHP, anchorAngle, (int)exitTime, (int)spawnEffect);
            }
            boolean hasExpireBlock = in.readBoolean();
            if (hasExpireBlock) {
                int maxLifetime = in.readShort();
                frames[i].setDelay(maxLifetime);
            } else {
                int maxLifetime = in.readShort(), frameCount;
                frameCount = in.readShort();
                FrameData[] points = new FrameData[frameCount];
                for (int j = 0; j < frameCount; j++) {
                    int limitX, limitY;
                    limitX = FixedMath.fromInt(in.readShort());
                    limitY = FixedMath.fromInt(in.readShort());
                    limitX = toScreenX(limitX);
                    // Point y stays in map space for Enemy and ActorSprite owners and is converted
                    // for any other owner; unlike readDrop's waypoints, these points stay in fixed
                    // point.
                    if (!(owner instanceof Enemy) && !(owner instanceof ActorSprite)) {
                        limitY = toScreenY(limitY);
                    }
                    points[j] = new FrameData(limitX, limitY);
                }
                frames[i].setPoints(maxLifetime, points);
            }
            frames[i].owner = owner;
            boolean hasPayload = in.readBoolean();
            if (hasPayload) {
                // The SpriteAnimation2 template reads three shorts, its own behaviour and its own
                // segments, so segment lists nest as deep as the stream encodes them.
                SpriteAnimation2 injectedActor = new SpriteAnimation2();
                short state = in.readShort();
                short bufferWave = in.readShort();
                short transitionWave = in.readShort();
                injectedActor.setType((int)state);
                injectedActor.setHeading((int)bufferWave, (int)transitionWave);
                injectedActor.behavior = readDrop(in, injectedActor);
                injectedActor.setChildren(readSegments(in, injectedActor));
                frames[i].bulletTemplate = injectedActor;
                continue;
            } else {
                short srcPrevState = in.readShort();
                exitTime = in.readShort();
                short blank = in.readShort(), transitionCycleY = in.readShort();
                Worm injectedShot = new Worm();
                injectedShot.setVariant(srcPrevState);
                injectedShot.angle = exitTime;
                injectedShot.setSpeed(blank);
                injectedShot.layer = transitionCycleY;
                frames[i].bulletTemplate = injectedShot;
            }
        }
        return frames;
    }

    /**
     * Consumes an optional power record: a flag, then a kind short and a fixed-point string that
     * is parsed but not stored. Returns null when the flag is false.
     */
    private static FloatingItem readOptionalPower(DataInputStream in) throws IOException {
        boolean hasPower = in.readBoolean();
        if (hasPower) {
            short type;
            type = in.readShort();
            FixedMath.parse(in.readUTF());
            FloatingItem power = new FloatingItem();
            power.kind = type;
            return power;
        }
        return null;
    }

    /**
     * Same entry layout as readBlocks, preceded by a presence flag; a false flag returns null,
     * which callers pass straight to setChildren.
     */
    private ChildSprite[] readSegments(DataInputStream in, Actor owner) throws IOException {
        boolean hasShot = in.readBoolean();
        if (hasShot) {
            int count = in.readInt();
            ChildSprite[] frames = new ChildSprite[count];
            for (int i = 0; i < count; i++) {
                frames[i] = new ChildSprite();
                short spawnHP = in.readShort(), exitTime, spawnEffect;
                int anchorAngle = FixedMath.parse(in.readUTF());
                exitTime = in.readShort();
                spawnEffect = in.readShort();
                boolean triggered = in.readBoolean();
                if (!triggered) {
                    short rate = in.readShort(), speed = in.readShort();
                    short maxBullets = in.readShort();
                    frames[i].configure((int)spawnHP, (int)anchorAngle, (int)rate, (int)speed, (int)maxBullets, (int)exitTime, (int)spawnEffect);
                } else {
                    frames[i].configureFixed(spawnHP, (int)anchorAngle, (int)exitTime, (int)spawnEffect);
                }
                boolean hasExpireBlock = in.readBoolean();
                if (hasExpireBlock) {
                    int maxLifetime = in.readShort();
                    frames[i].setDelay(maxLifetime);
                } else {
                    int maxLifetime = in.readShort(), frameCount;
                    frameCount = in.readShort();
                    FrameData[] points = new FrameData[frameCount];
                    for (int j = 0; j < frameCount; j++) {
                        int limitX, limitY;
                        limitX = FixedMath.fromInt(in.readShort());
                        limitY = FixedMath.fromInt(in.readShort());
                        limitX = toScreenX(limitX);
                        if (!(owner instanceof Enemy) && !(owner instanceof ActorSprite)) {
                            limitY = toScreenY(limitY);
                        }
                        points[j] = new FrameData(limitX, limitY);
                    }
                    frames[i].setPoints(maxLifetime, (FrameData[])points);
                }
                frames[i].owner = owner;

                boolean hasPayload = in.readBoolean();
                if (hasPayload) {
                    SpriteAnimation2 injectedActor = new SpriteAnimation2();
                    short state = in.readShort();
                    short bufferWave = in.readShort();
                    short transitionWave = in.readShort();
                    injectedActor.setType((int)state);
                    injectedActor.setHeading((int)bufferWave, (int)transitionWave);
                    injectedActor.behavior = readDrop(in, injectedActor);
                    injectedActor.setChildren(readSegments(in, injectedActor));
                    frames[i].bulletTemplate = injectedActor;
                    continue;
                } else {
                    short srcPrevState = in.readShort();
                    exitTime = in.readShort();
                    short blank = in.readShort(), transitionCycleY = in.readShort();
                    Worm injectedShot = new Worm();
                    injectedShot.setVariant(srcPrevState);
                    injectedShot.angle = exitTime;
                    injectedShot.setSpeed(blank);
                    injectedShot.layer = transitionCycleY;
                    frames[i].bulletTemplate = injectedShot;
                }
            }
            return frames;
        }
        return null;
    }

    /**
     * Applies a pickup when its current frame overlaps the player's, both in screen space. Kind 0
     * adds 200 energy and 1 to SaveData.timeA; kind 1 adds 1 to accuracyA; kind 2 calls
     * advanceLevel and adds 1 to multA; kind 3 adds 2400 energy and 6 to timeA. Each of these
     * finishes the item; any other kind is left untouched. spawnDebris counts the matching drops
     * in the B fields.
     */
    private static void resolveEffectHit(FloatingItem source, ControlledActor player) {
        if (GfxUtil.overlaps((int)FixedMath.toInt(source.posX), (int)FixedMath.toInt(source.posY), source.getCurrentFrame(), 0, (int)FixedMath.toInt(player.posX), (int)FixedMath.toInt(player.posY), player.getCurrentFrame(), 0)) {
            if (source.kind == 0) {
                player.addEnergy(200);
                SaveData.timeA++;
                source.finish();
            } else if (source.kind == 1) {
                SaveData.accuracyA++;
                source.finish();
            } else if (source.kind == 2) {
                player.advanceLevel();
                SaveData.multA++;
                source.finish();
            } else if (source.kind == 3) {
                player.addEnergy(2400);
                SaveData.timeA += 6;
                source.finish();
            }
        }
    }

    /**
     * Treats the particle as a dotSize square centred on its position and tests it against the
     * target's frame in screen space. Example: dotSize 5 at (100, 60) gives a square from (98,
     * 58), 5 wide, since 5 / 2 is 2 in integer division. A hit deals the particle's speed as
     * damage and kills the particle.
     */
    private void applyParticleHit(TrailActor bullet, Actor target) {
        int offsetX, offsetY;
        if (target instanceof ActorSprite || target instanceof Enemy) {
            offsetX = FixedMath.toInt(target.posX) - LevelScreen.cameraX;
            offsetY = FixedMath.toInt(FixedMath.subtract(target.posY, LevelScreen.scrollOffset));
        } else {
            offsetX = FixedMath.toInt(target.posX);
            offsetY = FixedMath.toInt(target.posY);
        }
        int bulletX = FixedMath.toInt(bullet.posX) - bullet.dotSize / 2;
        int bulletY = FixedMath.toInt(bullet.posY) - bullet.dotSize / 2;
        if (GfxUtil.rectOverlaps(bulletX, bulletY, bullet.dotSize, bullet.dotSize, target.getCurrentFrame(), offsetX, offsetY, 0)) {
            target.damage(bullet.speed);
            bullet.die();
            if (target instanceof Enemy && target.hp <= 0) {
                spawnDebris(target);
                SaveData.scoreA += target.dirY;
            }
        }
    }

    /**
     * Tests the line from the spark's start to its end point against the target frame in screen
     * space; a hit deals the spark's speed as damage and leaves the spark alive.
     */
    private void applySparkHit(ArcEffect spark, Actor target) {
        int offsetX, offsetY;
        if (target instanceof ActorSprite || target instanceof Enemy) {
            offsetX = FixedMath.toInt(target.posX) - LevelScreen.cameraX;
            offsetY = FixedMath.toInt(FixedMath.subtract(target.posY, LevelScreen.scrollOffset));
        } else {
            offsetX = FixedMath.toInt(target.posX);
            offsetY = FixedMath.toInt(target.posY);
        }
        if (GfxUtil.overlapsRect(FixedMath.toInt(spark.posX), FixedMath.toInt(spark.posY), FixedMath.toInt(spark.endX), FixedMath.toInt(spark.endY), target.getCurrentFrame(), offsetX, offsetY, 0)) {
            target.damage(spark.speed);
            if (target instanceof Enemy && target.hp <= 0) {
                spawnDebris(target);
                SaveData.scoreA += target.dirY;
            }
        }
    }

    /**
     * Two-way collision: on overlap the side with less hp dies and the other takes damage equal to
     * the loser's hp, while equal hp kills both. Example: firer hp 3 against target hp 5 calls
     * target.damage(3) and kills the firer. The Enemy kill checks at the end run whether or not
     * the frames overlapped.
     */
    private void resolveHit(Actor firer, Actor target) {
        int firerOffsetX, firerOffsetY;
        // Enemy and ActorSprite positions are map coordinates, so the camera x and the scroll
        // offset are subtracted to put them in the same screen space as the other objects.
        if (firer instanceof ActorSprite || firer instanceof Enemy) {
            firerOffsetX = FixedMath.toInt(firer.posX) - LevelScreen.cameraX;
            firerOffsetY = FixedMath.toInt(FixedMath.subtract(firer.posY, LevelScreen.scrollOffset));
        } else {
            firerOffsetX = FixedMath.toInt(firer.posX);
            firerOffsetY = FixedMath.toInt(firer.posY);
        }
        int targetOffsetX, targetOffsetY;
        if (target instanceof ActorSprite || target instanceof Enemy) {
            targetOffsetX = FixedMath.toInt(target.posX) - LevelScreen.cameraX;
            targetOffsetY = FixedMath.toInt(FixedMath.subtract(target.posY, LevelScreen.scrollOffset));
        } else {
            targetOffsetX = FixedMath.toInt(target.posX);
            targetOffsetY = FixedMath.toInt(target.posY);
        }
        if (GfxUtil.overlaps(firerOffsetX, firerOffsetY, firer.getCurrentFrame(), 0, targetOffsetX, targetOffsetY, target.getCurrentFrame(), 0)) {
            if (firer.hp == target.hp) {
                firer.die();
                target.die();
            } else if (firer.hp < target.hp) {
                target.damage(firer.hp);
                firer.die();
            } else {
                firer.damage(target.hp);
                target.die();
            }
        }
        if (firer instanceof Enemy && firer.hp <= 0) {
            spawnDebris(firer);
            SaveData.scoreA += firer.dirY;
        }
        if (target instanceof Enemy && target.hp <= 0) {
            spawnDebris(target);
            SaveData.scoreA += target.dirY;
        }
    }

    /**
     * One-way collision: on overlap the target takes the source's speed as damage and the source
     * dies, whatever the target's hp. The source frame is tested with the argument 3 and the
     * target's with 0, as in the beam test for hp-less bullets.
     */
    private void applyOneSidedHit(Actor source, Actor target) {
        int sourceOffsetX, sourceOffsetY;
        if (source instanceof ActorSprite || source instanceof Enemy) {
            sourceOffsetX = FixedMath.toInt(source.posX) - LevelScreen.cameraX;
            sourceOffsetY = FixedMath.toInt(FixedMath.subtract(source.posY, LevelScreen.scrollOffset));
        } else {
            sourceOffsetX = FixedMath.toInt(source.posX);
            sourceOffsetY = FixedMath.toInt(source.posY);
        }
        int targetOffsetX, targetOffsetY;
        if (target instanceof ActorSprite || target instanceof Enemy) {
            targetOffsetX = FixedMath.toInt(target.posX) - LevelScreen.cameraX;
            targetOffsetY = FixedMath.toInt(FixedMath.subtract(target.posY, LevelScreen.scrollOffset));
        } else {
            targetOffsetX = FixedMath.toInt(target.posX);
            targetOffsetY = FixedMath.toInt(target.posY);
        }
        if (GfxUtil.overlaps(sourceOffsetX, sourceOffsetY, source.getCurrentFrame(), 3, targetOffsetX, targetOffsetY, target.getCurrentFrame(), 0)) {
            target.damage(source.speed);
            source.die();
            if (target instanceof Enemy && target.hp <= 0) {
                spawnDebris(target);
                SaveData.scoreA += target.dirY;
            }
        }
    }

    /**
     * playerSide true files the sprite in groundTargets, where hostile fire reaches it; false
     * files it in enemies.
     */
    public final void addEnemy(Sprite target, boolean playerSide) {
        if (playerSide) {
            groundTargets.addElement(target);
        } else {
            enemies.addElement(target);
        }
    }

    /**
     * Starts each waiting sprite (state 0) once currentWave reaches its getX() value, loading its
     * frames only then and adding its dirY to SaveData.scoreB. Each started sprite gets
     * targetActor as parent, is updated and bounds-checked. A sprite reaching state 3 is removed;
     * it scatters pickups and adds dirY to scoreA only if its hp is zero or less, so sprites
     * leaving any other way give nothing.
     */
    public final void updateEnemies(int currentWave, Actor targetActor) {
        for (int i = 0; i < enemies.size(); i++) {
            Sprite e = (Sprite)enemies.elementAt(i);
            // Example: a sprite whose getX() is 30 keeps waiting at wave 29 and is started and
            // updated in the frame where currentWave becomes 30.
            if (e.state == 0 && currentWave >= e.getX()) {
                e.loadFrames();
                e.start();
                SaveData.scoreB += e.dirY;
            }
            if (e.state != 0) {
                e.setParent(targetActor);
                e.update();
                if (e.state != 0 && e.state != 3) {
                    e.checkBounds();
                }
                if (e.state == 3) {
                    if (e.hp <= 0) {
                        spawnDebris(e);
                        SaveData.scoreA += e.dirY;
                    }
                    enemies.removeElement(e);
                    i--;
                }
            }
        }
    }

    /**
     * Updates each ground target and, while it is neither waiting nor finished, rams it into every
     * live enemy and turret through resolveHit; bosses are not tested. Finished targets are
     * removed with no pickups or score.
     */
    public final void updateTargets() {
        for (int i = 0; i < groundTargets.size(); i++) {
            Sprite gt = (Sprite)groundTargets.elementAt(i);
            gt.update();
            if (gt.state != 0 && gt.state != 3) {
                for (int j = 0; j < enemies.size(); j++) {
                    Sprite m = (Sprite)enemies.elementAt(j);
                    if (m.state == 1) {
                        resolveHit((Actor)gt, (Actor)m);
                    }
                }
                for (int j = 0; j < turrets.size(); j++) {
                    ActorSprite m = (ActorSprite)turrets.elementAt(j);
                    if (m.state == 1) {
                        resolveHit((Actor)gt, (Actor)m);
                    }
                }
                gt.checkBounds();
            }
            if (gt.state == 3) {
                groundTargets.removeElement(gt);
                i--;
            }
        }
    }

    /**
     * Waiting and finished objects are skipped; ground targets are drawn over enemies.
     */
    public final void drawEnemies(Graphics g, int cx, int cy) {
        for (int i = 0; i < enemies.size(); i++) {
            Actor a = (Actor)enemies.elementAt(i);
            if (a.state != 0 && a.state != 3) {
                a.draw(g, cx, cy);
            }
        }
        for (int i = 0; i < groundTargets.size(); i++) {
            Actor t = (Actor)groundTargets.elementAt(i);
            if (t.state != 0 && t.state != 3) {
                t.draw(g, cx, cy);
            }
        }
    }

    /**
     * Any entry in enemies or turrets counts as live, even one still waiting in state 0. Bosses
     * count only when some boss is in neither state 2 nor state 3 and its sequence is not 5.
     */
    public final boolean hasLiveEnemies() {
        if (!enemies.isEmpty()) {
            return true;
        }
        if (!turrets.isEmpty()) {
            return true;
        }
        if (!bosses.isEmpty()) {
            Enemy b = null;
            for (int i = 0; i < bosses.size(); i++) {
                b = (Enemy)bosses.elementAt(i);
                if (b.state != 3 && b.state != 2 && b.sequence != 5) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first state-1 object, searched in the order enemies, turrets, bosses, whose
     * screen position lies strictly inside the screen; it is the first found, not the nearest.
     * Returns null when none qualifies.
     */
    public final Actor findOnScreenTarget() {
        Actor a=null;
        for (int i = 0; i < enemies.size(); i++) {
            a = (Actor)enemies.elementAt(i);
            if (a.state != 1) {
                continue;
            }
            int ox, oy;
            if (a instanceof ActorSprite || a instanceof Enemy) {
                ox = FixedMath.toInt(a.posX) - LevelScreen.cameraX;
                oy = FixedMath.toInt(FixedMath.subtract(a.posY, LevelScreen.scrollOffset));
            } else {
                ox = FixedMath.toInt(a.posX);
                oy = FixedMath.toInt(a.posY);
            }
            if (ox > 0 && ox < Screen.width && oy > 0 && oy < Screen.height) {
                return a;
            }
        }

        for (int i = 0; i < turrets.size(); i++) {
            a = (Actor)turrets.elementAt(i);
            if (a.state != 1) {
                continue;
            }
            int ox, oy;
            if (a instanceof ActorSprite || a instanceof Enemy) {
                ox = FixedMath.toInt(a.posX) - LevelScreen.cameraX;
                oy = FixedMath.toInt(FixedMath.subtract(a.posY, LevelScreen.scrollOffset));
            } else {
                ox = FixedMath.toInt(a.posX);
                oy = FixedMath.toInt(a.posY);
            }
            if (ox > 0 && ox < Screen.width && oy > 0 && oy < Screen.height) {
                return a;
            }
        }

        for (int i = 0; i < bosses.size(); i++) {
            a = (Actor)bosses.elementAt(i);
            if (a.state != 1) {
                continue;
            }
            int ox, oy;
            if (a instanceof ActorSprite || a instanceof Enemy) {
                ox = FixedMath.toInt(a.posX) - LevelScreen.cameraX;
                oy = FixedMath.toInt(FixedMath.subtract(a.posY, LevelScreen.scrollOffset));
            } else {
                ox = FixedMath.toInt(a.posX);
                oy = FixedMath.toInt(a.posY);
            }
            if (ox > 0 && ox < Screen.width && oy > 0 && oy < Screen.height) {
                return a;
            }
        }
        return null;
    }

    public final Actor pickRandomTarget() {
        if (!groundTargets.isEmpty()) {
            // The unsigned shift clears the sign bit, so the remainder is a valid index from 0 to
            // size - 1. Example: nextInt() of -7 shifts to 2147483644, which modulo 3 gives index
            // 1. With no ground targets the method returns null.
            int idx = (random.nextInt() >>> 1) % groundTargets.size();
            return (Actor)groundTargets.elementAt(idx);
        }
        return null;
    }

    /**
     * Returns a copy of the named template, so play never alters the stored one. An unknown name
     * yields null from the table and the copy call throws NullPointerException.
     */
    public final ControlledActor getStage(String name) {
        ControlledActor stage = (ControlledActor)stagesByName.get(name);
        ControlledActor stageCopy = (ControlledActor)stage.copy();
        return stageCopy;
    }

    /**
     * Only marks each bullet dead; updateBullets removes and recycles them once their state
     * reaches 3.
     */
    public final void killAllBullets() {
        for (int i = 0; i < bulletPool.size(); i++) {
            SpriteAnimation2 b = (SpriteAnimation2)bulletPool.elementAt(i);
            b.die();
        }
    }

    /**
     * Used when the boss schedule completes; removal is left to the update loop that follows.
     */
    private void killAllBosses() {
        for (int i = 0; i < bosses.size(); i++) {
            Enemy b = (Enemy)bosses.elementAt(i);
            b.die();
        }
    }

    /**
     * Starts a waiting turret once currentWave minus 10 is no greater than its integer y: a turret
     * at y 500 starts when currentWave is 510 or less. Started turrets get the player as parent,
     * update and bounds checks; at state 3 they are removed, scattering pickups and scoring only
     * when hp is zero or less. Unlike updateEnemies, no loadFrames call is made at start.
     */
    public final void updateTurrets(int currentWave, ControlledActor player) {
        for (int i = 0; i < turrets.size(); i++) {
            ActorSprite turret = (ActorSprite)turrets.elementAt(i);
            if (turret.state == 0 && currentWave - 10 <= FixedMath.toInt(turret.posY)) {
                turret.start();
                SaveData.scoreB += turret.dirY;
            }
            if (turret.state != 0) {
                turret.setParent(player);
                turret.update();
                if (turret.state != 0 && turret.state != 3) {
                    turret.checkBounds();
                }
                if (turret.state == 3) {
                    if (turret.hp <= 0) {
                        spawnDebris(turret);
                        SaveData.scoreA += turret.dirY;
                    }
                    turrets.removeElement(turret);
                    i--;
                }
            }
        }
    }

    /**
     * Draws every turret with no state filter here, unlike drawEnemies.
     */
    public final void drawTurrets(Graphics g, int cx, int cy) {
        for (int i = 0; i < turrets.size(); i++) {
            ActorSprite gt = (ActorSprite)turrets.elementAt(i);
            gt.draw(g, cx, cy);
        }
    }

    /**
     * Polls the boss schedule first; when it completes every boss is killed and the schedule is
     * dropped so it is not polled again. Bosses then start by the same y rule as turrets, update
     * with the player as parent and are removed at state 3 without pickups, since boss kills are
     * rewarded where the damage is dealt.
     */
    public final void updateBosses(int currentWave, ControlledActor player) {
        if (waveSchedule != null && waveSchedule.check()) {
            killAllBosses();
            waveSchedule = null;
        }
        for (int i = 0; i < bosses.size(); i++) {
            Enemy b = (Enemy)bosses.elementAt(i);
            if (b.state == 0 && currentWave - 10 <= FixedMath.toInt(b.posY)) {
                b.start();
                SaveData.scoreB += b.dirY;
            }
            if (b.state != 0) {
                b.setParent(player);
                b.update();
                if (b.state != 0 && b.state != 3) {
                    b.checkBounds();
                }
                if (b.state == 3) {
                    bosses.removeElement(b);
                    i--;
                }
            }
        }
    }

    /**
     * Draws all bosses whatever their state.
     */
    public final void drawBosses(Graphics g, int cx, int cy) {
        for (int i = 0; i < bosses.size(); i++) {
            Enemy gt = (Enemy)bosses.elementAt(i);
            gt.draw(g, cx, cy);
        }
    }

    /**
     * Draws every pickup with no state filter here.
     */
    public final void drawExplosions(Graphics g, int cx, int cy) {
        for (int i = 0; i < explosions.size(); i++) {
            FloatingItem pickup = (FloatingItem)explosions.elementAt(i);
            pickup.draw(g, cx, cy);
        }
    }

    /**
     * Every pickup is updated and bounds-checked; one in state 1 or 2 is collected on contact only
     * while the player is in state 1 or 5, and one in state 3 is recycled.
     */
    public final void updateExplosions(ControlledActor player) {
        for (int i = 0; i < explosions.size(); i++) {
            FloatingItem pickup = (FloatingItem)explosions.elementAt(i);
            pickup.update();
            pickup.checkBounds();
            if (pickup.state == 1 || pickup.state == 2) {
                if (player.state == 1 || player.state == 5) {
                    resolveEffectHit(pickup, player);
                }
            }
            else if (pickup.state == 3) {
                explosions.removeElement(pickup);
                i--;
                explosionRecycleBin.addElement(pickup);
            }
        }
    }

    /**
     * Scatters pickups in screen space where target was hit, sized by its dirY. The hundreds of
     * dirY give that many kind-1 items and the remainder is the chance in percent of one more; up
     * to three kind-0 items follow, each with a one-in-three chance; and the two timers add a
     * kind-3 or kind-2 item on their turns.
     */
    private void spawnDebris(Actor target) {
        int cx, cy;
        if (target instanceof ActorSprite || target instanceof Enemy) {
            cx = FixedMath.toInt(target.posX) - LevelScreen.cameraX;
            cy = FixedMath.toInt(FixedMath.subtract(target.posY, LevelScreen.scrollOffset));
        } else {
            cx = FixedMath.toInt(target.posX);
            cy = FixedMath.toInt(target.posY);
        }
        int count1 = target.dirY / 100;
        int count2 = target.dirY % 100;
        int seed = random.nextInt() >>> 1;
        // Example: dirY 250 gives 2 items and a remainder of 50; seed % 100 runs 0 to 99, and the
        // 51 values up to 50 add a third. With dirY 0, a seed remainder of 0 still gives one item.
        if (seed % 100 <= count2) {
            count1++;
        }
        for (int i = 0; i < count1; i++) {
            int dx = random.nextInt();
            int dy = random.nextInt();
            // nextInt() can be negative, so dx % 5 lies in -4 to 4 and the scatter spans -12 to 12
            // pixels in steps of 3 around the centre.
            dx = dx % 5 * 3;
            dy = dy % 5 * 3;
            // Upward speed of 2 to 4: the shifted value is non-negative, so % 3 gives 0 to 2.
            int riseSpeed = (random.nextInt() >>> 1) % 3 + 2;
            FloatingItem exp = obtainExplosion();
            exp.kind = 1;
            exp.setPosition(FixedMath.fromInt(cx + dx), FixedMath.fromInt(cy + dy));
            exp.setVelocity(FixedMath.fromInt(0), FixedMath.fromInt(-riseSpeed));
            exp.start();
            SaveData.accuracyB++;
        }
        // One roll for dirY under 200, otherwise dirY / 200 capped at 3. Example: 450 gives 2
        // rolls and 900 gives 3.
        int count3 = target.dirY / 200;
        if (target.dirY < 200) {
            count3 = 1;
        }
        if (count3 > 3) {
            count3 = 3;
        }
        for (int i = 0; i < count3; i++) {
            if ((random.nextInt() >>> 1) % 3 == 0) {
                int angle = (random.nextInt() >>> 1) % 360;
                FloatingItem exp = obtainExplosion();
                exp.kind = 0;
                exp.setPositionAndVelocity(FixedMath.fromInt(cx), FixedMath.fromInt(cy), FixedMath.fromInt(3), angle);
                exp.start();
                SaveData.timeB++;
            }
        }
        // Both timers move on every call, whether or not this target yielded other items.
        if (bombTimer == 0) {
            int angle = (random.nextInt() >>> 1) % 360;
            FloatingItem exp = obtainExplosion();
            exp.kind = 3;
            exp.setPositionAndVelocity(FixedMath.fromInt(cx), FixedMath.fromInt(cy), FixedMath.fromInt(3), angle);
            exp.start();
            bombTimer = 100;
            SaveData.timeB++;
        } else if (bombTimer > 0) {
            bombTimer--;
        }
        if (fireTimer == 0) {
            int angle = (random.nextInt() >>> 1) % 360;
            FloatingItem exp = obtainExplosion();
            exp.kind = 2;
            exp.setPositionAndVelocity(FixedMath.fromInt(cx), FixedMath.fromInt(cy), FixedMath.fromInt(3), angle);
            exp.start();
            fireTimer = 60;
            SaveData.multB++;
        } else if (fireTimer > 0) {
            fireTimer--;
        }
    }

    /**
     * Reuses the first recycled pickup or creates one; only new pickups call loadFrames, and the
     * item is already in explosions when returned, with kind, position and start left to the
     * caller.
     */
    private FloatingItem obtainExplosion() {
        if (!explosionRecycleBin.isEmpty()) {
            FloatingItem item = (FloatingItem)explosionRecycleBin.firstElement();
            explosionRecycleBin.removeElement(item);
            explosions.addElement(item);
            return item;
        }
        FloatingItem item = new FloatingItem();
        item.loadFrames();
        explosions.addElement(item);
        return item;
    }

    // Fixed-point 240 + (x - 176): moves an editor x coordinate onto the screen.
    private static int toScreenX(int editorX) {
        // Example: editor x 176 maps to 240 and editor x 0 to 64.
        return FixedMath.add(FixedMath.fromInt(240), FixedMath.subtract(editorX, FixedMath.fromInt(176)));
    }

    // Fixed-point 320 + (y - 220): moves an editor y coordinate onto the screen.
    private static int toScreenY(int editorY) {
        // Example: editor y 220 maps to 320 and editor y 0 to 100.
        return FixedMath.add(FixedMath.fromInt(320), FixedMath.subtract(editorY, FixedMath.fromInt(220)));
    }

}
