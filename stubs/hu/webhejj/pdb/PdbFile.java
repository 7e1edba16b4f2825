// Stand-in for the hu.webhejj.pdb reader library: a Palm database (PDB) file, its record offsets and its records.
package hu.webhejj.pdb;

import java.io.File;

public class PdbFile {
	public final File file;
	public int[] recordOffsets;
	public byte[][] records;

	public PdbFile(File file) {
		this.file = file;
	}
}
