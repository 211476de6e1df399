/*
 * Holds one file's fixed index and size and its mutable name and path; the constructor without a
 * path sets path to the empty string.
 */
package app.transfer2;

public class FileEntry {

	public final int size;
	public final int index;
	public String name;
	public String path;

	public FileEntry(int index, int size, String name) {
		this.size = size;
		this.index = index;
		this.name = name;
		path = "";
	}

	public FileEntry(String path, final int size, final int index, String name) {
		this.path = path;
		this.size = size;
		this.index = index;
		this.name = name;
	}
}
