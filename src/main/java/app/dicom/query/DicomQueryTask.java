/*
 * Runs a DICOM Modality Worklist C-FIND on its own thread, using values fixed when the task is
 * built. run sets up a QueryRequest for the remote host, port and called AE title, with results
 * written under the app's external files folder. It then fills the query keys, adds one Scheduled
 * Procedure Step item, selects the MWL information model and starts the query. Results and errors
 * go to the listener. Call start(), not run(), so the network work stays off the caller's thread.
 */
package app.dicom.query;

import android.content.Context;

import com.valdavan.uimage.R;

import app.dicom.query2.QueryListener;
import app.dicom.query2.QueryRequest;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.net.IncompatibleConnectionException;
import org.dcm4che3.tool.findscu.FindSCU;

public class DicomQueryTask extends Thread {

    /**
     * All fields are final and set only by the constructor, so each task carries one fixed query.
     */
    public final String host;
    public final int port;
    public final String calledAeTitle;
    public final Context context;
    public final QueryListener listener;
    public final String  patientId;
    public final String accessionNumber;
    public final String queryDate;
    public final String queryTime;
    public final String physician;
    public final String callingAeTitle;

    @Override
    public void run() {
        super.run();
        QueryRequest request = null;
        request = new QueryRequest(host, port, calledAeTitle);
        // the local AE title identifies this end of the association
        request.callingAet = callingAeTitle;
        // The output folder is named by the app_name string resource, inside the app's external
        // files directory.
        File appDir = new File(new File(context.getExternalFilesDir(null), context.getResources().getString(R.string.app_name)).getAbsolutePath());
        request.outputDirectory = appDir;
        request.listener = this.listener;
        // wildcard match on the patient name
        String patientId2 = "*" + patientId + "*";
        try {
            // Keys given a zero-length value are return keys: under DICOM matching they match
            // anything and ask the server to fill them in. Here patient name, patient ID, step
            // start date and performing physician are the values that narrow the result.
            request.putString(Tag.PatientName, patientId2);
            request.putString(Tag.PatientSex, "");
            request.putString(Tag.PatientAge, "");
            request.putString(Tag.PatientID,accessionNumber);
            request.putString(Tag.PatientBirthDate, "");
            request.putString(Tag.Modality, "");
            request.putString(Tag.StudyInstanceUID, "");
            request.putString(Tag.AccessionNumber, "");
            request.putString(Tag.RequestedProcedureID, "");
            request.putString(Tag.RequestingPhysician, "");
            request.putString(Tag.ReferringPhysicianName, "");
            request.putString(Tag.MedicalAlerts, "");
            request.putString(Tag.Allergies, "");
            // item of the scheduled procedure step sequence
            Attributes attributes = new Attributes();
            attributes.setString(Tag.Modality, ElementDictionary.vrOf(Tag.Modality, null), "");
            attributes.setString(Tag.ScheduledProcedureStepID, ElementDictionary.vrOf(Tag.ScheduledProcedureStepID, null), "");
            VR  stepDescriptionVr = ElementDictionary.vrOf(Tag.ScheduledProcedureStepDescription, "");
            attributes.setString(Tag.ScheduledProcedureStepDescription,stepDescriptionVr, "");
            // a second value makes a date range
            String queryDate3 = queryDate;
            // A non-empty queryTime is used as the second date of a DA range, so A and B give
            // "A-B". An empty queryTime leaves a single date.
            if(!queryTime.isEmpty())queryDate3 = queryDate3  + "-"+queryTime;
            attributes.setString(Tag.ScheduledProcedureStepStartDate, VR.DA,queryDate3 );
            attributes.setString(Tag.ScheduledProcedureStepStartTime, VR.TM, "");
            attributes.setString(Tag.ScheduledPerformingPhysicianName, ElementDictionary.vrOf(Tag.ScheduledPerformingPhysicianName, null), physician);
            attributes.setString(Tag.ScheduledStationName, ElementDictionary.vrOf(Tag.ScheduledStationName, null), "");
            attributes.setString(Tag.RequestedContrastAgent,ElementDictionary.vrOf(Tag.RequestedContrastAgent, null),"");
            attributes.setString(Tag.ScheduledStationAETitle, ElementDictionary.vrOf(Tag.ScheduledStationAETitle, null), "");
            attributes.setString(Tag.ScheduledProcedureStepLocation, ElementDictionary.vrOf(Tag.ScheduledProcedureStepLocation, null), "");
            attributes.setString(Tag.PreMedication,ElementDictionary.vrOf(Tag.PreMedication, null),"");
            attributes.setString(Tag.CommentsOnTheScheduledProcedureStep, ElementDictionary.vrOf(Tag.CommentsOnTheScheduledProcedureStep, null), "");
            // Keys inside this one item are matched against each worklist entry's scheduled steps.
            request.putSequenceItem(Tag.ScheduledProcedureStepSequence, attributes);

                // The MWL model makes FindSCU query the Modality Worklist rather than patient or
                // study records.
                request.informationModel = FindSCU.InformationModel.MWL;
            request.runQuery(callingAeTitle);

        } catch (IOException e) {
            if (listener != null)
                listener.onError(e);
            e.printStackTrace();
        } catch (InterruptedException e) {
            if (listener != null)
                listener.onError(e);
            e.printStackTrace();
        } catch (IncompatibleConnectionException e) {
            if (listener != null)
                listener.onError(e);
            e.printStackTrace();
        } catch (GeneralSecurityException e) {
            if (listener != null)
                listener.onError(e);
            e.printStackTrace();
        } catch (Exception e) {
            if (listener != null)
                listener.onError(e);
            e.printStackTrace();
        }
    }

    /**
     * Stores the query inputs only; no work starts until the thread is started.
     */
    public DicomQueryTask(String host, int port, String calledAeTitle, Context context, QueryListener listener, String patientId, String accessionNumber, String queryDate, String queryTime, String physician, String callingAeTitle) {
        this.host = host;
        this.port = port;
        this.calledAeTitle = calledAeTitle;
        this.context = context;
        this.listener = listener;
        this.patientId = patientId;
        this.accessionNumber = accessionNumber;
        this.queryDate = queryDate;
        this.queryTime = queryTime;
        this.physician = physician;
        this.callingAeTitle = callingAeTitle;
    }
}
