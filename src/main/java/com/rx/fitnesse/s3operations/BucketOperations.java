/*
 * Declares create, delete and list operations on S3 buckets identified by name.
 */
package com.rx.fitnesse.s3operations;

public interface BucketOperations {
public void createS3Bucket(String bucketName);
public boolean deleteS3Bucket(String bucketName);
public void listS3Bucket(String bucketName);
}
