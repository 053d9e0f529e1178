/*
 * Wraps one AmazonS3 client, given to the constructor, to create, delete, list and probe buckets,
 * with each method forwarding to that client. Only deleteS3Bucket catches errors: it hands service
 * and client exceptions to FileOperationsImpl's message helpers and reports false. The other
 * methods let exceptions propagate, and listing prints keys to standard output page by page.
 */
package com.rx.fitnesse.s3operations;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;

public class BucketOperationsImpl implements BucketOperations{

	private AmazonS3 connection;

	public BucketOperationsImpl(AmazonS3 connection) {
		this.connection=connection;
	}

	@Override
	public void createS3Bucket(String bucketName) {
		connection.createBucket(bucketName);
	}

	@Override
	public boolean deleteS3Bucket(String bucketName) {
		// Starts false so that either caught exception leaves false as the result; it becomes true
		// only after deleteBucket returns.
		boolean bucketDeleteStatus = false;
		try {
			connection.deleteBucket(bucketName);
			bucketDeleteStatus = true;
		} catch (AmazonServiceException ase) {
			FileOperationsImpl.amazonServiceExceptionMessages(ase);
		} catch (AmazonClientException ace) {
			FileOperationsImpl.amazonClientExceptionMessages(ace);
		}
		return bucketDeleteStatus;
	}

	@Override
	public void listS3Bucket(String bucketName) {
		ObjectListing listing = connection.listObjects(bucketName);
		// S3 returns keys in pages, so this keeps fetching with listNextBatchOfObjects until a
		// listing is not truncated.
		while (true) {
			for (S3ObjectSummary summary : listing.getObjectSummaries()) {
				System.out.println(summary.getKey());
			}
			if (!listing.isTruncated())
				break;
			listing = connection.listNextBatchOfObjects(listing);
		}
	}

	public boolean checkIfBucketExists(String bucketName) {
		return connection.doesBucketExistV2(bucketName);
	}
}
