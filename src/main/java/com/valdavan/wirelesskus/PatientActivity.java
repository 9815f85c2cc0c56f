/*
 * Shows a form for editing one patient exam record, which arrives as the "Patient" intent extra,
 * and hands the edited record back to the caller. onCreate binds the views and restyles both date
 * pickers. The restyling sets private NumberPicker fields through reflection and sets the width of
 * each inner picker. It then calls fillForm to copy the record into the views. Clicks on the male
 * and female views and on reset change the shared patient field straight away. Sure copies the
 * form back into the record and returns it as RESULT_OK. Cancel and report close the screen
 * without returning a result.
 */
package com.valdavan.wirelesskus;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.valdavan.uimage.R;

import app.ui.kus.ExamRecord;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PatientActivity extends Activity implements View.OnClickListener {

    /**
     * The form maps onto this record as follows: code is the ID, name is the name, startTime is
     * the birth date and endTime the exam date, and count is the sex (1 male, 0 female). The
     * fields remark, note, memo, extra and type hold ordered-by, work order, modality, area and
     * hospital.
     */
    public ExamRecord patient;
    public EditText idEdit;
    public EditText nameEdit;
    public EditText orderedByEdit;
    public EditText workOrderEdit;
    public EditText modalityEdit;
    public EditText areaEdit;
    public EditText hospitalEdit;
    public TextView cancelButton;
    public TextView sureButton;
    public TextView maleView;
    public TextView femaleView;
    public TextView resetButton;
    public TextView reportButton;
    public DatePicker birthDatePicker;
    public DatePicker examDatePicker;
    /**
     * Copies patient into the views; code, name, startTime and endTime must be non-null, because
     * their lengths and Calendar fields are read directly.
     */
    public void  fillForm(){
        idEdit.setText(patient.code);
        // Puts the cursor at the end of the text, so typing appends to the existing value.
        idEdit.setSelection(patient.code.length());

        nameEdit.setText(patient.name);
        nameEdit.setSelection(patient.name.length());

        Calendar calendar = Calendar.getInstance();
        Date birth = patient.startTime;
        calendar.setTime(birth);
        // Calendar months are zero-based, which is also what DatePicker.updateDate expects, so
        // they pass through unchanged.
        birthDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        Date exam = patient.endTime;
        calendar.setTime(exam);
        examDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // Any count other than 1 is shown as female.
        highlightSex(patient.count == 1 ? maleView : femaleView);

        orderedByEdit.setText(patient.remark);
        workOrderEdit.setText(patient.note);
        modalityEdit.setText(patient.memo);
        areaEdit.setText(patient.extra);
        hospitalEdit.setText(patient.type);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient);

        idEdit = (EditText) findViewById(R.id.patient_id);
        nameEdit = (EditText) findViewById(R.id.patient_name);
        orderedByEdit = (EditText) findViewById(R.id.patient_ordered_by);
        workOrderEdit = (EditText) findViewById(R.id.patient_work_order);
        modalityEdit = (EditText) findViewById(R.id.patient_modality);
        areaEdit = (EditText) findViewById(R.id.patient_area);
        hospitalEdit = (EditText) findViewById(R.id.patient_hospital);
        birthDatePicker = (DatePicker) findViewById(R.id.patient_datepicker);
        // Each picker gets the divider distance, then the divider drawable, then the width. The
        // first two helpers cast the DatePicker's first two child levels to LinearLayout, so they
        // depend on the spinner-mode layout of the platform DatePicker.
        setDividerDistance(birthDatePicker);
        hideSelectionDivider(birthDatePicker);
        applyPickerLayout(birthDatePicker);
        examDatePicker = (DatePicker) findViewById(R.id.patient_exam_date);
        setDividerDistance(examDatePicker);
        hideSelectionDivider(examDatePicker);
        applyPickerLayout(examDatePicker);

        cancelButton = (TextView) findViewById(R.id.patient_cancel);
        cancelButton.setOnClickListener(this);
        sureButton = (TextView) findViewById(R.id.patient_sure);
        sureButton.setOnClickListener(this);
        resetButton = (TextView) findViewById(R.id.patient_reset);
        resetButton.setOnClickListener(this);
        reportButton = (TextView) findViewById(R.id.patient_report);
        reportButton.setOnClickListener(this);
        maleView = (TextView) findViewById(R.id.patient_male);
        maleView.setOnClickListener(this);
        femaleView = (TextView) findViewById(R.id.patient_female);
        femaleView.setOnClickListener(this);

        LinearLayout lmpLayout = (LinearLayout) findViewById(R.id.patient_sex_ly);
        LinearLayout lmpDateLayout = (LinearLayout) findViewById(R.id.lmp_date_ly);
        DatePicker lmpDatePicker = (DatePicker) findViewById(R.id.patient_lmp_date_picker);

        // The caller must put a Serializable ExamRecord under "Patient", because fillForm
        // dereferences it on the next line.
        patient = (ExamRecord) getIntent().getSerializableExtra("Patient");
        fillForm();
    }


    /**
     * Gives each NumberPicker found a width of 40 dp converted to pixels and 10 px margins on each
     * side; e.g. density 2.0 gives a width of 80 px.
     */
    public final void applyPickerLayout(FrameLayout root){
        List<NumberPicker> pickerList = findNumberPickers(root);
        for (NumberPicker picker: pickerList){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    (int) (MyApplication.getDensity() * 40), ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 0, 10, 0);
            picker.setLayoutParams(params);
        }
    }

    /**
     * Searches children depth-first, descending only into LinearLayouts. The first nested
     * LinearLayout that yields any pickers returns its list at once, which drops the pickers
     * already collected at this level. A null group gives an empty list.
     */
    public final List<NumberPicker> findNumberPickers(ViewGroup group) {
        List<NumberPicker> npList = new ArrayList<>();
        if(null == group) return npList;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof NumberPicker) {
                npList.add((NumberPicker) child);
            }
            else if (child instanceof LinearLayout) {
                List<NumberPicker> childList = findNumberPickers((ViewGroup) child);
                if(childList.size() > 0)
                    return childList;
            }
        }
        return npList;
    }

    // Replaces the private selection divider drawable of each spinner via reflection
    public final void hideSelectionDivider(DatePicker dp){
        // The spinner row is child 0 of child 0. Every child in it is cast to NumberPicker, so a
        // child of any other type throws ClassCastException.
        LinearLayout mSpinners = (LinearLayout) ((LinearLayout) dp.getChildAt(0)).getChildAt(0);
        for (int i = 0; i< mSpinners.getChildCount(); i++) {
            NumberPicker picker = (NumberPicker) mSpinners.getChildAt(i);
            // NumberPicker's own declared fields are searched by name; if none matches, the picker
            // is left as it was.
            Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            for (Field pf : pickerFields) {
                if (pf.getName().equals("mSelectionDivider")) {
                    pf.setAccessible(true);
                    try {
                        // The private divider is replaced with a solid ColorDrawable parsed from
                        // the hex string.
                        Drawable d = new ColorDrawable(Color.parseColor("#FFFFFF"));
                        pf.set(picker, d);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    // Stops scanning fields once the divider has been replaced.
                    break;
                }
            }
        }
    }

    // Sets the private divider distance of each spinner via reflection
    public final void setDividerDistance(DatePicker dp) {
        LinearLayout mSpinners = (LinearLayout) ((LinearLayout) dp.getChildAt(0)).getChildAt(0);
        for (int i = 0; i< mSpinners.getChildCount(); i++) {
            NumberPicker picker = (NumberPicker) mSpinners.getChildAt(i);
            Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            for (Field pf : pickerFields) {
                // There is no break here, so the scan goes on over the remaining fields after the
                // match.
                if(pf.getName().equals("mSelectionDividersDistance")) {
                    pf.setAccessible(true);
                    try {
                        // The distance is a raw 40 pixels and is not scaled by density the way
                        // applyPickerLayout's width is.
                        int result = 40;
                        pf.set(picker, result);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * Clears both backgrounds first, so only the selected view keeps the blue shape.
     */
    public final void highlightSex(View selected){
        maleView.setBackground(null);
        femaleView.setBackground(null);
        selected.setBackgroundResource(R.drawable.bg_shape_blue);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            // Copies every form field back into patient. Sex needs no copying here, because the
            // male and female clicks already stored it in count.
            case R.id.patient_sure:
                patient.name = nameEdit.getText().toString();
                patient.code = idEdit.getText().toString();
                Calendar calendar = Calendar.getInstance();
                // calendar.set keeps the time of day from getInstance, so both stored dates carry
                // the time at which the button was pressed.
                calendar.set(birthDatePicker.getYear(), birthDatePicker.getMonth(), birthDatePicker.getDayOfMonth());
                patient.startTime = calendar.getTime();
                // Reusing calendar is fine because getTime already returned a separate Date for
                // startTime.
                calendar.set(examDatePicker.getYear(), examDatePicker.getMonth(), examDatePicker.getDayOfMonth());
                patient.endTime = calendar.getTime();
                patient.remark = orderedByEdit.getText().toString();
                patient.note = workOrderEdit.getText().toString();
                patient.memo = modalityEdit.getText().toString();
                patient.extra = areaEdit.getText().toString();
                patient.type = hospitalEdit.getText().toString();
                // The incoming intent becomes the result, carrying the updated record under the
                // same "Patient" key.
                Intent intent = getIntent();
                intent.putExtra("Patient", patient);
                setResult(RESULT_OK, intent);
            // The sure case has no break, so it falls through to here and finish() runs after the
            // result is set. Cancel alone finishes without setting a result, which the caller
            // receives as RESULT_CANCELED.
            case R.id.patient_cancel:
                finish();
                break;

            case R.id.patient_male:
                patient.count = 1;
                highlightSex(maleView);
                break;

            case R.id.patient_female:
                patient.count = 0;
                highlightSex(femaleView);
                break;

            case R.id.patient_reset:
                // Resets the record to blank text, male (count 1) and the current date for both
                // pickers, then redraws the form. The cleared record reaches the caller only if
                // sure is pressed afterwards.
                patient.code = "";
                patient.name = "";
                patient.count = 1;
                patient.startTime = new Date();
                patient.endTime = new Date();
                patient.remark = "";
                patient.note = "";
                patient.memo = "";
                patient.extra = "";
                patient.type = "";
                fillForm();
                break;

            case R.id.patient_report:
                // Opens the report screen and closes this one without setting a result, so edits
                // not yet confirmed with sure are not returned.
                Intent reportIntent = new Intent(this, ReportActivity.class);
                startActivity(reportIntent);
                finish();
                break;
        }
    }
}
