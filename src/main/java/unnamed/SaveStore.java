/*
 * Persists game progress in five MIDP record stores, each holding one record of fixed-size data
 * serialized with DataOutputStream. Every save method writes its array into a byte buffer,
 * overwrites record 1 of an existing store or else creates the store and adds the record, then
 * closes it. Every load method reads record 1 back into an array of fixed length (5 bytes, 5
 * bytes, 140 shorts, 140 booleans or 3 shorts); when that fails, it creates the store with an
 * all-zero record and returns zeros. All errors are swallowed, and every method uses the one store
 * field, so calls must not overlap.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveStore {

    /**
     * Shared handle, set by whichever method ran last; closeStore closes it, and nothing resets it
     * to null.
     */
    private RecordStore store = null;

    public final void saveSkillExp(byte[] data) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buf);

            // One byte per entry, so the record is exactly data.length bytes long.
            for (byte i = 0; i < data.length; ++i) {
                out.writeByte(data[i]);
            }

            // Once the old store is deleted, the open without create below fails, and the catch
            // branch builds a new store whose first added record gets ID 1.
            deleteStore("SkillExp");
            try {
                // setRecord replaces record 1 in place; if the store is missing or has no record
                // 1, the catch opens it in create mode and appends instead.
                store = RecordStore.openRecordStore("SkillExp", false);
                store.setRecord(1, buf.toByteArray(), 0, buf.toByteArray().length);
            } catch (Exception e) {
                store = RecordStore.openRecordStore("SkillExp", true);
                store.addRecord(buf.toByteArray(), 0, buf.toByteArray().length);
            }

            out.close();
            buf.close();
        } catch (Exception ex) {}
        // Runs even after a failure; if nothing was opened, the exception from the null store is
        // swallowed inside closeStore.
        closeStore();
    }

    public final void saveSkillLevel(byte[] data) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buf);

            for (byte i = 0; i < data.length; ++i) {
                out.writeByte(data[i]);
            }

            // Unlike saveSkillExp, this keeps the existing store and overwrites its first record.
            try {
                store = RecordStore.openRecordStore("SkillLevel", false);
                store.setRecord(1, buf.toByteArray(), 0, buf.toByteArray().length);
            } catch (Exception e) {
                store = RecordStore.openRecordStore("SkillLevel", true);
                store.addRecord(buf.toByteArray(), 0, buf.toByteArray().length);
            }

            out.close();
            buf.close();
        } catch (Exception ex) {}
        closeStore();
    }

    public final void saveAssignQA(short[] data) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buf);
            // Shorts are written big-endian at two bytes each, so 140 entries make a 280-byte
            // record.
            for (short i = 0; i < data.length; ++i) {
                out.writeShort(data[i]);
            }
            try {
                store = RecordStore.openRecordStore("AssignQA", false);
                store.setRecord(1, buf.toByteArray(), 0, buf.toByteArray().length);
            } catch (Exception e) {
                store = RecordStore.openRecordStore("AssignQA", true);
                store.addRecord(buf.toByteArray(), 0, buf.toByteArray().length);
            }
            out.close();
            buf.close();
        } catch (Exception ex) {}
        closeStore();
    }

    public final void saveQuKnow(boolean[] data) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buf);

            for (short i = 0; i < data.length; ++i) {
                // DataOutputStream stores each boolean as one byte, 1 or 0.
                out.writeBoolean(data[i]);
            }

            try {
                store = RecordStore.openRecordStore("QuKnow", false);
                store.setRecord(1, buf.toByteArray(), 0, buf.toByteArray().length);
            } catch (Exception e) {
                store = RecordStore.openRecordStore("QuKnow", true);
                store.addRecord(buf.toByteArray(), 0, buf.toByteArray().length);
            }

            out.close();
            buf.close();
        } catch (Exception ex) {}
        closeStore();
    }

    public final void saveOther(short questionCount, short questionSet, short day) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buf);
            // Six bytes in all: questionCount, questionSet and day at two bytes each, in the order
            // loadOther reads them back.
            out.writeShort(questionCount);
            out.writeShort(questionSet);
            out.writeShort(day);
            try {
                store = RecordStore.openRecordStore("Other", false);
                store.setRecord(1, buf.toByteArray(), 0, buf.toByteArray().length);
            } catch (Exception e) {
                store = RecordStore.openRecordStore("Other", true);
                store.addRecord(buf.toByteArray(), 0, buf.toByteArray().length);
            }
            out.close();
            buf.close();
        } catch (Exception ex) {}
        closeStore();
    }

    /**
     * Only checks whether SkillExp exists. When it does, the store is closed again.
     */
    public final boolean openSkillExp() {
        // With create set to false, a missing store makes openRecordStore throw, and the catch
        // turns that into false.
        try {
            store = RecordStore.openRecordStore("SkillExp", false);
            closeStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final byte[] loadSkillExp() {
        byte[] data = new byte[5];
        try {
            store = RecordStore.openRecordStore("SkillExp", false);
            // Reads exactly five bytes; if record 1 is absent or cannot be read, the catch opens
            // the store in create mode and appends five zero bytes.
            data = decodeBytes(store.getRecord(1), 5);
        } catch (Exception ex) {
            try {
                store = RecordStore.openRecordStore("SkillExp", true);
                for (int i = 0; i < 5; ++i) { data[i] = 0; }
                store.addRecord(encodeBytes(data, 5), 0, encodeBytes(data, 5).length);
            } catch (Exception e) {}
        }
        closeStore();
        return data;
    }

    public final byte[] loadSkillLevel() {
        byte[] data = new byte[5];
        try {
            store = RecordStore.openRecordStore("SkillLevel", false);
            data = decodeBytes(store.getRecord(1), 5);
        } catch (Exception ex) {
            try {
                store = RecordStore.openRecordStore("SkillLevel", true);
                for (int i = 0; i < 5; ++i) { data[i] = 0; }
                store.addRecord(encodeBytes(data, 5), 0, encodeBytes(data, 5).length);
            } catch (Exception e) {}
        }
        closeStore();
        return data;
    }

    public final short[] loadAssignQA() {
        // Fixed at 140 entries: saveAssignQA writes whatever length it is given, but only the
        // first 140 shorts are read back here.
        short[] data = new short[140];
        try {
            store = RecordStore.openRecordStore("AssignQA", false);
            data = decodeShorts(store.getRecord(1), data.length);
        } catch (Exception ex) {
            try {
                store = RecordStore.openRecordStore("AssignQA", true);
                for (int i = 0; i < data.length; ++i) { data[i] = 0; }
                store.addRecord(encodeShorts(data, data.length), 0, encodeShorts(data, data.length).length);
            } catch (Exception e) {}
        }
        closeStore();
        return data;
    }

    public final boolean[] loadQuKnow() {
        boolean[] data = new boolean[140];
        try {
            store = RecordStore.openRecordStore("QuKnow", false);
            // As with AssignQA, only the first 140 booleans are read back, whatever length was
            // saved.
            data = decodeBooleans(store.getRecord(1), data.length);
        } catch (Exception ex) {
            try {
                store = RecordStore.openRecordStore("QuKnow", true);
                for (int i = 0; i < data.length; ++i) { data[i] = false; }
                store.addRecord(encodeBooleans(data, data.length), 0, encodeBooleans(data, data.length).length);
            } catch (Exception e) {}
        }
        closeStore();
        return data;
    }

    /**
     * Returns {questionCount, questionSet, day} in the order saveOther wrote them, or three zeros
     * when the store is missing.
     */
    public final short[] loadOther() {
        short[] data = new short[3];
        try {
            store = RecordStore.openRecordStore("Other", false);
            data = decodeShorts(store.getRecord(1), data.length);
        } catch (Exception ex) {
            try {
                store = RecordStore.openRecordStore("Other", true);
                for (int i = 0; i < data.length; ++i) { data[i] = 0; }
                store.addRecord(encodeShorts(data, data.length), 0, encodeShorts(data, data.length).length);
            } catch (Exception e) {}
        }
        closeStore();
        return data;
    }

    /**
     * Copies the first length entries into a fresh byte array; returns null if writing fails, e.g.
     * when length exceeds data.length.
     */
    private static byte[] encodeBytes(byte[] data, int length) {
        byte[] result = null;
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buf);
            for (byte i = 0; i < length; ++i) { out.writeByte(data[i]); }
            result = buf.toByteArray();
            out.close();
            buf.close();
        } catch (Exception ex) {}
        return result;
    }

    private static byte[] encodeShorts(short[] data, int length) {
        byte[] result = null;
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buf);
            for (int i = 0; i < length; ++i) { out.writeShort(data[i]); }
            result = buf.toByteArray();
            out.close();
            buf.close();
        } catch (Exception ex) {}
        return result;
    }

    private static byte[] encodeBooleans(boolean[] data, int length) {
        byte[] result = null;
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buf);
            for (int i = 0; i < length; ++i) { out.writeBoolean(data[i]); }
            result = buf.toByteArray();
            out.close();
            buf.close();
        } catch (Exception ex) {}
        return result;
    }

    /**
     * Never throws: if the record is shorter than length, reading stops at its end and the
     * remaining entries stay 0, so a 3-byte record read with length 5 gives those three bytes
     * followed by two zeros.
     */
    private static byte[] decodeBytes(byte[] buffer, int length) {
        byte[] result = new byte[length];
        try {
            ByteArrayInputStream buf = new ByteArrayInputStream(buffer);
            DataInputStream in = new DataInputStream(buf);
            for (byte i = 0; i < length; ++i) { result[i] = in.readByte(); }
            in.close();
            buf.close();
        } catch (Exception ex) {}
        return result;
    }

    /**
     * Each value takes two bytes, so a 6-byte record fills 3 shorts; when bytes run out, the later
     * entries stay 0.
     */
    private static short[] decodeShorts(byte[] buffer, int length) {
        short[] result = new short[length];
        try {
            ByteArrayInputStream buf = new ByteArrayInputStream(buffer);
            DataInputStream in = new DataInputStream(buf);
            for (int i = 0; i < length; ++i) { result[i] = in.readShort(); }
            in.close();
            buf.close();
        } catch (Exception ex) {}
        return result;
    }

    /**
     * Any non-zero byte reads as true.
     */
    private static boolean[] decodeBooleans(byte[] buffer, int length) {
        boolean[] result = new boolean[length];
        try {
            ByteArrayInputStream buf = new ByteArrayInputStream(buffer);
            DataInputStream in = new DataInputStream(buf);
            for (int i = 0; i < length; ++i) { result[i] = in.readBoolean(); }
            in.close();
            buf.close();
        } catch (Exception ex) {}
        return result;
    }

    /**
     * Swallows every failure, including a call when no store was ever opened.
     */
    private void closeStore() {
        try { store.closeRecordStore(); } catch (Exception e) {}
    }

    /**
     * A missing store, or one that is still open, makes deleteRecordStore throw; the error is
     * ignored.
     */
    private static void deleteStore(String id) {
        try { RecordStore.deleteRecordStore(id); } catch (Exception e) {}
    }
}
