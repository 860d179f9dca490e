/*
 * Stand-in for the app's backend data store: the in-memory state of the local stand-in server
 * (accounts, social graph, recordings, murges, gems, comments, activity, devices, uploads and the
 * seeded beat catalogue). Tests read it through the public fields.
 */
package com.dorvira.stubserver;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Keeps the whole server's data in public, insertion-ordered maps and lists that request handling
 * and tests read and change directly; Gson leaves out the fields marked transient when it
 * serializes these records. Ids come from one static synchronized counter, so they never repeat
 * across instances in a process, and randomHex builds random strings of two hex digits per
 * requested byte. User lookups scan every user under the instance lock: by name ignoring case, or
 * by exact token, with null giving null. loadSeed fills the beat catalogue from seed.json,
 * replacing each media URL with the given base plus a path built from the item's id. It then loads
 * files named NAME-DIGITS.model and keeps only the highest version for each name. A missing seed
 * file is only logged, while a seed or model that cannot be read throws.
 */
public class State {

    public static class User {
        public long id;
        public String name, email, displayName, aboutMe, location, website, avatarUpdatedAt, phoneNumber;
        public boolean mixpanelNotificationsEnabled = true, pushNotificationsEnabled = true;
        public transient String token, password, countryCode, facebookToken, googleToken, snapchatId,
                soundcloudToken, avatarKey, resetToken;
        public transient long facebookId;
        public transient List<Long> interests = new ArrayList<>();
        public transient Set<Long> following = new HashSet<>(), favourites = new HashSet<>();
    }

    public static class Recording {
        public long id, user, murge, location;
        public int position, duration, playCount, commentCount, rating;
        public String caption, createdAt, secretKey;
        public transient long trackId, created;
        public transient String videoKey, thumbKey, state;
        public transient Set<String> hashtags = new HashSet<>();
        public transient Set<Long> favouritedBy = new HashSet<>(), users = new HashSet<>();
    }

    public static class Murge {
        public long id, beat;
        public List<Long> users = new ArrayList<>();
        public int totalRecordings, maxDuration;
        public String updatedAt, topic, closed, access;
        public boolean archived, subscribed;
        public long lastSeenRecordingId;
        public transient long creator, updated;
        public transient List<Long> recordings = new ArrayList<>();
        public transient Set<Long> subscribers = new HashSet<>(), left = new HashSet<>();
        public transient Map<Long, Long> lastSeen = new HashMap<>();
    }

    public static class Gem {
        public long id;
        public Long murge, user;
        public String name;
        public List<Long> recordings = new ArrayList<>();
        public transient long created;
    }

    public static class Comment {
        public long id, recording, user;
        public String createdAt, body;
        public transient List<Long> abuseReports = new ArrayList<>();
    }

    public static class Activity {
        public String id, message, userName, createdAt, objectType, event;
        public long userId, objectId, recordingId;
        public transient long target;
    }

    public static class Location {
        public long id;
        public String name;
        public int recordingCount;
        public transient String googleId;
        public transient double latitude, longitude;
    }

    public static class Hashtag {
        public int id;
        public String name;
        public int recordingCount;
    }

    public static class Device {
        public String registrationId, manufacturer, model, os, appVersion;
        public long user;
    }

    public static class Mood { public int id; public String name, emoji, androidColour; }
    public static class Artist { public long id; public String name; }
    public static class Pack { public long id, mood; public String name, icon; }
    public static class Song {
        public long id, artist, mood, featured;
        public String name, previewUrl;
        public List<Long> tracks = new ArrayList<>();
        public int recordingsCount;
        public long pack;
    }
    public static class Track { public long id; public String encryptedM4aUrl; public boolean xml; }
    public static class Section { public long id; public String name, banner, tag; }
    public static class Model { public String name; public int version; public byte[] data; }

    /** What the seed file holds; the server copies it into the maps below. */
    static class Seed {
        List<Mood> moods; List<Artist> artists; List<Pack> packs; List<Song> songs; List<Track> tracks;
        List<Section> sections;
    }

    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<Long, Recording> recordings = new LinkedHashMap<>();
    public final Map<Long, Murge> murges = new LinkedHashMap<>();
    public final Map<Long, Gem> gems = new LinkedHashMap<>();
    public final Map<Long, Comment> comments = new LinkedHashMap<>();
    public final List<Activity> activities = new ArrayList<>();
    public final Map<Long, Location> locations = new LinkedHashMap<>();
    public final Map<String, Hashtag> hashtags = new LinkedHashMap<>();
    public final Map<String, Device> devices = new LinkedHashMap<>();
    /** push id to its state: "sent" when an activity made it, then what the app reported ("received", "opened"). */
    public final Map<Long, String> pushes = new LinkedHashMap<>();
    /** phone token to {dial code + number, SMS code, "verified" once the code matched}. */
    public final Map<String, String[]> phoneTokens = new LinkedHashMap<>();
    public final List<Long> abuseReports = new ArrayList<>();
    /** Uploaded S3 objects by key (the bare file name the app uploads). */
    public final Map<String, byte[]> objects = new LinkedHashMap<>();
    public final Map<Integer, Mood> moods = new LinkedHashMap<>();
    public final Map<Long, Artist> artists = new LinkedHashMap<>();
    public final Map<Long, Pack> packs = new LinkedHashMap<>();
    public final Map<Long, Song> songs = new LinkedHashMap<>();
    public final Map<Long, Track> tracks = new LinkedHashMap<>();
    public final Map<Long, Section> sections = new LinkedHashMap<>();
    public final Map<String, Model> models = new LinkedHashMap<>();
    /** SoundCloud stand-in: auth code or access token to account name, and each account's tracks. */
    public final Map<String, String> soundcloudCodes = new HashMap<>(), soundcloudTokens = new HashMap<>();
    public final Map<String, List<Map<String, Object>>> soundcloudTracks = new HashMap<>();

    /** Ids stay unique across the servers of one process, as a real server's do across restarts. */
    private static long nextId = 1;
    private final SecureRandom random = new SecureRandom();

    static synchronized long nextId() { return nextId++; }

    String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    public synchronized User userByName(String name) {
        for (User u : users.values()) if (name != null && name.equalsIgnoreCase(u.name)) return u;
        return null;
    }

    public synchronized User userByToken(String token) {
        if (token == null) return null;
        for (User u : users.values()) if (token.equals(u.token)) return u;
        return null;
    }

    /** Reads the beat catalogue and sections from seed.json, and models from models/NAME-VERSION.model. */
    void loadSeed(File dir, String base) {
        File f = new File(dir, "seed.json");
        if (f.isFile()) {
            try (Reader r = new InputStreamReader(new FileInputStream(f), "UTF-8")) {
                Seed s = new Gson().fromJson(r, Seed.class);
                if (s.moods != null) for (Mood m : s.moods) moods.put(m.id, m);
                if (s.artists != null) for (Artist a : s.artists) artists.put(a.id, a);
                if (s.packs != null) for (Pack p : s.packs) { p.icon = base + "/media/packs/" + p.id + ".png"; packs.put(p.id, p); }
                if (s.songs != null) for (Song g : s.songs) { g.previewUrl = base + "/media/previews/" + g.id + ".wav"; songs.put(g.id, g); }
                if (s.tracks != null) for (Track t : s.tracks) { t.encryptedM4aUrl = base + "/media/tracks/" + t.id + ".wav"; tracks.put(t.id, t); }
                if (s.sections != null) for (Section c : s.sections) { c.banner = base + "/media/sections/" + c.id + ".png"; sections.put(c.id, c); }
            } catch (Exception e) {
                throw new RuntimeException("bad seed " + f, e);
            }
        } else {
            System.err.println("stub server: no seed file at " + f.getAbsolutePath());
        }
        File[] ms = new File(dir, "models").listFiles();
        if (ms != null) for (File m : ms) {
            String n = m.getName();
            if (!n.matches(".+-\\d+\\.model")) continue;
            try {
                Model model = new Model();
                model.name = n.substring(0, n.lastIndexOf('-'));
                model.version = Integer.parseInt(n.substring(n.lastIndexOf('-') + 1, n.length() - 6));
                model.data = Files.readAllBytes(m.toPath());
                Model old = models.get(model.name);
                if (old == null || old.version < model.version) models.put(model.name, model);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
