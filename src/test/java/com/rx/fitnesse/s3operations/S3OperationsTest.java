/*
 * JUnit tests that run BucketOperationsImpl and FileOperationsImpl against an S3Proxy server, and
 * also run a FitNesse page. Class setup reads stubs/s3proxy.conf, builds a jclouds blob store from
 * it, starts the proxy and opens one AmazonS3 connection that all tests share; class teardown
 * stops the proxy. Before each test, fresh operation objects are built on that connection and a
 * new bucket is created, so tests never see each other's objects. Most tests upload
 * FitNesseRoot/lines.txt, then check listing, line counting, search, existence, download, rename
 * and delete.
 */
package com.rx.fitnesse.s3operations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.amazonaws.services.redshift.model.BucketNotFoundException;
import com.amazonaws.services.s3.AmazonS3;
import com.rx.fitnesse.s3connector.ConnectToS3;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;

import fitnesse.junit.JUnitHelper;

import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs every job against the S3Proxy stand-in, started in-process from stubs/s3proxy.conf.
 */
public class S3OperationsTest {

	private static S3Proxy s3Proxy;
	private static AmazonS3 connection;
	/**
	 * Static so the count survives the new instance JUnit makes for each test; the first test gets
	 * bucket-0, the next bucket-1.
	 */
	private static int bucketCount;

	private BucketOperationsImpl bucketOperations;
	private FileOperationsImpl fileOperations;
	private String bucket;
	/**
	 * The tests assume this file yields a line count of 3 and contains "third" but not "fourth".
	 */
	private final File file = new File("FitNesseRoot/lines.txt");

	@BeforeClass
	public static void startStandIn() throws Exception {
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream("stubs/s3proxy.conf")) {
			properties.load(in);
		}
		// The same properties choose the jclouds provider and also override its settings, so the
		// proxy and its blob store share one configuration.
		s3Proxy = S3Proxy.Builder.fromProperties(properties)
				.blobStore(ContextBuilder.newBuilder(properties.getProperty("jclouds.provider"))
						.overrides(properties).build(BlobStoreContext.class).getBlobStore())
				.build();
		// Started before the connection is built, so every test talks to a running server.
		s3Proxy.start();
		// The client is pointed at the s3proxy.endpoint value from the same file.
		connection = new ConnectToS3(properties.getProperty("s3proxy.endpoint"), "default").getS3Connection();
	}

	@AfterClass
	public static void stopStandIn() throws Exception {
		s3Proxy.stop();
	}

	@Before
	public void setUp() {
		bucketOperations = new BucketOperationsImpl(connection);
		fileOperations = new FileOperationsImpl(connection, bucketOperations);
		// Post-increment: the first call names bucket-0 and leaves the counter at 1.
		bucket = "bucket-" + bucketCount++;
		bucketOperations.createS3Bucket(bucket);
	}

	@Test
	public void fitNessePagePasses() throws Exception {
		// Runs the S3OperationsTest page from the root ".", writes results under
		// target/fitnesse-results, and fails unless that page passes.
		new JUnitHelper(".", "target/fitnesse-results").assertTestPasses("S3OperationsTest");
	}

	@Test
	public void createdBucketExistsAndOthersDoNot() {
		assertTrue(bucketOperations.checkIfBucketExists(bucket));
		assertFalse(bucketOperations.checkIfBucketExists("never-made"));
	}

	@Test
	public void listPrintsEveryKey() {
		fileOperations.uploadFile(bucket, "a.txt", file.getPath());
		fileOperations.uploadFile(bucket, "b.txt", file.getPath());
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Captures output with autoflush on; the finally block restores System.out even if listing
		// throws, so later tests print normally.
		System.setOut(new PrintStream(printed, true));
		try {
			bucketOperations.listS3Bucket(bucket);
		} finally {
			System.setOut(out);
		}
		// Line separators are normalized so the expected text holds on any platform; a.txt before
		// b.txt follows S3's lexicographic key order.
		assertEquals("a.txt\nb.txt\n", printed.toString().replace(System.lineSeparator(), "\n"));
	}

	@Test
	public void deleteBucket() {
		assertTrue(bucketOperations.deleteS3Bucket(bucket));
		assertFalse(bucketOperations.checkIfBucketExists(bucket));
		// A second delete returns false because deleteS3Bucket catches the error for the
		// now-missing bucket instead of throwing.
		assertFalse(bucketOperations.deleteS3Bucket(bucket));
	}

	@Test
	public void uploadNeedsTheBucket() {
		assertTrue(fileOperations.uploadFile(bucket, "lines.txt", file.getPath()));
		// Uploading to a bucket that was never created reports false instead of throwing.
		assertFalse(fileOperations.uploadFile("never-made", "lines.txt", file.getPath()));
	}

	@Test
	public void lineCountCountsEmptyLinesAndNeedsTheBucket() throws Exception {
		fileOperations.uploadFile(bucket, "lines.txt", file.getPath());
		assertEquals(3, fileOperations.getLineCount(bucket, "lines.txt"));
		assertThrows(BucketNotFoundException.class, () -> fileOperations.getLineCount("never-made", "lines.txt"));
	}

	@Test
	public void searchTextFindsALineAndNeedsTheFile() throws Exception {
		fileOperations.uploadFile(bucket, "lines.txt", file.getPath());
		assertTrue(fileOperations.searchText(bucket, "lines.txt", "third"));
		assertFalse(fileOperations.searchText(bucket, "lines.txt", "fourth"));
		// A missing key must throw FileNotFoundException, while a missing phrase in an existing
		// file only returns false.
		assertThrows(FileNotFoundException.class, () -> fileOperations.searchText(bucket, "missing.txt", "third"));
	}

	@Test
	public void fileExistsOnlyUntilDeleted() {
		fileOperations.uploadFile(bucket, "lines.txt", file.getPath());
		assertTrue(fileOperations.checkIfFileExists(bucket, "lines.txt"));
		assertFalse(fileOperations.checkIfFileExists(bucket, "missing.txt"));
		assertTrue(fileOperations.deleteFile(bucket, "lines.txt"));
		assertFalse(fileOperations.checkIfFileExists(bucket, "lines.txt"));
	}

	@Test
	public void downloadWritesTheUploadedContent() throws Exception {
		fileOperations.uploadFile(bucket, "lines.txt", file.getPath());
		File copy = new File("target/copy.txt");
		// Removes any copy from an earlier run, so the comparison cannot pass on a stale file.
		Files.deleteIfExists(copy.toPath());
		fileOperations.downLoadFile(bucket, "lines.txt", copy.getPath());
		assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(copy.toPath()));
	}

	@Test
	public void renameLeavesOnlyTheNewKey() {
		fileOperations.uploadFile(bucket, "lines.txt", file.getPath());
		fileOperations.renameFile(bucket, "lines.txt", "renamed.txt");
		// Renaming must both create the new key and remove the old one.
		assertTrue(fileOperations.checkIfFileExists(bucket, "renamed.txt"));
		assertFalse(fileOperations.checkIfFileExists(bucket, "lines.txt"));
	}
}
