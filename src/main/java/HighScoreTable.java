/*
 * Keeps a language byte, nine strings and a ranked list of up to ten scores, and stores them
 * together in one record of a named record store. The constructor loads that record if one exists,
 * the accessors and insertEntry change only the in-memory copy, and save writes everything back in
 * the same field order. Nothing reaches storage until save is called.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class HighScoreTable {

	/**
	 * Static, so every table shares one value, yet each load and save reads or writes it as the
	 * record's first byte.
	 */
	public static byte language = 0;
	public boolean ready = true;
	
	/**
	 * All nine strings are written and read in this order, and values[0] is the name stamped on
	 * each new entry.
	 */
	private String[] values = new String[] { "", "", "", "", "", "", "50", "", "" };
	/**
	 * Each element is an Object[3] of {Long time in milliseconds, String name, Long score}, kept
	 * in descending score order by insertEntry.
	 */
	private Vector entries = new Vector();
		
	private String storeName;
		
	public HighScoreTable(String storeName) {
		this.storeName = storeName;
				
		RecordStore recordStore = null;
		try {
			// Passing true creates the store when it is absent, so a first run finds no record and
			// keeps the defaults above.
			recordStore = RecordStore.openRecordStore(this.storeName, true);
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
			// Only the first enumerated record is read, and save overwrites that same record
			// rather than adding another.
			if ( enumeration.hasNextElement() ) {
				DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(enumeration.nextRecord()));

				// The read order must match save exactly: language, the nine strings, a count
				// byte, then one (time, name, score) triple per entry.
				try {
					language = dataStream.readByte();
					
					for ( int i = 0; i < values.length; i++ )
						values[i] = dataStream.readUTF();

					byte count = dataStream.readByte();
					for ( int i = 0; i < count ; i++ ) {
						Object[] o = new Object[3];
						o[0] = new Long(dataStream.readLong());
						o[1] = dataStream.readUTF();
						o[2] = new Long(dataStream.readLong());
						this.entries.addElement(o);
					}
				} catch (IOException e) {
					// keep whatever was read so far
				}

				// Reached only after the inner try ends, whether every field was read or an
				// IOException stopped the reading early.
				dataStream.close();
			}
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike, so the store is never left open after
			// construction.
			try {
				if ( recordStore != null )
					recordStore.closeRecordStore();
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}

	public String getValue(int index) {
		return values[index];
	}

	public void setValue(String value, int index) {
		values[index] = value;
	}

	
	public Vector getEntries() {
		return entries;
	}

	/**
	 * Finds the first entry whose score is not above the new one and inserts there, returning the
	 * 0-based rank, or -1 if the table is full and the score is below all entries. For example,
	 * with scores 900, 500, 300 and a new score of 500, it returns 1.
	 */
	public byte insertEntry(long score) {
		byte toInsert = -1;
		int size = entries.size();
		for ( byte j = 0; j < size; j++ ) {
			// Because the test is >=, a tie is placed above the existing equal score.
			if ( score >= ((Long) ((Object[]) entries.elementAt(j))[2]).longValue() ) {
				toInsert = j;
				break;
			}
		}
		// A score lower than every entry is appended only while fewer than ten entries exist.
		if ( toInsert == -1 && size < 10 ) toInsert = (byte) size;
		if ( toInsert != -1 ) {
			Object[] o = new Object[3];
			o[0] = new Long(System.currentTimeMillis());
			o[1] = values[0];
			o[2] = new Long(score);
			
			entries.insertElementAt(o, toInsert);
			// size was counted before the insert, so a full table briefly holds eleven entries and
			// the lowest is dropped.
			if ( size >= 10 )
				entries.removeElement(entries.lastElement());
		}
		
		return toInsert;
	}
	
	/**
	 * Runs the same rank search as insertEntry but leaves the list unchanged, so callers can ask
	 * before inserting.
	 */
	public boolean canInsert(long score) {
		byte toInsert = -1;
		int size = entries.size();
		for ( byte j = 0; j < size; j++ ) {
			if ( score >= ((Long) ((Object[]) entries.elementAt(j))[2]).longValue() ) {
				toInsert = j;
				break;
			}
		}
		if ( toInsert == -1 && size < 10 ) toInsert = (byte) size;
		if ( toInsert != -1 ) {
			return true;
		}
		return false;
		
	}
	
	public void save() {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(this.storeName, true);
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
			
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			DataOutputStream ds = new DataOutputStream(bs);
			ds.writeByte(language);
			
			for ( int i = 0; i < values.length; i++ )
				ds.writeUTF(values[i]);
			
			// The count is written as one byte to match the readByte in the constructor.
			ds.writeByte(entries.size());
			for ( int i = 0; i < entries.size(); i++ ) {
				Object[] o = (Object[]) entries.elementAt(i);
				ds.writeLong(((Long) o[0]).longValue());
				ds.writeUTF((String) o[1]);
				ds.writeLong(((Long) o[2]).longValue());
			}
			ds.close();
			byte[] data = bs.toByteArray();
			
			// Reuses the first record's id when one exists, and otherwise creates the record.
			if ( enumeration.hasNextElement() )
				recordStore.setRecord(enumeration.nextRecordId(), data, 0, data.length);
			else
				recordStore.addRecord(data, 0, data.length);			
			
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if ( recordStore != null )
					recordStore.closeRecordStore();
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}
	
}
