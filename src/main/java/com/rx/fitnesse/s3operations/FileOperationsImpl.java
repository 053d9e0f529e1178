/*
 * Implements the object operations against an injected S3 client, using the shared bucket helper
 * to confirm that a bucket exists before uploads, line counts and existence checks. Text reads go
 * through getS3FileReader, which streams the object's content line by line. searchText first calls
 * checkIfFileExists, so a missing object surfaces as FileNotFoundException and a missing bucket as
 * BucketNotFoundException. Upload and delete catch S3 service and client errors, print diagnostics
 * to standard output and return false, while rename, download and the reading methods let
 * exceptions propagate.
 */
package com.rx.fitnesse.s3operations;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.redshift.model.BucketNotFoundException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileOperationsImpl implements FileOperations{

	private AmazonS3 connection;
	private BucketOperationsImpl bucketManager;
	

	public FileOperationsImpl(AmazonS3 connection,BucketOperationsImpl bucketManager) {
		this.connection=connection;
		this.bucketManager=bucketManager;
	}

	@Override
	public boolean uploadFile(String bucketName, String keyName, String fileName) {
		boolean fileUploadStatus = false;
		// When the bucket is missing, no upload is attempted and false is returned.
		if (bucketManager.checkIfBucketExists(bucketName)) {
			try {
				File fileToUpload = new File(fileName);
				connection.putObject(new PutObjectRequest(bucketName, keyName,
						fileToUpload));
				// Reached only if putObject returned without throwing.
				fileUploadStatus = true;
			} catch (AmazonServiceException ase) {
				amazonServiceExceptionMessages(ase);
			} catch (AmazonClientException ace) {
				amazonClientExceptionMessages(ace);
			}
		} 
		return fileUploadStatus;
	}
	
	@Override
	public boolean deleteFile(String bucketName,String keyName) {
		boolean fileDeleteStatus = false;
		try {	
			connection.deleteObject(new DeleteObjectRequest(bucketName, keyName));
		fileDeleteStatus = true;
		} catch (AmazonServiceException ase) {
			amazonServiceExceptionMessages(ase);
		} catch (AmazonClientException ace) {
			amazonClientExceptionMessages(ace);
		}
		return fileDeleteStatus;
	}
	
	@Override
	public void renameFile(String bucketName, String keyName, String newKeyName) {
		// Copy comes before delete, so if the copy throws, the original key is never removed.
		connection.copyObject(bucketName, keyName, bucketName, newKeyName);
		connection.deleteObject(bucketName, keyName);
	}

	@Override
	public void downLoadFile(String bucketName, String keyName, String fileName) {
		connection.getObject(new GetObjectRequest(bucketName, keyName), new File(fileName));
	}
	
	@Override
	public boolean searchText(String bucketName, String filePath,String searchText) throws IOException {
		boolean foundText = false;
		if (checkIfFileExists(bucketName, filePath)) {
			BufferedReader reader = getS3FileReader(bucketName, filePath);
			String line;
			// Keeps reading after a match, so the whole object is consumed before returning.
			while ((line = reader.readLine()) != null) {
				if (line.contains(searchText))
					foundText = true;
			}
		} else {
			throw new FileNotFoundException(
					"Can't find file with name : " + filePath);
		}
		return foundText;
	}

	@Override
	public int getLineCount(String bucketName,String filePath) throws IOException {
		int linecount = 0;
		// Only the bucket is checked here, so a missing key surfaces as whatever exception
		// getObject throws.
		if (bucketManager.checkIfBucketExists(bucketName)) {
			BufferedReader reader = getS3FileReader( bucketName,filePath);
			// Counts readLine results; for example, content "a\nb\n" or "a\nb" gives 2, and an
			// empty object gives 0.
			while (reader.readLine() != null) {
				linecount++;
			}
		} else {
			throw new BucketNotFoundException(
					"\nNo bucket exists with bucket name :" + bucketName);
		}
		return linecount;
	}
	/**
	 * Wraps the object's content stream without closing it; the caller reads it to the end.
	 */
	private BufferedReader getS3FileReader(String bucketName,String filePath) {
		S3Object s3Object = connection.getObject(new GetObjectRequest(bucketName,
				filePath));
		return new BufferedReader(new InputStreamReader(
				s3Object.getObjectContent()));
	}

	public boolean checkIfFileExists(String bucketName, String filePath) {
		
		boolean fileExists = false;
		if (bucketManager.checkIfBucketExists(bucketName)) {
			try {
				// A metadata request checks the key without downloading the body, and only
				// AmazonS3Exception is caught here.
				connection.getObjectMetadata(bucketName, filePath);
			} catch (AmazonS3Exception s3e) {
				// Only a 404 means the object is missing; other errors are treated as existing
				if (s3e.getStatusCode() == 404) {
					return fileExists;
				}
			}
			// Reached when the metadata call succeeded or failed with a status other than 404.
			fileExists = true;
		} else {
			throw new BucketNotFoundException(
					"No bucket exists with bucket name :" + bucketName);
		}
		return fileExists;
	}
	
	/**
	 * Prints the client-side failure to standard output so that boolean-returning callers can
	 * still report false.
	 */
	static void amazonClientExceptionMessages(AmazonClientException ace) {
		System.out
				.println("Caught an AmazonClientException, which means the client encountered "
						+ "an internal error while trying to communicate with S3, "
						+ "such as not being able to access the network.");
		System.out.println("Error Message: " + ace.getMessage());
	}

	static void amazonServiceExceptionMessages(AmazonServiceException ase) {
		System.out
				.println("Caught an AmazonServiceException, which means your request made it "
						+ "to Amazon S3, but was rejected with an error response"
						+ " for some reason.");
		System.out.println("Error Message:    " + ase.getMessage());
		System.out.println("HTTP Status Code: " + ase.getStatusCode());
		System.out.println("AWS Error Code:   " + ase.getErrorCode());
		System.out.println("Error Type:       " + ase.getErrorType());
		System.out.println("Request ID:       " + ase.getRequestId());
	}

}
