/*
 * Holds options, progress and last-battle scoring in static fields, and persists the progress part
 * to one record in a MIDP record store. loadRecord must run before saveRecord: it creates the
 * store when absent, remembers the record id and fills the fields, and saveRecord later rewrites
 * that record in place. The layout is fixed by read and write order: 12 upgrade flags, 9 stage
 * grades as bytes, unlockedStage, 4 plane flags, credits and selectedStage. recordResult turns the
 * scoring fields into a grade, raises unlocks and saves. The three purchase methods change
 * progress only when sendMessage returns true.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import prisabex.PrisaBexMidlet;

public final class SaveData {

    /**
     * Cleared by loadRecord when it creates the store or meets a null record; set by each
     * saveRecord call.
     */
    public static boolean saveLoaded = true;

    /**
     * Options: music and auto fire.
     */
    private static boolean musicOn = true;
    public static boolean autoFire = true;

    /**
     * Progress data: upgrade unlocks, stage grades, credits, selected stage/plane.
     */
    public static boolean[][] unlockedUpgrades = new boolean[][]{{true, true, true}, {true, true, true}, {true, true, true}, {true, true, true}};
    public static boolean[] planeUnlocked = new boolean[]{true, false, false, false};
    public static String[] planeNames = new String[]{"幻影战机", "神盾战机", "凤凰战机", "末日战机"};
    public static int selectedPlane = 0;
    /**
     * Fixed-point form of 1, not a plain int.
     */
    public static int startingLevel = FixedMath.fromInt(1);
    // grade per stage (0-8), -1 when not yet rated.
    public static int[] planeScores = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1};
    public static int unlockedStage = 0;
    /**
     * Plane stats: 4 planes, 3 stats each.
     */
    public static int[][] planeStats = new int[][]{{4, 3, 1}, {2, 2, 4}, {3, 4, 1}, {3, 3, 3}};


    /**
     * Last battle result breakdown.
     */
    public static int scoreA;
    public static int scoreB;
    public static int multA;
    public static int multB;
    public static int timeA;
    public static int timeB;
    public static int accuracyA;
    public static int accuracyB;
    public static int currentRating;  // final score
    public static int maxRating;      // max possible score
    public static int grade;         // 0 (lowest) to 4 (highest)


    // RMS record id.
    private static int recordId;

    /**
     * Game balance / configuration.
     */
    public static int initialCredits = 4;      // credits on new game
    public static int credits = 0;
    public static int selectedStage = 0;
    /**
     * Fixed-point scale factors.
     */
    public static int[] difficultyScales = new int[]{FixedMath.parse("1"), FixedMath.parse("1.3"), FixedMath.parse("1.6")};
    /**
     * BGM resources.
     */
    public static String bgmResource = "/sound/big.mid";
    public static Dialog dialog;   // unlock notification

    public static String[] levelLabels = new String[]{"天险", "追捕", "终结"};

    public static void loadRecord() {
        try {
            // The second argument creates the store if missing, unlike saveRecord, which opens it
            // without creating.
            RecordStore saveStore = RecordStore.openRecordStore("星际2.0", true);

            if (saveStore.getNumRecords() != 0) { // load save file
                saveLoaded = true;
                RecordEnumeration enumeration = saveStore.enumerateRecords(null, null, false);

                // Every record is read in turn, each overwriting the same fields, so the last one
                // enumerated wins.
                while (enumeration.hasNextElement()) {
                    recordId = enumeration.nextRecordId();
                    byte[] record;
                    if ((record = saveStore.getRecord(recordId)) == null) {
                        saveLoaded = false;
                        break;
                    }

                    ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
                    DataInputStream dataStream = new DataInputStream(byteStream);

                    for (int plane = 0; plane < unlockedUpgrades.length; ++plane) {
                        for (int i = 0; i < unlockedUpgrades[plane].length; ++i) {
                            unlockedUpgrades[plane][i] = dataStream.readBoolean();
                        }
                    }

                    for (int stage = 0; stage < planeScores.length; ++stage) {
                        // readByte is signed, so a -1 grade written by writeByte comes back as -1.
                        // Bytes keep only values from -128 to 127.
                        planeScores[stage] = dataStream.readByte();
                    }

                    unlockedStage = dataStream.readByte();
                    for (int i = 0; i < planeUnlocked.length; ++i) {
                        planeUnlocked[i] = dataStream.readBoolean();
                    }

                    credits = dataStream.readByte();
                    selectedStage = dataStream.readByte();
                    dataStream.close();
                    byteStream.close();
                }

                enumeration.destroy();
            } else { // created new file
                byte[] empty = new byte[0];
                // A fresh store holds an empty record. Reading that record before any save makes
                // the first readBoolean throw EOFException, which is caught below, and all fields
                // keep their defaults.
                recordId = saveStore.addRecord(empty, 0, empty.length);
                saveLoaded = false;
            }

            saveStore.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static void saveRecord() {
        try {
            RecordStore saveStore = RecordStore.openRecordStore("星际2.0", false);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);

            for (int plane = 0; plane < unlockedUpgrades.length; ++plane) {
                for (int i = 0; i < unlockedUpgrades[plane].length; ++i) {
                    dataStream.writeBoolean(unlockedUpgrades[plane][i]);
                }
            }

            for (int stage = 0; stage < planeScores.length; ++stage) {
                dataStream.writeByte(planeScores[stage]);
            }

            dataStream.writeByte(unlockedStage);
            for (int i = 0; i < planeUnlocked.length; ++i) {
                dataStream.writeBoolean(planeUnlocked[i]);
            }

            dataStream.writeByte(credits);
            dataStream.writeByte(selectedStage);
            dataStream.flush();
            // The bytes are taken only after flush, so none stay buffered in the DataOutputStream.
            byte[] data = byteStream.toByteArray();
            dataStream.close();
            byteStream.close();
            saveStore.setRecord(recordId, data, 0, data.length);
            saveStore.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        saveLoaded = true;
    }

    /**
     * Resets the scoring fields.
     */
    public static void resetRatings() {
        scoreA = 0x00;
        scoreB = 0x00;
        multA = 0x00;
        multB = 0x00;
        timeA = 0x00;
        timeB = 0x00;
        accuracyA = 0x00;
        accuracyB = 0x00;
        currentRating = 0x00;
        maxRating = 0x00;
        grade = 0;
    }

    /**
     * Computes the grade of the finished stage, unlocks planes and saves.
     */
    public static void recordResult(int stage) {
        // Both totals weigh the parts alike. scoreA 5000, multA 2, timeA 3 and accuracyA 8 give
        // 5000 + 600 + 900 + 800 = 7300; maxRating must be set before computeGrade divides by it.
        maxRating = scoreB + multB * 300 + SaveData.timeB * 300 + accuracyB * 100;
        currentRating = scoreA + multA * 300 + timeA * 300 + accuracyA * 100;
        grade = computeGrade(currentRating);
        planeScores[stage] = grade;

        // Finishing stage 0 lifts unlockedStage to at least 2; it is never lowered here, and the
        // last stage, index 8, leaves it alone.
        if (stage < planeScores.length - 1 && unlockedStage < stage + 2) {
            unlockedStage = stage + 2;
        }

        // Stages 2, 4 and 8 unlock planes 1, 2 and 3; the dialog is created only on the first
        // unlock.
        switch (stage) {
            case 2:
                if (!planeUnlocked[1]) {
                    planeUnlocked[1] = true;
                    dialog = new Dialog("神盾战机已被激活，现在可以选择该战机作战！", null, "返回");
                }
                break;
            case 4:
                if (!planeUnlocked[2]) {
                    planeUnlocked[2] = true;
                    dialog = new Dialog("凤凰战机已被激活，现在可以选择该战机作战！", null, "返回");
                }
                break;
            case 8:
                if (!planeUnlocked[3]) {
                    planeUnlocked[3] = true;
                    dialog = new Dialog("末日战机已被激活，现在可以选择该战机作战！", null, "返回");
                }
        }

        saveRecord();
    }

    /**
     * ratio = score/maxRating; the grade rises with each threshold passed: 0.6, 0.7, 0.8, 0.9.
     */
    public static int computeGrade(int score) {
        // Each min test is true when ratio is at most the threshold, so a ratio of exactly 0.7
        // gets 1. For 7300 of 10000, a ratio of about 0.73 passes 0.6 and 0.7 but not 0.8, giving
        // 2.
        int ratio = FixedMath.divide(FixedMath.fromInt(score), FixedMath.fromInt(maxRating));
        if (FixedMath.min(ratio, FixedMath.parse("0.6")) == ratio) {
            return 0;
        } else if (FixedMath.min(ratio, FixedMath.parse("0.7")) == ratio) {
            return 1;
        } else if (FixedMath.min(ratio, FixedMath.parse("0.8")) == ratio) {
            return 2;
        } else {
            return FixedMath.min(ratio, FixedMath.parse("0.9")) == ratio ? 3 : 4;
        }
    }

    public static boolean isMusicOn() {
        return musicOn;
    }

    public static void playMusic() {
        // The flag is set before the player call, so it follows the request even when playback
        // throws.
        musicOn = true;

        try {
            MidiPlayer.play(0, bgmResource);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void stopMusic() {
        musicOn = false;

        try {
            MidiPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void setSelectedPlane(int plane) {
        SaveData.selectedPlane = plane;
    }

    /**
     * Resets the credits and unlockedStage counters and saves at once; grades, unlocks and plane
     * flags are kept.
     */
    public static void startNewGame(int stage) {
        SaveData.selectedStage = stage;
        SaveData.credits = SaveData.initialCredits;
        SaveData.unlockedStage = 1;
        SaveData.saveRecord();
    }

    public static boolean buyCredits() {
        // Progress changes and is saved only when this returns true; otherwise nothing is touched.
        boolean confirmed = GfxUtil.sendMessage(PrisaBexMidlet.number, PrisaBexMidlet.content);
        if (confirmed) {
            SaveData.credits = SaveData.initialCredits;
            SaveData.saveRecord();
            return true;
        } else {
            return false;
        }
    }

    public static boolean unlockUpgrade(int stage, int type) {
        boolean confirmed = GfxUtil.sendMessage(PrisaBexMidlet.number, PrisaBexMidlet.content);
        if (confirmed) {
            unlockedUpgrades[stage][type] = true;
            SaveData.saveRecord();
            return true;
        } else {
            return false;
        }
    }

    public static boolean unlockPlane(int index) {
        boolean confirmed = GfxUtil.sendMessage(PrisaBexMidlet.number, PrisaBexMidlet.content);
        if (confirmed) {
            planeUnlocked[index] = true;
            SaveData.saveRecord();
            return true;
        } else {
            return false;
        }
    }
}
