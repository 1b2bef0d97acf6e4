// Stand-in for the webcast site's own store of rooms: the room file stubs/rooms.txt (path from the
// system property webcast.rooms), read again on each lookup so rooms added to it are found.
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
     * Reads the INI-style file: a [number] line opens a room, "key = value" lines fill it, and
     * everything from a ';' on is a comment.
     */
    private synchronized List<Room> load() {
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<Room> rooms = new ArrayList<Room>();
        Room room = null;
        for (String line : lines) {
            int comment = line.indexOf(';');
            line = (comment < 0 ? line : line.substring(0, comment)).trim();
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
