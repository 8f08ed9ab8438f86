/*
 * Persists game data as string records in a single RMS record store. Each public call opens the
 * store, reads or writes one record by ID, and closes it again in finally, so no handle stays open
 * between calls. A store found empty on open is seeded with nine default records, so IDs 1–9 exist
 * before any read or write. Failures are printed and turn into a null or -1 result, or a silent
 * no-op.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreManager {
    /**
     * null means closed; openStore opens only when null and closeStore sets it back.
     */
    private RecordStore store = null;
    /**
     * Used only to find out whether the freshly opened store has any records.
     */
    public RecordEnumeration records = null;

    private void openStore() {
        try {
            if (store == null) {
                store = RecordStore.openRecordStore("sghx", true);
                records = store.enumerateRecords(null, null, true);
                // a fresh store gets its default records
                if (!records.hasNextElement()) {
                    addRecord("-1,-1,-1,-1,-1,-1,-1,-1,");
                    addRecord("");
                    addRecord("");
                    addRecord("0");
                    addRecord("4");
                    addRecord("0");
                    addRecord("0");
                    addRecord("0");
                    addRecord("0");
                }
            }
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String readRecord(int index) {
        String result = null;
        try {
            byte[] data = store.getRecord(index);
            // The bytes are decoded with the platform default charset and trimmed; a record with
            // no data reads as "".
            result = data == null ? "" : new String(data).trim();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        // null when the store is not open or the ID does not exist.
        return result;
    }

    /**
     * Replaces the whole record; the ID must already exist, since setRecord does not create one.
     */
    private void writeRecord(String data, int index) {
        try {
            byte[] bytes = data.getBytes();
            store.setRecord(index, bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addRecord(String data) {
        try {
            byte[] bytes = data.getBytes();
            store.addRecord(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void closeStore() {
        try {
            if (store != null) {
                store.closeRecordStore();
                store = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the record text, or null on any failure.
     */
    public final String getRecord(int index) {
        String result = null;
        try {
            openStore();
            result = readRecord(index);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStore();
        }
        return result;
    }

    /**
     * Returns -1 when the record is missing or not a plain decimal number, so a stored "-1" looks
     * the same as a failure. Example: "4" → 4, "" → -1.
     */
    public final int getRecordInt(int index) {
        String str = null;
        try {
            openStore();
            str = readRecord(index);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStore();
        }
        if (str == null) {
            return -1;
        }
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Overwrites one existing record; errors are printed and the store is closed in every case.
     */
    public final void saveRecord(String data, int index) {
        try {
            openStore();
            writeRecord(data, index);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStore();
        }
    }
}
