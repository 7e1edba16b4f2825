// Stand-in for the hu.webhejj.pdb reader library: reads the header, the record list and the records of a Palm database (PDB) file.
package hu.webhejj.pdb;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PdbReader {
	private static final int HEADER_SIZE = 78;

	/**
	 * Reads the 78-byte header (its record count) and the record offsets.
	 */
	public PdbFile readHeader(File file) throws IOException {
		PdbFile pdb = new PdbFile(file);
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			byte[] header = new byte[HEADER_SIZE];
			in.readFully(header);
			int count = ((header[76] & 0xff) << 8) | (header[77] & 0xff);
			pdb.recordOffsets = new int[count];
			for (int i = 0; i < count; i++) {
				pdb.recordOffsets[i] = in.readInt();
				in.readInt(); // attributes and unique id
			}
		} finally {
			in.close();
		}
		return pdb;
	}

	/**
	 * Reads every record; a record runs to the next record's offset, the last one to the end of
	 * the file.
	 */
	public void readRecords(PdbFile pdb) throws IOException {
		RandomAccessFile in = new RandomAccessFile(pdb.file, "r");
		try {
			int count = pdb.recordOffsets.length;
			pdb.records = new byte[count][];
			for (int i = 0; i < count; i++) {
				long end = i + 1 < count ? pdb.recordOffsets[i + 1] : in.length();
				byte[] record = new byte[(int) (end - pdb.recordOffsets[i])];
				in.seek(pdb.recordOffsets[i]);
				in.readFully(record);
				pdb.records[i] = record;
			}
		} finally {
			in.close();
		}
	}
}
