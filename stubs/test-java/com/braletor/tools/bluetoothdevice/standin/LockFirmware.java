package com.braletor.tools.bluetoothdevice.standin;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.zip.CRC32;

/**
 * Stands in for the firmware of a BLE door lock, which can't be had here: its state (bolt, battery,
 * users, clock, configuration, log, firmware upgrade) and its answers to the frames the app writes,
 * in the Fuki, MK or SmartLock protocol. It knows nothing of radios: StandInLock carries the packets.
 * Numbers on the wire are low byte first unless a field says otherwise. The lock has its own code for
 * what it shares with the app: checksums CRC-16/MODBUS, the MK link coding (chained XOR with the key
 * text and the seed), the handshake keys.
 */
public class LockFirmware {

    public enum Kind { FUKI, MK, SMART }

    /** Fuki challenge keys, chosen by the vendor code in the challenge's first two bytes (0 = first). */
    static final String[] FUKI_VENDOR_KEYS = {"<VENDOR_KEY_1>", "<VENDOR_KEY_2>"};
    static final String MK_CIPHER_KEY = "CIPHER_KEY_PLACEHOLDER";
    static final int MK_CIPHER_SEED = 0x000D;
    /** Largest firmware block the lock takes. */
    static final int MAX_RAM = 128;

    private static final SecureRandom RANDOM = new SecureRandom();

    public final Kind kind;
    public final String mac;
    public final String deviceId;

    /** Bolt open, battery in percent. */
    public boolean open;
    public int battery = 80;
    /** Fuki users by id "MMUU" (master, user); MK passwords by user id (1 is the admin). */
    public final TreeMap<String, User> users = new TreeMap<>();
    public final TreeMap<Integer, String> mkPasswords = new TreeMap<>();
    public int direction;
    public int settings;
    public String vendorKey = "default";
    /** Every frame the lock took in, as plain bytes. */
    public final List<byte[]> frames = new ArrayList<>();
    /** The firmware image last written completely and with the right CRC-32. */
    public byte[] installedFirmware;

    private long clockOffset;
    private int openCount;
    private final List<byte[]> log = new ArrayList<>();
    private byte[] challenge;
    private boolean authenticated;
    private boolean loggedIn;
    private boolean mkVerified;
    private byte sequence;
    private byte[] buffer = new byte[0];
    private byte[] upgrade;
    private int upgradeCrc;
    private int upgradeNext;

    public static class User {
        public byte[] data;
        public int start;
        public int end;
        public int source;
        public int permission;

        User(byte[] data, int start, int end, int source, int permission) {
            this.data = data;
            this.start = start;
            this.end = end;
            this.source = source;
            this.permission = permission;
        }

        public String text() {
            return new String(data);
        }
    }

    public LockFirmware(Kind kind, String mac, String deviceId) {
        this.kind = kind;
        this.mac = mac;
        this.deviceId = deviceId;
        users.put("0000", new User("123456789012".getBytes(), 0, 0, 1, 1));
        mkPasswords.put(1, "123456");
    }

    /** Seconds on the lock's clock. */
    public int clock() {
        return (int) (System.currentTimeMillis() / 1000 + clockOffset);
    }

    /** Notifications were turned on: a Fuki lock opens its handshake with a random challenge. */
    public List<byte[]> onNotificationsEnabled() {
        authenticated = false;
        loggedIn = false;
        mkVerified = false;
        buffer = new byte[0];
        if (kind != Kind.FUKI) {
            return new ArrayList<>();
        }
        challenge = new byte[16];
        RANDOM.nextBytes(challenge);
        challenge[0] = 0;
        challenge[1] = 0;
        return packets(fukiFrame("6010", challenge));
    }

    /** One packet written by the app; the answer, cut into notification packets. */
    public List<byte[]> onWrite(byte[] packet) {
        buffer = concat(buffer, packet);
        List<byte[]> out = new ArrayList<>();
        if (kind == Kind.MK) {
            byte[] plain = mkCode(buffer, false);
            if (plain.length >= 2 && (plain[1] & 0xFF) != 0xAA) {
                buffer = new byte[0]; // not a frame start: dropped
                return out;
            }
            // the app's random first byte, then AA, the length, the body and one checksum byte
            if (plain.length >= 3 && plain.length - 1 >= (plain[2] & 0xFF)) {
                byte[] frame = Arrays.copyOfRange(plain, 1, 1 + (plain[2] & 0xFF));
                buffer = new byte[0];
                frames.add(frame);
                byte[] reply = mk(frame);
                if (reply != null) {
                    out.add(mkCode(reply, true));
                }
            }
            return out;
        }
        while (buffer.length >= 8) {
            if ((buffer[0] & 0xFF) != 0xFE || (buffer[1] & 0xFF) != 0xFE) {
                buffer = Arrays.copyOfRange(buffer, 1, buffer.length);
                continue;
            }
            int total = kind == Kind.FUKI ? le(buffer, 6, 2) + 9 : le(buffer, 5, 2) + 7;
            if (buffer.length < total) {
                break;
            }
            byte[] frame = Arrays.copyOfRange(buffer, 0, total);
            buffer = Arrays.copyOfRange(buffer, total, buffer.length);
            int checked = kind == Kind.FUKI ? 4 : 5;
            if (crc16(Arrays.copyOfRange(frame, checked, total)) != le(frame, 2, 2)) {
                continue; // a broken frame gets no answer
            }
            frames.add(frame);
            byte[] reply = kind == Kind.FUKI ? fuki(frame) : smart(frame);
            if (reply != null) {
                out.addAll(packets(reply));
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- Fuki

    private byte[] fuki(byte[] f) {
        if (f[f.length - 1] != 0x3B) {
            return null;
        }
        String cmd = hex(f[13]) + hex(f[12]);
        byte[] d = Arrays.copyOfRange(f, 14, f.length - 1);
        if (cmd.equals("6011")) {
            byte[] expected = md5(concat(challenge == null ? new byte[0] : challenge, FUKI_VENDOR_KEYS[0].getBytes()));
            authenticated = challenge != null && Arrays.equals(expected, d);
            return null;
        }
        if (cmd.equals("6021")) {
            String master = hex(d[0]);
            String password = new String(d, 2, Math.min(d[1] & 0xFF, d.length - 2));
            loggedIn = false;
            for (String id : users.keySet()) {
                loggedIn |= authenticated && id.startsWith(master) && users.get(id).text().equals(password);
            }
            return fukiFrame("6020", loggedIn ? 1 : 0);
        }
        String reply = cmd.substring(0, 3) + "0";
        if (!loggedIn) {
            return fukiFrame(reply, 0);
        }
        switch (cmd) {
            case "60C1": { // 1 unlock, 2 lock, 3 stop the motor
                int action = d[0];
                if (action < 1 || action > 3) {
                    return fukiFrame(reply, 2);
                }
                if (action != 3) {
                    open = action == 1;
                    openCount += open ? 1 : 0;
                    record(open ? 1 : 2, "0000");
                }
                return fukiFrame(reply, 1);
            }
            case "6031": { // id(2) start(4) end(4) uses(2, high first) source(1) permission(1) n(1) data(n)
                String id = hex(d[0]) + hex(d[1]);
                int source = d[12];
                if (source == 1 && users.containsKey(id)) {
                    return fukiFrame(reply, new byte[]{2, d[0], d[1]});
                }
                if (source == 2 && !users.containsKey(id)) {
                    return fukiFrame(reply, new byte[]{4, d[0], d[1]});
                }
                users.put(id, new User(Arrays.copyOfRange(d, 15, 15 + (d[14] & 0xFF)), le(d, 2, 4), le(d, 6, 4), source, d[13]));
                record(3, id);
                return fukiFrame(reply, new byte[]{1, d[0], d[1]});
            }
            case "6041": {
                String id = hex(d[0]) + hex(d[1]);
                if (id.equals("0000")) {
                    return fukiFrame(reply, 5); // the owner stays
                }
                if (users.remove(id) == null) {
                    return fukiFrame(reply, 4);
                }
                record(4, id);
                return fukiFrame(reply, 1);
            }
            case "6051": { // total(2) count(2) ids (2 each, master byte first)
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(le(users.size(), 2), 0, 2);
                out.write(le(users.size(), 2), 0, 2);
                for (String id : users.keySet()) {
                    out.write(Integer.parseInt(id.substring(0, 2), 16));
                    out.write(Integer.parseInt(id.substring(2), 16));
                }
                return fukiFrame(reply, out.toByteArray());
            }
            case "6061": { // code, id(2), start(4), end(4), mode (bit 0 set: start/end, not weekly), source, permission, n, data
                User user = users.get(hex(d[0]) + hex(d[1]));
                if (user == null) {
                    return fukiFrame(reply, 4);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(1);
                out.write(d[0]);
                out.write(d[1]);
                out.write(le(user.start, 4), 0, 4);
                out.write(le(user.end, 4), 0, 4);
                out.write(1);
                out.write(user.source);
                out.write(user.permission);
                out.write(user.data.length);
                out.write(user.data, 0, user.data.length);
                return fukiFrame(reply, out.toByteArray());
            }
            case "6071":
                return fukiFrame(reply, lockInfo());
            case "6081": { // code, count(2), records: kind(1) user(2) time(4)
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(1);
                out.write(le(log.size(), 2), 0, 2);
                for (byte[] r : log) {
                    out.write(r, 0, r.length);
                }
                return fukiFrame(reply, out.toByteArray());
            }
            case "6091":
                return fukiFrame(reply, open ? 1 : 3);
            case "60A1": // time(4) and nine one-byte options
            case "6001":
                clockOffset = le(d, 0, 4) - System.currentTimeMillis() / 1000;
                return fukiFrame(reply, 1);
            case "60B1": // code, time(4), open direction, volume, lock mode, OC, remote, second bolt, magnet, link, motor
                return fukiFrame(reply, concat(concat(new byte[]{1}, le(clock(), 4)), new byte[]{(byte) direction, 3, 1, 0, 0, 1, 0, 1, 2}));
            case "60E1": { // size(4) hardware(2) software(2) crc32(4) type(1)
                int type = d[12];
                if (type < 1 || type > 3) {
                    return fukiFrame(reply, 6);
                }
                upgrade = new byte[le(d, 0, 4)];
                upgradeCrc = le(d, 8, 4);
                upgradeNext = 0;
                return fukiFrame(reply, new byte[]{1, (byte) MAX_RAM, (byte) (MAX_RAM >> 8)});
            }
            case "60F1": // total(4) type(1) index(2) size(2) block; answer: index(2) result(1)
                return fukiFrame(reply, new byte[]{d[5], d[6], (byte) upgradeBlock(d)});
            case "5001": // key type (2) and key
                vendorKey = d[0] == 1 ? "bcl" : "default";
                return fukiFrame(reply, 1);
            case "6007":
                return fukiFrame(reply, 1);
            default:
                return null;
        }
    }

    /** 1 block kept, 2 block refused, 3 whole file kept, 4 wrong block number, 5 no upgrade started. */
    private int upgradeBlock(byte[] d) {
        if (upgrade == null) {
            return 5;
        }
        int index = le(d, 5, 2);
        int size = le(d, 7, 2);
        if (index != upgradeNext) {
            return 4;
        }
        if (index * MAX_RAM + size > upgrade.length || size > MAX_RAM) {
            return 2;
        }
        System.arraycopy(d, 9, upgrade, index * MAX_RAM, size);
        upgradeNext++;
        if (index * MAX_RAM + size < upgrade.length) {
            return 1;
        }
        CRC32 crc = new CRC32();
        crc.update(upgrade);
        boolean good = (int) crc.getValue() == upgradeCrc;
        installedFirmware = good ? upgrade : null;
        upgrade = null;
        return good ? 3 : 2;
    }

    /** Versions, battery, user counts, model, counters, clock, serial number, data, MAC (85 bytes). */
    private byte[] lockInfo() {
        byte[] b = new byte[85];
        byte[] versions = {1, 2, 1, 3, 1, 0, 2, 1, 2, 0, (byte) (installedFirmware == null ? 5 : 6), 0};
        System.arraycopy(versions, 0, b, 0, 12);
        b[12] = (byte) battery;
        System.arraycopy(le(300, 2), 0, b, 13, 2);
        System.arraycopy(le(users.size(), 2), 0, b, 15, 2);
        byte[] model = "STAND-IN FK-1".getBytes();
        System.arraycopy(model, 0, b, 17, model.length);
        // opening count high byte first, then the clock
        System.arraycopy(new byte[]{(byte) (openCount >> 24), (byte) (openCount >> 16), (byte) (openCount >> 8), (byte) openCount}, 0, b, 37, 4);
        System.arraycopy(le(clock(), 4), 0, b, 41, 4);
        for (int i = 0; i < 14; i++) {
            b[45 + i] = (byte) (0x10 + i);
        }
        b[59] = 1;
        b[60] = 2;
        b[61] = 0x12;
        b[62] = 0x34;
        String[] macBytes = mac.split(":");
        for (int i = 0; i < 6; i++) {
            b[79 + i] = (byte) Integer.parseInt(macBytes[i], 16);
        }
        return b;
    }

    private void record(int what, String user) {
        log.add(concat(new byte[]{(byte) what, (byte) Integer.parseInt(user.substring(0, 2), 16),
                (byte) Integer.parseInt(user.substring(2), 16)}, le(clock(), 4)));
    }

    private byte[] fukiFrame(String cmd, int code) {
        return fukiFrame(cmd, new byte[]{(byte) code});
    }

    /** FE FE, CRC(2), version 00 00, body length(2), body: sequence, plain flag, payload length (2, high first), command (low first), data; 3B. */
    private byte[] fukiFrame(String cmd, byte[] data) {
        int payload = 2 + data.length;
        byte[] body = concat(new byte[]{sequence++, 0, (byte) (payload >> 8), (byte) payload, code(cmd, 1), code(cmd, 0)}, data);
        byte[] checked = concat(concat(new byte[]{0, 0}, le(body.length, 2)), concat(body, new byte[]{0x3B}));
        return concat(concat(new byte[]{(byte) 0xFE, (byte) 0xFE}, le(crc16(checked), 2)), checked);
    }

    // ---------------------------------------------------------------- SmartLock

    /** Every command is answered with its own code: result 0 (done); the status request with 0 open / 1 closed. */
    private byte[] smart(byte[] f) {
        String cmd = hex(f[8]) + hex(f[7]);
        byte[] data = cmd.equals("0A01") ? new byte[]{0, (byte) (open ? 0 : 1)} : new byte[]{0, 0, 0};
        byte[] payload = concat(new byte[]{f[7], f[8]}, data);
        byte[] checked = concat(le(payload.length, 2), payload);
        return concat(concat(new byte[]{(byte) 0xFE, (byte) 0xFE}, le(crc16(checked), 2)), concat(new byte[]{0}, checked));
    }

    // ---------------------------------------------------------------- MK

    /** AA, length, command, data, checksum; answers AA, length, command, status (0 = done), data, checksum. */
    private byte[] mk(byte[] f) {
        int cmd = f[2] & 0xFF;
        String pwd = new String(f, 3, Math.min(6, Math.max(0, f.length - 4))).trim();
        boolean admin = pwd.equals(mkPasswords.get(1));
        switch (cmd) {
            case 0x01:
            case 0x02:
                if (!mkPasswords.containsValue(pwd)) {
                    return mkFrame(cmd, 2);
                }
                open = cmd == 0x01;
                openCount += open ? 1 : 0;
                // battery as level bits: 00 up to 20 %, 04 40 %, 08 60 %, 10 80 %, 20 100 %
                return mkFrame(cmd, 0, open ? 1 : 0, battery >= 100 ? 0x20 : battery >= 80 ? 0x10 : battery >= 60 ? 8 : battery >= 40 ? 4 : 0);
            case 0x03:
                return mkFrame(cmd, admin ? 0 : 2);
            case 0x30: {
                byte[] random = new byte[4];
                RANDOM.nextBytes(random);
                return mkFrame(cmd, random[0], random[1], random[2], random[3]);
            }
            case 0x11:
            case 0x13:
                mkVerified = admin;
                return mkFrame(cmd, admin ? 0 : 2);
            case 0xA1: // 10, user id, password(6)
                if (!mkVerified) {
                    return mkFrame(cmd, 3);
                }
                mkVerified = false;
                mkPasswords.put(f[4] & 0xFF, new String(f, 5, 6).trim());
                return mkFrame(cmd, 0, f[4]);
            case 0xF9:
                direction = f[3];
                return mkFrame(cmd, 0);
            case 0xF3:
                settings = ((f[7] & 0xFF) << 8) | (f[8] & 0xFF);
                return mkFrame(cmd, 0);
            default:
                return mkFrame(cmd, 3);
        }
    }

    private byte[] mkFrame(int cmd, int... data) {
        byte[] f = new byte[data.length + 4];
        f[0] = (byte) 0xAA;
        f[1] = (byte) f.length;
        f[2] = (byte) cmd;
        for (int i = 0; i < data.length; i++) {
            f[3 + i] = (byte) data[i];
        }
        f[f.length - 1] = (byte) crc16(Arrays.copyOfRange(f, 1, f.length - 1));
        return f;
    }

    // ---------------------------------------------------------------- bytes

    /** 20-byte notification packets. */
    private static List<byte[]> packets(byte[] frame) {
        List<byte[]> list = new ArrayList<>();
        for (int i = 0; i < frame.length; i += 20) {
            list.add(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20)));
        }
        return list;
    }

    private static byte code(String cmd, int i) {
        return (byte) Integer.parseInt(cmd.substring(2 * i, 2 * i + 2), 16);
    }

    static int le(byte[] b, int from, int size) {
        int v = 0;
        for (int i = size - 1; i >= 0; i--) {
            v = (v << 8) | (b[from + i] & 0xFF);
        }
        return v;
    }

    static byte[] le(int value, int size) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            b[i] = (byte) (value >> (8 * i));
        }
        return b;
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    static String hex(byte b) {
        return String.format(Locale.ROOT, "%02X", b & 0xFF);
    }

    /** CRC-16/MODBUS: polynomial 0xA001 (reflected 0x8005), start 0xFFFF. */
    static int crc16(byte[] bytes) {
        int crc = 0xFFFF;
        for (byte b : bytes) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) == 1 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    /** MK link coding: each byte XOR a key byte XOR the previous coded byte (the seed first). */
    static byte[] mkCode(byte[] in, boolean encode) {
        byte[] out = new byte[in.length];
        byte previous = (byte) MK_CIPHER_SEED;
        for (int i = 0; i < in.length; i++) {
            out[i] = (byte) (in[i] ^ MK_CIPHER_KEY.charAt(i % MK_CIPHER_KEY.length()) ^ previous);
            previous = encode ? out[i] : in[i];
        }
        return out;
    }

    private static byte[] md5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
