/*
 * Shows a trip report for one device over a requested time range. onCreate reads the device id and
 * the start and end strings from the launching intent, shows a loading dialog, and starts two
 * independent asynchronous requests through the application's web service. The summary response
 * fills the header text views, stores the device name and attaches the animation switch listener.
 * The trip response fills myList and hands it to ReportAdapter. Both the full-view button and a
 * tapped trip open a map screen: DrawTrip when mapaAnimado is set, DrawTripSemAnimacao otherwise.
 */
package br.com.torsalor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import br.com.torsalor.Model.Report.Summary;
import br.com.torsalor.Model.Report.Trip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReportActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    Context context = this;
    /**
     * Static, so it is shared by every instance of this activity; each onCreate overwrites it with
     * the id from its own intent.
     */
    private static long deviceId;
    /**
     * Backs the ReportAdapter built in fetchTrip and is read by index in onItemClick; it is never
     * cleared, so each trip response appends to it.
     */
    ArrayList<Trip> myList = new ArrayList<Trip>();
    Switch swMapaAnimado;
    private ListView reportList;
    public String start;
    public String end;
    private ProgressDialog progress;
    /**
     * Public static holders for the last tapped trip's UTC start and end strings, written only by
     * tripListClick before it launches the map.
     */
    public static String startFrom = "";
    public static String endTo = "";
    private String name;
    /**
     * Starts false, so maps open without animation until the switch is checked; it can only change
     * after a summary has been displayed, because that is where the switch listener is attached.
     */
    private boolean mapaAnimado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_view);
        reportList = (ListView) findViewById(R.id.txtReportView);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        final Intent intent = getIntent();

        final Button fullView = (Button) findViewById(R.id.full_view);
        // The id arrives as a string extra and is parsed here; a missing or non-numeric extra
        // makes parseLong throw NumberFormatException.
        deviceId = Long.parseLong(intent.getStringExtra("deviceId"));
        start = intent.getStringExtra("start");
        end = intent.getStringExtra("end");

        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.app_loading));
        progress.setCancelable(true);
        // The dialog is dismissed once the summary call ends, whether it succeeds or fails.
        progress.show();

        // The two requests run concurrently and their callbacks may arrive in either order, so
        // neither may depend on state the other sets.
        fetchSummary(deviceId, start, end);
        fetchTrip(deviceId, start, end);

        fullView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The full view sends the whole requested range; name is still null if the summary
                // has not arrived yet.
                if (mapaAnimado) {
                    Intent intent = new Intent(ReportActivity.this, DrawTrip.class);
                    intent.putExtra("device_Id", String.valueOf(deviceId));
                    intent.putExtra("startTimeMap", start);
                    intent.putExtra("endTimeMap", end);
                    intent.putExtra("name", name);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ReportActivity.this, DrawTripSemAnimacao.class);
                    intent.putExtra("device_Id", String.valueOf(deviceId));
                    intent.putExtra("startTimeMap", start);
                    intent.putExtra("endTimeMap", end);
                    intent.putExtra("name", name);
                    startActivity(intent);
                }

            }
        });
    }


    /**
     * Each returned Trip is copied field by field (addresses, times, distance, average and max
     * speed, duration) into a new Trip that is appended to myList, then the list is attached to
     * the ListView.
     */
    private void fetchTrip(final long deviceId, final String start, final String end) {
        MainApplication application = (MainApplication) getApplication();

        application.getServiceAsync(new MainApplication.GetServiceCallback() {
            @Override
            public void onServiceReady(OkHttpClient client, Retrofit retrofit, WebService service) {
                service.getTrip(deviceId, start, end).enqueue(new WebServiceCallback<List<Trip>>(getApplicationContext()) {
                    @Override
                    public void onSuccess(Response<List<Trip>> response) {
                        List<Trip> trips = response.body();
                        Trip trip;
                        for (int i = 0; i < trips.size(); i++) {
                            trip = new Trip();
                            trip.setStartAddress(trips.get(i).getStartAddress());
                            trip.setEndAddress(trips.get(i).getEndAddress());
                            trip.setStartTime(trips.get(i).getStartTime());
                            trip.setEndTime(trips.get(i).getEndTime());
                            trip.setDistance(trips.get(i).getDistance());
                            trip.setAverageSpeed(trips.get(i).getAverageSpeed());
                            trip.setMaxSpeed(trips.get(i).getMaxSpeed());
                            trip.setDuration(trips.get(i).getDuration());
                            myList.add(trip);
                        }
                        // The adapter is created only after the loop, so the list shows every trip
                        // of the response at once.
                        reportList.setAdapter(new ReportAdapter(context, myList));
                        // Row taps go to tripListClick, which opens the map for that trip.
                        reportList.setOnItemClickListener(new tripListClick());
                    }
                });

            }

            @Override
            public boolean onFailure() {
                // A failure to obtain the service does nothing here; the loading dialog is handled
                // only by the summary path.
                return false;
            }
        });
    }

    /**
     * Shows the tapped trip's 1-based position and its string form, so index 0 is shown as "Item
     * 1: …".
     */
    @Override
    public void onItemClick(final AdapterView<?> adapterView, View view, int index, long id) {
        Toast toast = Toast.makeText(getApplicationContext(), "Item " + (index + 1) + ": " + myList.get(index), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    /**
     * Displays every non-null summary in the response in order, so with several summaries the last
     * one ends up on screen and in name.
     */
    public void fetchSummary(final long deviceId, final String start, final String end) {
        MainApplication application = (MainApplication) getApplication();

        application.getServiceAsync(new MainApplication.GetServiceCallback() {
            @Override
            public void onServiceReady(OkHttpClient client, Retrofit retrofit, WebService service) {
                service.getSummary(deviceId, start, end).enqueue(new WebServiceCallback<List<Summary>>(getApplicationContext()) {
                    @Override
                    public void onSuccess(Response<List<Summary>> response) {
                        List<Summary> summaries = response.body();
                        for (Summary summary : summaries) {
                            if (summary != null) {

                                displaySummary(summary);
                            }
                        }
                        progress.dismiss();
                    }

                    @Override
                    public void onFailure(Call<List<Summary>> call, Throwable t) {
                        super.onFailure(call, t);
                        progress.dismiss();
                    }
                });

            }

            @Override
            public boolean onFailure() {
                // The dialog is also dismissed when the service itself cannot be obtained.
                progress.dismiss();
                return false;
            }
        });

    }

    /**
     * Turns raw summary values into display strings, writes them to the header views, stores the
     * device name for the map intents and wires the animation switch.
     */
    private void displaySummary(Summary summary) {

        // Dismisses as soon as the first summary is shown, before the loop in fetchSummary
        // finishes.
        progress.dismiss();

        String distance;
        String avgSpeed;
        String maxSpeed;
        String engineHours;
        long d = summary.getDistance();
        long avgSp = summary.getAverageSpeed();
        long maxSp = summary.getMaxSpeed();
        long ef = summary.getEngineHours();


        // speeds are converted from knots to km/h
        double value = maxSp;
        // Example: a max speed of 10 knots becomes 18.52, shown as "18.52 Km/hr".
        maxSpeed = Math.round((float) (value * 1.852) * 100) / 100f + " Km/hr";

        value = avgSp;
        avgSpeed = Math.round((float) (value * 1.852) * 100) / 100f + " Km/hr";
        // Integer division truncates, so 2500 is shown as "2 Km".
        distance = (d / 1000) + " Km";
        // Splits milliseconds into whole hours and leftover minutes: 5,400,000 gives 1 hour and 30
        // minutes, shown as "1hr 30Min"; seconds are dropped.
        long hours = (ef / (1000 * 60 * 60));
        long min = ((ef % (1000 * 60 * 60)) / (1000 * 60));
        engineHours = hours + "hr" + " " + min + "Min";
        name = summary.getDeviceName();

        TextView deviceName = (TextView) findViewById(R.id.deviceName);
        TextView averageSpeed = (TextView) findViewById(R.id.txtAvgSpeed);
        TextView max = (TextView) findViewById(R.id.txtMaxSpeed);
        TextView distanceTravelled = (TextView) findViewById(R.id.txtDistance);
        TextView engineRuntime = (TextView) findViewById(R.id.txtEngineHr);

        deviceName.setText(summary.getDeviceName());
        averageSpeed.setText(avgSpeed);
        max.setText(maxSpeed);
        distanceTravelled.setText(distance);
        engineRuntime.setText(engineHours);

        // Called for each displayed summary, so the listener is replaced each time; mapaAnimado
        // simply mirrors the switch's checked state after each click.
        swMapaAnimado = (Switch) findViewById(R.id.switchAnimacao);

        swMapaAnimado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (swMapaAnimado.isChecked()) {
                    mapaAnimado = true;
                } else {
                    mapaAnimado = false;
                }
            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home button both finishes the activity and runs the normal back handling.
        if (id == android.R.id.home) {
            finish();
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the map for the tapped trip, limited to that trip's own start and end instead of the
     * full report range.
     */
    private class tripListClick implements AdapterView.OnItemClickListener
    {

    @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos,
                long id) {
            // The adapter returns the element of myList at pos, which is cast back to Trip.
            Trip tripModel = (Trip) reportList.getAdapter().getItem(pos);
            // The pattern puts a literal Z after the time, and the UTC zone makes that marker
            // true; for example a trip starting at 13:05 UTC becomes "…T13:05:00Z".
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            sf.setTimeZone(TimeZone.getTimeZone("UTC"));
            startFrom = sf.format(tripModel.getStartTime());
            endTo = sf.format(tripModel.getEndTime());

            if (mapaAnimado) {
                Intent intent = new Intent(ReportActivity.this, DrawTrip.class);
                intent.putExtra("name", name);
                intent.putExtra("device_Id", String.valueOf(deviceId));
                intent.putExtra("startTimeMap", startFrom);
                intent.putExtra("endTimeMap", endTo);
                startActivity(intent);
            } else {
                Intent intent = new Intent(ReportActivity.this, DrawTripSemAnimacao.class);
                intent.putExtra("name", name);
                intent.putExtra("device_Id", String.valueOf(deviceId));
                intent.putExtra("startTimeMap", startFrom);
                intent.putExtra("endTimeMap", endTo);
                startActivity(intent);
            }
        }
    }

}
