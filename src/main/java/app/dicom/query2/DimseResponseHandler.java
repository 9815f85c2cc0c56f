/*
 * Handles each DIMSE response that a QueryRequest's query receives. For every response it stamps
 * the owner's first response time while no match has been counted yet. If the owner's listener is
 * set, that listener must be a MainActivity.ErrorCallback, since it is cast unchecked. Any data
 * set is queued onto that activity's worklist list, and message 10018 is sent even for the final
 * response that carries no data. Pending statuses are then counted into the owner's resultCount.
 */
package app.dicom.query2;

import android.os.Message;

import com.valdavan.wirelesskus.MainActivity;

import app.dicom.response.DicomItem;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.net.Association;
import org.dcm4che3.net.DimseRSPHandler;
import org.dcm4che3.net.Status;

public class DimseResponseHandler extends DimseRSPHandler
{
	public final QueryRequest owner;

	public DimseResponseHandler(QueryRequest owner, int msgID)
	{
		super(msgID);
		this.owner = owner;
	}

	@Override
	public void onDimseRSP(Association as, Attributes cmd, Attributes data)
	{
		super.onDimseRSP(as, cmd, data);
		// The count is raised only at the end of this method, so with matches the time kept is
		// that of the first response.
		if (owner.resultCount == 0)
			owner.firstResponseTime = System.currentTimeMillis();
		if(owner.listener != null)
		{
			MainActivity.ErrorCallback errorCallback = ((MainActivity.ErrorCallback)owner.listener);
			if (data != null)
			{
				final DicomItem item = new DicomItem();
				item.enabled = false;
				item.attributes = data;
				// The list is the worklist adapter's, so it is changed on the UI thread, ahead of
				// the refresh message below.
				final MainActivity mainActivity = errorCallback.mainActivity;
				mainActivity.handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						mainActivity.pwItemList.add(item);
					}
				});
			}
			Message message = errorCallback.mainActivity.handler.obtainMessage();
			message.what = 10018;
			errorCallback.mainActivity.handler.sendMessage(message);
		}
		// A missing Status reads as -1, which is not pending, so such a response adds no match.
		int status = cmd.getInt(Tag.Status, -1);
		if(Status.isPending(status))
		{
			// a pending status carries one more match
			owner.resultCount++;
		}
	}
}
