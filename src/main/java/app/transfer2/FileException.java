/*
 * Checked exception raised with a FileError argument, so callers must catch or declare it.
 */
package app.transfer2;

public class FileException extends Exception {
    public FileException(FileError e) {
    }
}
