/*
 * Builds and runs one DICOM C-FIND query through FindSCU. The constructor sets the called AE
 * title, host and port. Callers set callingAet, informationModel and outputDirectory, and add keys
 * with putString or putSequenceItem. runQuery then opens an association and sends the keys with a
 * DimseResponseHandler, which writes resultCount and firstResponseTime back into this object. It
 * closes the association, checks the count when an expectation is set, and returns the timings.
 */
package app.dicom.query2;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.dcm4che3.net.IncompatibleConnectionException;
import org.dcm4che3.net.QueryOption;
import org.dcm4che3.tool.findscu.FindSCU;
import org.dcm4che3.tool.findscu.test.QueryResult;

import app.support.lib.base.check.DbConverter;

public class QueryRequest
{
	/**
	 * Transfer syntaxes offered when the information model is set; the third is given as a literal
	 * UID string.
	 */
	public static String[] TRANSFER_SYNTAX_UID = {UID.ImplicitVRLittleEndian, UID.ExplicitVRLittleEndian, "1.2.840.10008.1.2.2"};

	public int resultCount;
	public File outputDirectory;
	public FindSCU.InformationModel informationModel;
	public String host;
	public int port;
	public String calledAet;
	public String callingAet;
	public ArrayList<String> filters = new ArrayList<>();

	public Attributes queryKeys = new Attributes();
	/**
	 * Integer.MIN_VALUE means no expectation; any negative value skips the count check in
	 * runQuery.
	 */
	public int expectedCount = Integer.MIN_VALUE;
	/**
	 * If no response ever arrives this stays 0, so the reported first response latency becomes
	 * minus the start time.
	 */
	public long firstResponseTime = 0;

	public QueryListener listener;

	public QueryRequest(String server, int port, String aet)
	{
		host = server;
		this.port = port;
		this.calledAet = aet;
	}

	public void putString(int tag, String value)
	{
		// Looks the VR up in the standard dictionary (no private creator), so callers pass only
		// tag and value.
		VR vr = ElementDictionary.vrOf(tag, null);
		queryKeys.setString(tag, vr, value);
	}

	public void putSequenceItem(int sequenceTag, Attributes item)
	{
		VR vr = ElementDictionary.vrOf(sequenceTag, null);
		// Creates the sequence element first so that getSequence returns a list the item can be
		// added to.
		queryKeys.setNull(sequenceTag, vr);
		queryKeys.getSequence(sequenceTag).add(item);
	}

	public QueryResult runQuery(String testname) throws IOException, InterruptedException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException, IncompatibleConnectionException
	{
		FindSCU findSCUInstance = new FindSCU();
		findSCUInstance.getAAssociateRQ().setCalledAET(calledAet);
		findSCUInstance.getAAssociateRQ().setCallingAET(callingAet);
		findSCUInstance.getRemoteConnection().setHostname(host);
		findSCUInstance.getRemoteConnection().setPort(port);
		// Each run gets its own executors, shut down in the finally block even when open or query
		// throws.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		findSCUInstance.getDevice().setExecutor(executor);
		findSCUInstance.getDevice().setScheduledExecutor(scheduledExecutorService);
		EnumSet<QueryOption> queryOptions = EnumSet.noneOf(QueryOption.class);

		findSCUInstance.setOutputDirectory(outputDirectory);
		findSCUInstance.setXML(true);
		findSCUInstance.setInformationModel(informationModel, TRANSFER_SYNTAX_UID, queryOptions);

		findSCUInstance.getKeys().addAll(queryKeys);
		long start = System.currentTimeMillis();
		try
		{
			findSCUInstance.open();
			// The handler is bound to this message ID so it answers this request's responses.
			int msgID = findSCUInstance.getAssociation().nextMessageID();
			findSCUInstance.query(new DimseResponseHandler(this, msgID));
		}
		finally
		{
			findSCUInstance.close();
			executor.shutdown();
			scheduledExecutorService.shutdown();
		}
		long end = System.currentTimeMillis();
		// Example: expectedCount 3 with two pending responses passes "test[name] not returned
		// expected result:3 but:2" and false to DbConverter.check.
		if(expectedCount >= 0)
		{
			boolean isCountRight = resultCount == expectedCount;
			StringBuilder sb = new StringBuilder("test[");
			sb.append(testname);
			sb.append("] not returned expected result:");
			sb.append(expectedCount);
			sb.append(" but:");
			sb.append(resultCount);
			String errorMsg = sb.toString();
			DbConverter.check(errorMsg, isCountRight);
		}
		// Both durations are measured from the same start, taken before the association is opened.
		return new QueryResult(testname, expectedCount, resultCount, end - start, firstResponseTime - start);
	}
}
