package app.dicom.query;

import android.content.SharedPreferences;

import app.device.profiles.SettingsStore;
import app.ui.helpers.ViewUtils;

/**
 * Process-wide query and store settings held in static fields. Instances carry no state of their
 * own.
 */
public class QueryParams {

    /**
     * Fields without a setter, such as this flag and the UIDs, are assigned directly and are never
     * saved to preferences by this class.
     */
    public static boolean queryRunning ;
    public static String studyUid = "";
    public static String seriesUid = "";
    public static String sopClass = "";
    public static String accessionNumber = "";
    public static String queryTime = "";
    public static String  queryDate = "";
    public static String  storeFolder = "";
    public static String  modality = "";
    public static String  storeModality = "";
    public static String instanceUid = "";
    public static String endDate ="";
    public static String patientId = "";
    public static String patientName = "";
    public static String physician = "";

    public static String startDate ="";

    public static String   storePatientId ="";
    public static String   storePatientName ="";
    public static String   storePhysician ="";
    public static String   storeStudyDate ="";

    /**
     * Each setter updates the static field and saves the same value under a fixed preference key.
     * The key is the only link between the field and its saved copy. A null argument goes
     * unchanged to both.
     */
    public static void setPatientId(String patientId) {
        QueryParams.patientId = patientId;
        SharedPreferences preferences =   SettingsStore.getInstance(null).prefs;
        ViewUtils.putStringPref(preferences,"DCM_PATIENT_ID",patientId);

    }

    public static void setPatientName(String patientName) {
        QueryParams.patientName = patientName;
        SharedPreferences preferences =   SettingsStore.getInstance(null).prefs;
        ViewUtils.putStringPref(preferences,"DCM_PATIENT_NAME",patientName);
     }

    public static void setEndDate(String endDate) {
        QueryParams.endDate = endDate;
        SharedPreferences preferences =   SettingsStore.getInstance(null).prefs;
        ViewUtils.putStringPref(preferences,"END_DATE",endDate);
    }

    public static void setPhysician(String physician) {
        QueryParams.physician = physician;
        SharedPreferences preferences =   SettingsStore.getInstance(null).prefs;
        ViewUtils.putStringPref(preferences,"PHYSICIAN",physician);
    }

    public static void setStartDate(String startDate) {
        QueryParams.startDate = startDate;
        SharedPreferences preferences =   SettingsStore.getInstance(null).prefs;
        ViewUtils.putStringPref(preferences,"START_DATE",startDate);
    }

    /**
     * The store setters write the preference before the field. If the write throws, the field
     * keeps its old value. The query setters above use the opposite order.
     */
    public static void setStorePatientId(String patientId){
        SharedPreferences preferences =   SettingsStore.getInstance(null).prefs;
        ViewUtils.putStringPref(preferences,"STORE_PATIENT_ID",patientId);
        storePatientId = patientId;

    }

    public static void setStorePatientName(String patientName){
        SharedPreferences preferences =   SettingsStore.getInstance(null).prefs;
        ViewUtils.putStringPref(preferences,"STORE_PATIENT_NAME",patientName);
        storePatientName = patientName;
    }

    public static void setStorePhysician(String physician){
        SharedPreferences preferences =   SettingsStore.getInstance(null).prefs;
        ViewUtils.putStringPref(preferences,"STORE_PHYSICIAN",physician);
        storePhysician = physician;
    }

    public static void setStoreStudyDate(String studyDate){
        SharedPreferences preferences =   SettingsStore.getInstance(null).prefs;
        ViewUtils.putStringPref(preferences,"STORE_STUDY_DATE",studyDate);
        storeStudyDate = studyDate;
    }

    public QueryParams() {
    }

    public static String getStudyUid() {
        return studyUid;
    }


    public static String getSeriesUid() {
        return seriesUid;
    }




    public static String getInstanceUid() {
        return instanceUid;
    }


    public static String getSopClass() {
        return sopClass;
    }



    public static String getAccessionNumber() {
        return accessionNumber;
    }


    public static String getQueryDate() {
        return queryDate;
    }



    public static String getQueryTime() {
        return queryTime;
    }

    public static String getPatientId() {
        return patientId;
    }

    public static String getPatientName() {
        return patientName;
    }

    public static String getEndDate() {
        return endDate;
    }

    public static String getModality() {
        return modality;
    }

    public static String getStoreFolder() {
        return storeFolder;
    }

    public static String getStoreModality() {
        return storeModality;
    }

    public static String getPhysician() {
        return physician;
    }

    public static String getStartDate() {
        return startDate;
    }

    public static boolean isQueryRunning() {
        return queryRunning;
    }
}
