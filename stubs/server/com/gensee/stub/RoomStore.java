// Stand-in for the webcast site's own store of rooms: the rooms of stubs/rooms.txt (path from the
// system property webcast.rooms), kept in memory while the site stand-in runs.
package com.gensee.stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class RoomStore {

    /** One room; the fields are the keys of rooms.txt. */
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

    private final List<Room> rooms = new ArrayList<Room>();

    /**
     * Reads the INI-style file: a [number] line opens a room, "key = value" lines fill it, lines
     * starting with ';' are comments.
     */
    public static RoomStore load(String path) throws IOException {
        RoomStore store = new RoomStore();
        Room room = null;
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith(";")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                room = new Room();
                room.number = line.substring(1, line.length() - 1).trim();
                store.rooms.add(room);
                continue;
            }
            int eq = line.indexOf('=');
            if (room == null || eq < 0) {
                throw new IOException(path + ": unexpected line: " + line);
            }
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            switch (key) {
                case "id": room.id = value; break;
                case "subject": room.subject = value; break;
                case "serviceType": room.serviceType = Integer.parseInt(value); break;
                case "watchword": room.watchword = value; break;
                case "loginAccount": room.loginAccount = value; break;
                case "loginPwd": room.loginPwd = value; break;
                case "launchCode": room.launchCode = value; break;
                case "hostKey": room.hostKey = value; break;
                default: throw new IOException(path + ": unknown key " + key);
            }
        }
        return store;
    }

    public synchronized Room byNumber(String number, int serviceType) {
        for (Room room : rooms) {
            if (room.number.equals(number) && room.serviceType == serviceType) {
                return room;
            }
        }
        return null;
    }

    public synchronized Room byId(String id, int serviceType) {
        for (Room room : rooms) {
            if (room.id.equals(id) && room.serviceType == serviceType) {
                return room;
            }
        }
        return null;
    }

    public synchronized List<Room> all() {
        return new ArrayList<Room>(rooms);
    }

    public synchronized void add(Room room) {
        rooms.add(room);
    }
}
