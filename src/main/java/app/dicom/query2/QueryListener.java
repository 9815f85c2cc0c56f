package app.dicom.query2;

/**
 * Receiver of the responses to a query.
 */
public interface QueryListener
{
	void onError(Exception e);
}
