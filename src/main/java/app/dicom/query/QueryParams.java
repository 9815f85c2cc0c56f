/*
 * Holds process-wide DICOM settings in static fields: server addresses and AE titles for the dcm1,
 * dcm2 and MWL groups, plus the current worklist and study search values. Only the worklist and
 * study values have setters. Each setter updates its static field and writes the value to
 * SharedPreferences from SettingsStore. Fields without a setter live only in memory. Reads and
 * writes are unsynchronized, and instances hold no state.
 */
package app.dicom.query;

import android.content.SharedPreferences;

import app.device.profiles.SettingsStore;
import app.ui.helpers.ViewUtils;

public class QueryParams {

    /**
     * Fields without a setter, such as this flag and the server settings, are assigned directly
     * and are never saved to preferences by this class.
     */
    public static boolean dcm2Delete ;
    /**
     * Empty-string defaults mean the getters return "" rather than null until a field is assigned.
     */
    public static String dcm1Hospital = "";
    public static String dcm1Ip = "";
    public static String dcm1AeTitle = "";
    public static String dcm2AeTitle = "";
    public static String dcm2Port = "";
    public static String  dcm2Ip = "";
    public static String  mwlIp = "";
    public static String  mwlAeTitle = "";
    public static String  mwlPort = "";
    public static String dcm1Physician = "";
    public static String worklistEndDate ="";
    public static String worklistId = "";
    public static String worklistName = "";
    public static String worklistPhysician = "";

    public static String worklistStartDate ="";

    public static String   studyId ="";
    public static String   studyName ="";
    public static String   studyPhysician ="";
    public static String   studyDate ="";

    /**
     * The worklist setters assign the field before persisting it. They store under DCM_PATIENT_ID,
     * DCM_PATIENT_NAME, END_DATE, PHYSICIAN and START_DATE.
     */
    public static void setWorklistId(String patientId) {
        QueryParams.worklistId = patientId;
        // The prefs come from the SettingsStore instance that getInstance returns when passed
        // null.
        SharedPreferences preferences =   SettingsStore.getInstance(null).prefs;
        ViewUtils.putStringPref(preferences,"DCM_PATIENT_ID",patientId);

    }

    public static void setWorklistName(String patientName) {
        QueryParams.worklistName = patientName;
        SharedPreferences preferences =   SettingsStore.getInstance(null).prefs;
        ViewUtils.putStringPref(preferences,"DCM_PATIENT_NAME",patientName);
     }

    public static void setWorklistEndDate(String endDate) {
        QueryParams.worklistEndDate = endDate;
        SharedPreferences preferences =   SettingsStore.getInstance(null).prefs;
        ViewUtils.putStringPref(preferences,"END_DATE",endDate);
    }

    public static void setWorklistPhysician(String physician) {
        QueryParams.worklistPhysician = physician;
        SharedPreferences preferences =   SettingsStore.getInstance(null).prefs;
        ViewUtils.putStringPref(preferences,"PHYSICIAN",physician);
    }

    public static void setWorklistStartDate(String startDate) {
        QueryParams.worklistStartDate = startDate;
        SharedPreferences preferences =   SettingsStore.getInstance(null).prefs;
        ViewUtils.putStringPref(preferences,"START_DATE",startDate);
    }

    /**
     * The study setters persist before assigning. They use the STORE_ keys, so study values never
     * overwrite the worklist preferences.
     */
    public static void setStudyId(String patientId){
        SharedPreferences preferences =   SettingsStore.getInstance(null).prefs;
        ViewUtils.putStringPref(preferences,"STORE_PATIENT_ID",patientId);
        studyId = patientId;

    }

    public static void setStudyName(String patientName){
        SharedPreferences preferences =   SettingsStore.getInstance(null).prefs;
        ViewUtils.putStringPref(preferences,"STORE_PATIENT_NAME",patientName);
        studyName = patientName;
    }

    public static void setStudyPhysician(String physician){
        SharedPreferences preferences =   SettingsStore.getInstance(null).prefs;
        ViewUtils.putStringPref(preferences,"STORE_PHYSICIAN",physician);
        studyPhysician = physician;
    }

    /**
     * The parameter shadows the static field, so the field has to be qualified; a bare assignment
     * would only set the parameter.
     */
    public static void setStudyDate(String studyDate){
        SharedPreferences preferences =   SettingsStore.getInstance(null).prefs;
        ViewUtils.putStringPref(preferences,"STORE_STUDY_DATE",studyDate);
        QueryParams.studyDate = studyDate;
    }

    public QueryParams() {
    }

    /**
     * The getters are plain reads of the static fields; the study fields have no getters and are
     * read directly.
     */
    public static String getDcm1Hospital() {
        return dcm1Hospital;
    }


    public static String getDcm1Ip() {
        return dcm1Ip;
    }




    public static String getDcm1Physician() {
        return dcm1Physician;
    }


    public static String getDcm1AeTitle() {
        return dcm1AeTitle;
    }



    public static String getDcm2AeTitle() {
        return dcm2AeTitle;
    }


    public static String getDcm2Ip() {
        return dcm2Ip;
    }



    public static String getDcm2Port() {
        return dcm2Port;
    }

    public static String getWorklistId() {
        return worklistId;
    }

    public static String getWorklistName() {
        return worklistName;
    }

    public static String getWorklistEndDate() {
        return worklistEndDate;
    }

    public static String getMwlAeTitle() {
        return mwlAeTitle;
    }

    public static String getMwlIp() {
        return mwlIp;
    }

    public static String getMwlPort() {
        return mwlPort;
    }

    public static String getWorklistPhysician() {
        return worklistPhysician;
    }

    public static String getWorklistStartDate() {
        return worklistStartDate;
    }

    public static boolean isDcm2Delete() {
        return dcm2Delete;
    }
}
