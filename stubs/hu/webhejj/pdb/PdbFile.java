// Stand-in for the hu.webhejj.pdb reader library: a Palm database (PDB) file, its header fields and its records.
package hu.webhejj.pdb;

import java.io.File;

public class PdbFile {
	public final File file;
	public String name;
	public String type;
	public String creator;
	public int[] recordOffsets;
	public byte[][] records;

	public PdbFile(File file) {
		this.file = file;
	}
}
