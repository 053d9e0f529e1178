/*
 * Builds an S3 client that takes its credentials from a named local profile and sends its requests
 * to a configured endpoint.
 */
package com.rx.fitnesse.s3connector;

import com.amazonaws.auth.profile.ProfileCredentialsProvider;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;

public class ConnectToS3 {
	private final String endPoint;
	private final String profileName;
	
	public ConnectToS3(String endPoint,String profileName){
		this.endPoint=endPoint;
		this.profileName=profileName;
	}
	/**
	 * Builds a new client on every call, and the endpoint is set on it after construction.
	 */
	public AmazonS3 getS3Connection(){
		AmazonS3 s3Connection = new AmazonS3Client(new ProfileCredentialsProvider(profileName));
		s3Connection.setEndpoint(endPoint);
		return s3Connection;
	}
}
