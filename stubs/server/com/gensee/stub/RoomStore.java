// Stand-in for the webcast site's own store of rooms and lines: the room file stubs/rooms.txt (path
// from the system property webcast.rooms), read again on each lookup so rooms added to it are found.
package com.gensee.stub;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class RoomStore {

    /** One room; the fields are the keys of the room file. */
    public static class Room {
        public String number = "";
        public String id = "";
        public String subject = "";
        /** 0 webcast, 1 training */
        public int serviceType;
        public String watchword = "";
        public String loginAccount = "";
        public String loginPwd = "";
        public String launchCode = "";
        public String hostKey = "";
    }

    private final String path;

    public RoomStore(String path) {
        this.path = path;
    }

    public Room byNumber(String number, int serviceType) {
        for (Room room : load()) {
            if (room.number.equals(number) && room.serviceType == serviceType) {
                return room;
            }
        }
        return null;
    }

    public Room byId(String id, int serviceType) {
        for (Room room : load()) {
            if (room.id.equals(id) && room.serviceType == serviceType) {
                return room;
            }
        }
        return null;
    }

    public List<Room> all() {
        return load();
    }

    /**
     * The site's lines (IDCs), {code, name} of the "idcN = code, name" keys above the first room.
     */
    public List<String[]> lines() {
        List<String[]> idcs = new ArrayList<String[]>();
        for (String line : read()) {
            if (line.startsWith("[")) {
                break;
            }
            int eq = line.indexOf('=');
            int comma = line.indexOf(',', eq);
            if (eq > 0 && comma > 0 && line.startsWith("idc")) {
                idcs.add(new String[]{line.substring(eq + 1, comma).trim(), line.substring(comma + 1).trim()});
            }
        }
        return idcs;
    }

    /** The file's lines, trimmed, with everything from a ';' on (a comment) cut. */
    private synchronized List<String> read() {
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<String> cut = new ArrayList<String>();
        for (String line : lines) {
            int comment = line.indexOf(';');
            cut.add((comment < 0 ? line : line.substring(0, comment)).trim());
        }
        return cut;
    }

    /**
     * Reads the INI-style file: a [number] line opens a room and "key = value" lines fill it.
     */
    private List<Room> load() {
        List<Room> rooms = new ArrayList<Room>();
        Room room = null;
        for (String line : read()) {
            if (line.startsWith("[") && line.endsWith("]")) {
                room = new Room();
                room.number = line.substring(1, line.length() - 1).trim();
                rooms.add(room);
                continue;
            }
            int eq = line.indexOf('=');
            if (room == null || eq < 0) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            if ("id".equals(key)) {
                room.id = value;
            } else if ("subject".equals(key)) {
                room.subject = value;
            } else if ("serviceType".equals(key)) {
                room.serviceType = "1".equals(value) ? 1 : 0;
            } else if ("watchword".equals(key)) {
                room.watchword = value;
            } else if ("loginAccount".equals(key)) {
                room.loginAccount = value;
            } else if ("loginPwd".equals(key)) {
                room.loginPwd = value;
            } else if ("launchCode".equals(key)) {
                room.launchCode = value;
            } else if ("hostKey".equals(key)) {
                room.hostKey = value;
            }
        }
        return rooms;
    }
}
