/*
 * Declares object operations inside a named S3 bucket: moving objects between S3 and local files,
 * removing or re-keying them, and reading an object's text to count lines or find a string, where
 * reads may throw IOException.
 */
package com.rx.fitnesse.s3operations;

import java.io.IOException;

public interface FileOperations {
	public boolean uploadFile(String bucketName,String keyName,String fileName);
	public int getLineCount(String bucketName,String filePath) throws IOException;
	public boolean searchText(String bucketName,String filePath,String searchText) throws IOException;
	public void downLoadFile(String bucketName,String keyName,String fileName);
	public boolean deleteFile(String bucketName,String keyName);
	public void renameFile(String bucketName,String keyName,String newKeyName);
}
