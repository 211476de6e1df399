/*
 * Checked exception that FileUploadTask handles apart from other failures.
 */
package com.gartanex.qtconnect.utis.file;

public class FileBackend$FileCopyException extends Exception {
    public FileBackend$FileCopyException(int code) {
    }
}
