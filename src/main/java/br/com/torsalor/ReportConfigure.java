/*
 * Builds a dialog where the user picks a report period and then opens ReportActivity with the
 * device id and a UTC start and end. onCreateView fills in defaults. The radio group listener then
 * either sets a fixed Today or Yesterday range or enables the four picker buttons for a custom
 * one. The range lives in static strings: start and end hold local text that the time listeners
 * read back, while startFrom and endTo hold the yyyy-MM-dd'T'HH:mm:ss'Z' values sent on. A custom
 * range takes its date from start or end, so the date must be picked before the time.
 */
package br.com.torsalor;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ReportConfigure extends DialogFragment {
	
	private Button startDate,endDate,startTime,endTime;
	private RadioGroup selectPeriod;		
	private Button	getButton;
	private RadioButton selectedButton;
	private TableLayout tableVisible;
	private Dialog dialog;
	public Date start1, end1;
	/**
	 * Static, so the values are shared across instances and keep their last contents between
	 * openings of the dialog.
	 */
	public static String start = "", end ="", startFrom="",endTo="",pickStartTime="",pickEndTime="";
	public static String startDisDate="",startDisTime="",endDisDate="",endDisTime="";
	public static String deviceId="";

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.report_configure, container,
				false);
		dialog = getDialog();
		dialog.setTitle("Selecione o Período");
		startDate = (Button) v.findViewById(R.id.startDate);
		endDate = (Button) v.findViewById(R.id.txtEndDate);
		startTime = (Button) v.findViewById(R.id.startTime);
		endTime = (Button) v.findViewById(R.id.endTimetxt);
		getButton = (Button) v.findViewById(R.id.button1);
		selectPeriod = (RadioGroup) v.findViewById(R.id.radioGroup1);
		tableVisible = (TableLayout) v.findViewById(R.id.dateLayout);
		
		// The caller must set fragment arguments, since getArguments() is null otherwise.
		deviceId = getArguments().getString("deviceID");

		// One instant taken when the view is built; the defaults and the Today and Yesterday
		// ranges are all measured from it, not from when an option is tapped.
		final Date date = new Date();
		final SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy 12:00:00");
		// sdf1No prints instants in UTC, such as those that fimDoDia gives on the device's clock.
		final SimpleDateFormat sdf1No = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		sdf1No.setTimeZone(TimeZone.getTimeZone("UTC"));
		final SimpleDateFormat sdf1Fin = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
		final SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy 12:00:00");
       
		final SimpleDateFormat sdf1FinDis = new SimpleDateFormat("dd/MM/yyyy");
		final SimpleDateFormat sdf1FinDisTime = new SimpleDateFormat("12:00:00");

		final Date ontem = new Date(date.getTime()- 1*24*60*60*1000 );
		// start gets the literal "12:00:00" from the pattern plus " AM", and end gets the real
		// current time; the time listeners use only the text before the first space.
		start = sdf1.format(date)+" AM";
		end = sdf1Fin.format(date);
		startFrom  = sdf1No.format(fimDoDia(ontem, 0));
		// Until an option is chosen, the range runs from 23:59 on the previous local date to the
		// current instant.
		endTo = sdf1No.format(date);
		
	    //Para Mostrar ao Usuário
		startDisDate = sdf1FinDis.format(date);
		// The pattern holds no letters, so these print as "12:00:00AM" and "12:00:00PM" whatever
		// the date.
		startDisTime = sdf1FinDisTime.format(date)+"AM";
		
		endDisDate = sdf1FinDis.format(date);
		endDisTime = sdf1FinDisTime.format(date)+"PM";
		
		startDate.setText(startDisDate);
		startTime.setText(startDisTime);
		endDate.setText(endDisDate);
		endTime.setText(endDisTime);

		// Each change of option also creates a fresh calendar and picker listeners and attaches
		// them to the four buttons, so the buttons open no picker until an option has been
		// checked.
		selectPeriod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				selectedButton = (RadioButton) v.findViewById(selectPeriod
						.getCheckedRadioButtonId());
				// Options are told apart by their shown text. Today runs from 23:59:00 on the
				// previous local date to 23:59:59 today; in a UTC-3 zone, for example, startFrom
				// comes out as T02:59:00Z of the current date.
				if (selectedButton.getText().equals("Today")) {
					start = sdf1.format(date)+" AM";
					startFrom  =  sdf1No.format(fimDoDia(ontem, 0));
					end =  sdf2.format(date)+" PM";
					endTo = sdf1No.format(fimDoDia(date, 59));
					startDate.setText(startDisDate);
					startTime.setText(startDisTime);
					endDate.setText(endDisDate);
					endTime.setText(endDisTime);
					startDate.setBackgroundColor(Color.BLACK);
					startTime.setBackgroundColor(Color.BLACK);
					endDate.setBackgroundColor(Color.BLACK);
					endTime.setBackgroundColor(Color.BLACK);

				} else if (selectedButton.getText().equals("Yesterday")) {

					// Yesterday shifts the same window back one local date.
					Date anteontem = new Date(date.getTime()- 2*24*60*60*1000 );
					startFrom  =  sdf1No.format(fimDoDia(anteontem, 0));
					start = sdf1.format(ontem)+" AM";
					endTo = sdf1No.format(fimDoDia(ontem, 59));
					end = sdf1Fin.format(ontem);
					
					String ystrt = sdf1FinDis.format(ontem);
					// The format ignores its argument, so passing date rather than ontem gives the
					// same "12:00:00".
					String ystartTime = sdf1FinDisTime.format(date)+"AM";
					
					String yend =sdf1FinDis.format(ontem);
					String yendTime  = sdf1FinDisTime.format(date)+"PM";
					
					startDate.setText(ystrt);
					startTime.setText(ystartTime);
					endDate.setText(yend);
					endTime.setText(yendTime);
					
					startDate.setBackgroundColor(Color.BLACK);
					startTime.setBackgroundColor(Color.BLACK);
					endDate.setBackgroundColor(Color.BLACK);
					endTime.setBackgroundColor(Color.BLACK);

				} else {
					// Custom range: startFrom and endTo keep what the previous option set until a
					// time is picked.
					startDate.setText("Data");
					endDate.setText("Data");
					startTime.setText("Hora");
					endTime.setText("Hora");
					
					startDate .setBackgroundColor(Color.BLACK);
					startTime.setBackgroundColor(Color.BLACK);
					endDate.setBackgroundColor(Color.BLACK);
					endTime.setBackgroundColor(Color.BLACK);

					
					startDate.setEnabled(true);
					startTime.setEnabled(true);
					endDate.setEnabled(true);
					endTime.setEnabled(true);
				
				}
				
				// Both date listeners share this calendar, so picking a start date also moves the
				// date the end picker opens on.
				final Calendar myCalendar = Calendar.getInstance();

				final DatePickerDialog.OnDateSetListener date1 = new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						myCalendar.set(Calendar.YEAR, year);
						myCalendar.set(Calendar.MONTH, monthOfYear);
						myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						
						final SimpleDateFormat sdf2startDate = new SimpleDateFormat("dd/MM/yyyy");
						SimpleDateFormat sdf2No = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00'Z'");
						sdf2No.setTimeZone(TimeZone.getTimeZone("UTC"));
						
						String startDateString = sdf2startDate.format(myCalendar
								.getTime());
						start1 = myCalendar.getTime();
						// start now holds only "dd/MM/yyyy", which time1 extends; before a date
						// is picked, time1 takes the date part of the default.
						start = sdf2startDate.format(myCalendar.getTime());
						startDate.setText("Data");
						startDate.setText(startDateString);
					}
				};

				final TimePickerDialog.OnTimeSetListener time1 = new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						startTime.setText(hourOfDay + ":" + minute);
						// Hours and minutes are not zero-padded, so 9 and 5 give "9:5:00", which
						// the parse still reads as 09:05:00.
						pickStartTime = start.split(" ")[0] + " " + hourOfDay + ":"
								+ minute + ":" + "00";
						SimpleDateFormat changeDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
						SimpleDateFormat final_dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
						final_dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
						
						String changed_date=null;
						try {
						      // The text is parsed in the device's zone and printed in UTC, so
						      // 09:05 in a UTC-3 zone becomes 12:05:00Z.
						      changed_date=final_dateFormat.format(changeDate.parse(pickStartTime));
						} catch (ParseException e) {
						    // unparsable input leaves the value null
						}
						// Only a time pick updates startFrom; picking a start date alone leaves
						// the value sent to the report unchanged.
						startFrom = changed_date;
					
					}

				};

				startTime.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
			
						 // Opens at 11:12 in 12-hour mode, not at the current value.
						 new TimePickerDialog(getActivity(), time1,11, 12, false).show();
					}
				});

				final DatePickerDialog.OnDateSetListener date2 = new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						myCalendar.set(Calendar.YEAR, year);
						myCalendar.set(Calendar.MONTH, monthOfYear);
						myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						
						SimpleDateFormat sdf2 = new SimpleDateFormat(
								"dd/MM/yyyy");
						
						end = sdf2.format(myCalendar.getTime());
						end1 = myCalendar.getTime();
						endDate.setText(end);

					}

				};

				final TimePickerDialog.OnTimeSetListener time2 = new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						
						endTime.setText(hourOfDay + ":" + minute);
						// Before an end date is picked, end still holds the default, Today or
						// Yesterday text, whose first word is its date.
						pickEndTime = end.split(" ")[0] + " " + hourOfDay + ":" + minute+ ":"
								+ "00";
						
						SimpleDateFormat changeDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
						SimpleDateFormat final_dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
						final_dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
						
						String changed_date=null;
						try {
						      changed_date=final_dateFormat.format(changeDate.parse(pickEndTime));
						} catch (ParseException e) {
						    // unparsable input leaves the value null
						}
						Log.v("Data", changed_date);
						
						endTo = changed_date;
				}

				};

				endTime.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						 new TimePickerDialog(getActivity(), time2,11, 12, false).show();
					}
				});

				startDate.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View viewHere) {
						new DatePickerDialog(getActivity(), date1, myCalendar
								.get(Calendar.YEAR), myCalendar
								.get(Calendar.MONTH), myCalendar
								.get(Calendar.DAY_OF_MONTH)).show();
						
					}
				});

				endDate.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View viewIn) {
						new DatePickerDialog(getActivity(), date2, myCalendar
								.get(Calendar.YEAR), myCalendar
								.get(Calendar.MONTH), myCalendar
								.get(Calendar.DAY_OF_MONTH)).show();

					}
				});

				
			}
		});

		// The get button works without a radio choice, sending whatever range is current.
		getButton.setOnClickListener(onClickListener);
		return v;
	}
	
	
	/** 23:59 and the given seconds on the local date of dia. */
	private static Date fimDoDia(Date dia, int segundos) {
		// Uses the device's default zone; milliseconds stay as in dia, and the second-precision
		// formats drop them.
		Calendar calendario = Calendar.getInstance();
		calendario.setTime(dia);
		calendario.set(Calendar.HOUR_OF_DAY, 23);
		calendario.set(Calendar.MINUTE, 59);
		calendario.set(Calendar.SECOND, segundos);
		return calendario.getTime();
	}

	 private View.OnClickListener onClickListener = new View.OnClickListener() {

	        @Override
	        public void onClick(View view) {
	        	// The current static values go to ReportActivity under "deviceId", "start" and
	        	// "end".
	        	dialog.dismiss();
	        	
	        	Intent intent = new Intent(getActivity(), ReportActivity.class);
	        	intent.putExtra("deviceId", deviceId);
	        	intent.putExtra("start", startFrom);
	        	intent.putExtra("end", endTo);
	        	startActivity(intent); 	
	        }
	 };

}
