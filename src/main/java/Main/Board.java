/*
 * Wraps one MIDP record store, opened or created by name in the constructor, that holds one int
 * per record. Writes encode the int through toBytes and reads decode it with DataInputStream,
 * using the record ids RecordStore hands out from 1. If the open fails, store stays null, so each
 * later call fails inside its own try: counts give 0 and reads give -1.
 */
package Main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * The record store of best times, one int a record. Errors are printed; a record that can't be
 * read gives -1, no time.
 */
final class Board {

	private RecordStore store;

	Board(String name) {
		try {
			store = RecordStore.openRecordStore(name, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	boolean hasRecords() {
		return recordCount() > 0;
	}

	int recordCount() {
		try {
			return store.getNumRecords();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	int readRecord(int recordId) {
		try {
			// A stored -1 and a failed read return the same value, so callers cannot tell them
			// apart.
			return new DataInputStream(new ByteArrayInputStream(store.getRecord(recordId))).readInt();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	void addRecord(int value) {
		try {
			byte[] data = toBytes(value);
			store.addRecord(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void setRecord(int value, int recordId) {
		try {
			byte[] data = toBytes(value);
			store.setRecord(recordId, data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * writeInt emits four bytes, high byte first, so every record this class writes is exactly
	 * four bytes long.
	 */
	private static byte[] toBytes(int value) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new DataOutputStream(out).writeInt(value);
		return out.toByteArray();
	}
}
