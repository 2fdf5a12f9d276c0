/*
 * Picks and plays short wav clips for game events. Each event's byte id is also the index of its
 * entry in a list of sound entries, so the enum order, the default map and any custom map must
 * line up one entry per event. The map is set through a constructor, assignSoundMap, load or
 * resetSoundMap. play then gets a file from resolveFile, reads the volume under the instance lock,
 * and plays the clip outside that lock after turning the 0-100 volume into a decibel gain. Every
 * read and replacement of the map is synchronized on the instance.
 */
package com.calsatro.d20.common;

import com.evrenix.util.LoggingManager;

import java.awt.Toolkit;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;

import org.apache.logging.log4j.Logger;

/**
 * Plays the sound of a game event. The sound map holds one entry per {@link ID}, in ID order: the
 * wav files to pick from (under {@link D20LF.Pth#wav()}) and the volume. The user's custom sounds
 * replace the map; {@link #resetSoundMap()} restores the defaults.
 */
public class D20Sound {
    private static final Logger lg = LoggingManager.getLogger(D20Sound.class);

    /**
     * The sound events. The id is the entry's index in the sound map and the byte sent to players.
     */
    public enum ID {
        /**
         * The id is the ordinal, so the order of these constants fixes every id: inserting one in
         * the middle shifts the ids of all later events, both in the map and in the byte.
         */
        CANCEL("cancel.wav"),
        DICE("dice.wav"),
        CHAT("chat.wav"),
        NEXT_IN_INIT("next_in_init.wav"),
        NEW_IN_INIT("new_in_init.wav"),
        MOVEMENT("movement.wav"),
        INIT_MODE("init_mode.wav"),
        FREE_MODE("free_mode.wav"),
        ATTACK("attack.wav"),
        POSSIBLE_CRIT("possible_crit.wav"),
        CONFIRMED_CRIT("confirmed_crit.wav"),
        MISS("miss.wav"),
        CRIT_MISS("crit_miss.wav"),
        CAST_SPELL("cast_spell.wav"),
        DEAL_DAMAGE("deal_damage.wav"),
        HEAL_DAMAGE("heal_damage.wav"),
        DESTROY_CREATURE("destroy_creature.wav"),
        KILL_CREATURE("kill_creature.wav"),
        LOG_ON("log_on.wav"),
        LOG_OFF("log_off.wav");

        private final String _defaultFile;

        ID(String defaultFile) {
            _defaultFile = defaultFile;
        }

        public byte getId() {
            return (byte) ordinal();
        }

        public String getDefaultFile() {
            return _defaultFile;
        }

        /**
         * Null for an id outside the events.
         */
        public static ID resolve(byte id) {
            final ID[] ids = values();
            // The lower bound matters because a byte can be negative; for example resolve((byte)
            // -1) and resolve((byte) 20) both give null with the twenty events here.
            return id >= 0 && id < ids.length ? ids[id] : null;
        }
    }

    /**
     * One entry of the sound map. It is stored with the preferences, so it keeps plain fields.
     */
    public static class sound implements Serializable {
        private static final long serialVersionUID = 1L;

        public final byte id;
        public final ArrayList<String> files;
        /**
         * Private with a clamping setter, while id and files are final. load and assignSoundMap
         * change an entry by replacing it, not by editing it.
         */
        private float volume;

        public sound(byte id, ArrayList<String> files, float volume) {
            this.id = id;
            this.files = files;
            this.volume = volume;
        }

        /**
         * 0 (silent) to 100 (full).
         */
        public float getVolume() {
            return volume;
        }

        public void setVolume(float volume) {
            // Clamps into 0..100, so 150 is stored as 100 and -5 as 0.
            this.volume = Math.max(0f, Math.min(100f, volume));
        }
    }

    public static final float DEFAULT_VOLUME = 100f;

    /**
     * Used only to choose among an event's files in resolveFile.
     */
    private final Random _random = new Random();
    /**
     * Guarded by this instance's lock. It is replaced as a whole, never edited in place, except
     * for the set in load.
     */
    private ArrayList<sound> _soundMap;

    /**
     * Starts with the default sounds.
     */
    public D20Sound() {
        _soundMap = buildDefaultSoundMap();
    }

    /**
     * Starts with the user's custom sounds; a null or short map falls back to the defaults.
     */
    public D20Sound(List<sound> customSounds) {
        // The defaults are installed first, so a custom map that assignSoundMap rejects still
        // leaves a full map in place.
        this();
        assignSoundMap(customSounds);
    }

    public static ArrayList<sound> buildDefaultSoundMap() {
        final ArrayList<sound> map = new ArrayList<sound>();
        // values() gives the constants in declaration order, so entry i always has id i.
        for (ID id : ID.values()) {
            final ArrayList<String> files = new ArrayList<String>();
            files.add(id.getDefaultFile());
            map.add(new sound(id.getId(), files, DEFAULT_VOLUME));
        }
        return map;
    }

    /**
     * Returns the held list itself, not a copy. Because the return type is raw, callers need a
     * cast to reach the entries.
     */
    public synchronized ArrayList getSoundMap() {
        return _soundMap;
    }

    /**
     * Takes the map as it is when it has an entry for every event; otherwise keeps the current
     * one.
     */
    public synchronized void assignSoundMap(List<sound> soundMap) {
        // The new list is a copy of the caller's list, but the entries are shared. With 20 events
        // a list of 19 entries is ignored, while a list of 21 is taken whole.
        if (null != soundMap && soundMap.size() >= ID.values().length)
            _soundMap = new ArrayList<sound>(soundMap);
    }

    public synchronized void resetSoundMap() {
        _soundMap = buildDefaultSoundMap();
    }

    /**
     * The event now picks among these files, keeping its volume. No files restores its default.
     */
    public synchronized void load(byte id, String[] fileNames) {
        final ID event = ID.resolve(id);
        if (null == event)
            throw new IllegalArgumentException("Unknown sound id: " + id);
        // A new entry is built rather than the old list being edited, and the old volume is
        // carried over. For example load(DICE, {}) leaves DICE with ["dice.wav"] and its old
        // volume.
        final ArrayList<String> files = new ArrayList<String>();
        for (String name : fileNames)
            files.add(name);
        if (files.isEmpty())
            files.add(event.getDefaultFile());
        final sound old = _soundMap.get(id);
        _soundMap.set(id, new sound(id, files, old.getVolume()));
    }

    /**
     * The file to play for the event, picked at random among its files; null when it has none.
     */
    public synchronized File resolveFile(byte id) {
        // The check is against the map's size, not the enum's, because a custom map may be longer
        // than the list of events.
        if (id < 0 || id >= _soundMap.size())
            return null;
        final List<String> files = _soundMap.get(id).files;
        if (files.isEmpty())
            return null;
        // With three files, nextInt(3) returns 0, 1 or 2 with equal chance. The name is resolved
        // against the wav directory.
        return new File(D20LF.Pth.wav(), files.get(_random.nextInt(files.size())));
    }

    /**
     * Plays the event's sound without waiting for it. A missing or unreadable file only logs.
     */
    public void play(byte id) {
        // resolveFile takes the lock on its own. The lock is taken again here only to read the
        // volume, and the audio work then runs without it, so other callers of the map are not
        // held while a file is opened.
        final File file = resolveFile(id);
        final float volume;
        synchronized (this) {
            if (null == file)
                return;
            volume = _soundMap.get(id).getVolume();
        }
        // A volume of 0 returns here, before applyVolume, where log10(0) would give negative
        // infinity.
        if (volume <= 0f)
            return;
        // The stream is closed when this block ends; Clip.open has already read the audio data
        // into the clip by then.
        try (final AudioInputStream in = AudioSystem.getAudioInputStream(file)) {
            final Clip clip = AudioSystem.getClip();
            try {
                clip.open(in);
                applyVolume(clip, volume);
                // The clip is closed once playback stops, which frees the line without play having
                // to wait for the end.
                clip.addLineListener(event -> {
                    if (event.getType() == LineEvent.Type.STOP)
                        clip.close();
                });
                clip.start();
            } catch (Exception e) {
                // If open, the gain or start fails, the clip is closed here and the error is
                // rethrown, so the outer catch logs it like a missing file.
                clip.close();
                throw e;
            }
        } catch (Exception e) {
            lg.warn("Failed to play sound " + file, e);
        }
    }

    /**
     * Maps 0-100 onto the clip's gain in decibels.
     */
    private static void applyVolume(Clip clip, float volume) {
        // Some lines have no master gain; the clip then plays at its native level.
        if (!clip.isControlSupported(FloatControl.Type.MASTER_GAIN))
            return;
        final FloatControl gain = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
        // For example 100 gives 0 dB, 50 gives about -6.02 dB and 10 gives -20 dB. The result is
        // then clamped into the control's own range.
        final float dB = (float) (20.0 * Math.log10(volume / 100.0));
        gain.setValue(Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), dB)));
    }

    /**
     * The system beep, for input that is refused.
     */
    public static void beep() {
        Toolkit.getDefaultToolkit().beep();
    }
}
