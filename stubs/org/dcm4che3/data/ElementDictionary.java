/*
 * Stand-in replacement of the dcm4che members this app calls (no registry here serves
 * org.dcm4che3); written from the app's calls, not from dcm4che's source.
 */
package org.dcm4che3.data;

import java.util.HashMap;

/** The VR of each public tag in Tag; other tags are UN. */
public class ElementDictionary {

    private static final HashMap<Integer, VR> VRS = new HashMap<>();

    static {
        int[] ui = {Tag.AffectedSOPClassUID, Tag.AffectedSOPInstanceUID, Tag.MediaStorageSOPClassUID,
                Tag.MediaStorageSOPInstanceUID, Tag.TransferSyntaxUID, Tag.ImplementationClassUID, Tag.SOPClassUID,
                Tag.SOPInstanceUID, Tag.StudyInstanceUID, Tag.SeriesInstanceUID};
        int[] us = {Tag.CommandField, Tag.MessageID, Tag.MessageIDBeingRespondedTo, Tag.CommandDataSetType, Tag.Status,
                Tag.SamplesPerPixel, Tag.PlanarConfiguration, Tag.Rows, Tag.Columns, Tag.BitsAllocated, Tag.BitsStored,
                Tag.HighBit, Tag.PixelRepresentation};
        int[] lo = {Tag.Manufacturer, Tag.InstitutionName, Tag.ManufacturerModelName, Tag.PatientID, Tag.MedicalAlerts,
                Tag.Allergies, Tag.DeviceSerialNumber, Tag.SoftwareVersions, Tag.RequestedContrastAgent,
                Tag.ScheduledProcedureStepDescription, Tag.PreMedication};
        int[] sh = {Tag.AccessionNumber, Tag.ScheduledProcedureStepID, Tag.ScheduledStationName,
                Tag.ScheduledProcedureStepLocation, Tag.RequestedProcedureID};
        int[] pn = {Tag.ReferringPhysicianName, Tag.PatientName, Tag.RequestingPhysician,
                Tag.ScheduledPerformingPhysicianName};
        int[] cs = {Tag.Modality, Tag.PatientSex, Tag.BodyPartExamined, Tag.PhotometricInterpretation};
        int[] sq = {Tag.SequenceOfUltrasoundRegions, Tag.ScheduledProcedureStepSequence};
        put(ui, VR.UI);
        put(us, VR.US);
        put(lo, VR.LO);
        put(sh, VR.SH);
        put(pn, VR.PN);
        put(cs, VR.CS);
        put(sq, VR.SQ);
        put(new int[]{Tag.FileMetaInformationGroupLength}, VR.UL);
        put(new int[]{Tag.FileMetaInformationVersion, Tag.PixelData}, VR.OB);
        put(new int[]{Tag.PatientBirthDate, Tag.ScheduledProcedureStepStartDate}, VR.DA);
        put(new int[]{Tag.ScheduledProcedureStepStartTime}, VR.TM);
        put(new int[]{Tag.PatientAge}, VR.AS);
        put(new int[]{Tag.NumberOfFrames}, VR.IS);
        put(new int[]{Tag.ScheduledStationAETitle}, VR.AE);
        put(new int[]{Tag.CommentsOnTheScheduledProcedureStep}, VR.LT);
    }

    private static void put(int[] tags, VR vr) {
        for (int tag : tags) {
            VRS.put(tag, vr);
        }
    }

    /** privateCreator names the owner of a private tag; the tags here are all public. */
    public static VR vrOf(int tag, String privateCreator) {
        VR vr = VRS.get(tag);
        return vr != null ? vr : VR.UN;
    }
}
