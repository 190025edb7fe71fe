/*
 * Shows live details for the one tracking device whose id arrives in the launching intent, and
 * refreshes them every 10 seconds. Each refresh fetches the full device list, picks out the
 * matching device for its name, model, status, phone and last update, then fetches that device's
 * latest position for ignition, battery, satellites, odometer, coordinates, compass heading and
 * address. A progress dialog covers the screen until the first data or a failure arrives. Users
 * who are not read-only also get a button that opens a dialog for sending a command to the device.
 */
package br.com.torsalor;

import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import br.com.torsalor.Model.Device;
import br.com.torsalor.Model.Position;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DevicesInfoActivity extends AppCompatActivity {


    private Timer timer;
    /**
     * Kept as the raw string from the intent and compared as text against each device's numeric
     * id.
     */
    private String device_id;
    /**
     * Position id of the matching device from the latest refresh, passed on to fetchPos.
     */
    private long posId;
    private TextView deviceCharge;
    private TextView satStatus;

    private TextView OdoMeter;
    private TableRow batteryLvl;
    private TableRow satLevel;

    /**
     * Compass label derived from course each time a position arrives.
     */
    private String cDirection;
    private double course;

    /**
     * Dismissed by whichever callback arrives first; it can also be cancelled by the user.
     */
    private ProgressDialog progress;

    private SendDeviceCommandGPRS sendDeviceCommand;


    private FragmentTransaction fragmentTransaction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_info_content);
        deviceCharge = (TextView) findViewById(R.id.chargeStatus);

        batteryLvl = (TableRow) findViewById(R.id.batteryLevel);
        satLevel = (TableRow) findViewById(R.id.satLevel);
        satStatus = (TextView) findViewById(R.id.satStatus);

        OdoMeter = (TextView) findViewById(R.id.txtOdometer);
        Button mySendCommand = (Button) findViewById(R.id.send_command);
        final Toolbar deviceToolbar = (Toolbar) findViewById(R.id.device_toolbar);
        setSupportActionBar(deviceToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);



        Intent i = getIntent();
        // A missing extra leaves this null.
        device_id =  i.getStringExtra("deviceId");


        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.app_loading));
        progress.setCancelable(true);
        progress.show();


        // Only this branch changes visibility, so for read-only users the button keeps whatever
        // visibility the layout gives it, though its listener is still attached.
        if(!((MainApplication)getApplicationContext()).getUser_2().getReadonly()){
            mySendCommand.setVisibility(View.VISIBLE);
        }
        mySendCommand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The dialog gets the id under "deviceID", which differs in case from the
                // "deviceId" extra read above.
                bundle.putString("deviceID", String.valueOf(device_id));

                // Each click starts a new transaction and a new dialog, replacing the ones held in
                // the fields.
                fragmentTransaction = getFragmentManager().beginTransaction();
                sendDeviceCommand = new SendDeviceCommandGPRS();

                sendDeviceCommand.setArguments(bundle);
                sendDeviceCommand.show(fragmentTransaction, "sendDeviceCommand_tag");
            }
        });

        timer = new Timer();


        fetchInfo();
        // The task runs on the Timer's own thread, first with no delay and then every 10,000 ms,
        // and keeps firing until timer.cancel() is called.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
                public void run() {
                fetchInfo();
            }
        }, 0, 10000);
    }




    /**
     * Asks for every device rather than one; displayInfo does the filtering, and a match chains
     * into fetchPos.
     */
    public void fetchInfo() {

        ((MainApplication) getApplication()).getServiceAsync(new  MainApplication.GetServiceCallback() {
            @Override
            public void onServiceReady(OkHttpClient client, Retrofit retrofit, WebService service) {
                Call<List<Device>> call = service.getDevices();
                call.enqueue(new WebServiceCallback<List<Device>>(getApplicationContext()) {
                    @Override
                    public void onSuccess(Response<List<Device>> response) {


                        // Every non-null device in the list goes through displayInfo, and the
                        // dialog is closed at the first one, whether or not it is the device on
                        // screen.
                        for(Device device : response.body()) {

                            if(device != null) {
                                displayInfo(device);
                                progress.dismiss();
                            }
                        }
                    }
                });
            }

            @Override
            public boolean onFailure() {
                // The dialog also closes on failure so the screen is usable; the timer keeps
                // running, so the next tick tries again.
                progress.dismiss();
                return false;
            }
        });

    }

    public void fetchPos(final long posId, final long id) {
        ((MainApplication) getApplication()).getServiceAsync(new  MainApplication.GetServiceCallback() {
            @Override
            public void onServiceReady(OkHttpClient client, Retrofit retrofit, WebService service) {
                // The device id comes first and the position id second.
                Call<List<Position>> call = service.getPositions(id, posId);
                call.enqueue(new WebServiceCallback<List<Position>>(getApplicationContext()) {
                    @Override
                    public void onSuccess(Response<List<Position>> response) {

                        // Each non-null position in the reply is rendered in turn, so with several
                        // the last one stays on screen.
                        for(Position position : response.body()) {

                            if(position != null) {
                                displayPos(position);
                                progress.dismiss();
                            }
                        }
                    }
                });
            }

            @Override
            public boolean onFailure() {
                progress.dismiss();
                return false;
            }
        });
    }

    public void displayInfo(Device device){

        long id = device.getId();


        // Only the device with the matching id is shown: id 42 becomes "42", which matches an
        // extra of "42" but not "042".
        if(device_id.equals(String.valueOf(id))) {


            String name = device.getName();
            String model = device.getModel();
            String status = device.getStatus();
            String phone = device.getPhone();
            final Date lastUpdate = device.getLastUpdate();
            // Each matching device starts a position fetch, so position data refreshes on the same
            // 10-second cycle.
            posId = device.getPositionId();
            fetchPos(posId, id);
            // "hh" is a 12-hour hour, so the "a" marker is what tells morning from afternoon.
            SimpleDateFormat updateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");


            ((TextView) findViewById(R.id.deviceName)).setText(name);
            ((TextView) findViewById(R.id.txtDeviceModel)).setText(model);
            ((TextView) findViewById(R.id.txtDeviceStatus)).setText(status);
            ((TextView) findViewById(R.id.txtSimNumber)).setText(phone);
            // A device that has never reported has no last update, and the row stays empty.
            if (lastUpdate != null) {
                ((TextView) findViewById(R.id.txtLastUpdate)).setText(updateFormat.format(lastUpdate));
            }

        }
    }

    public void displayPos(Position position){

        // Also closes the dialog when the position arrives before any device reply.
        progress.dismiss();
        Map<String, Object> mAttributes = position.getAttributes();

        // Heading in degrees, stored in a field and turned into a compass label below.
        course = position.getCourse();



        // Diagonals get 60-degree sectors and the four cardinal points 30 degrees each, centred on
        // 90, 180 and 270. A course of 200 falls in 195 to 255 and shows "SW"; 10 or 350 falls
        // through to "N".
        if (this.course >= 15 && this.course < 75) {
            this.cDirection = "NE";
        } else if (this.course >= 75 && this.course < 105) {
            this.cDirection = "E";
        } else if (this.course >= 105 && this.course < 165) {
            this.cDirection = "SE";
        } else if (this.course >= 165 && this.course < 195) {
            this.cDirection = "S";
        } else if (this.course >= 195 && this.course < 255) {
            this.cDirection = "SW";
        } else if (this.course >= 255 && this.course < 285) {
            this.cDirection = "W";
        } else if (this.course >= 285 && this.course < 345) {
            this.cDirection = "NW";
        } else {
            // North covers below 15 and 345 upward, and any value outside these ranges also lands
            // here.
            this.cDirection = "N";
        }

       String ignition;
       // Three states: Boolean true shows "on", any other stored value shows "off", and a missing
       // key shows "not connected".
       if (mAttributes.containsKey("ignition")) {
            if (mAttributes.get("ignition").equals(true)) {
                ignition = getBaseContext().getResources().getString(R.string.on);
            } else {
                ignition = getBaseContext().getResources().getString(R.string.off);
            }
        } else {
            ignition = getBaseContext().getResources().getString(R.string.not_connected);
        }

        if (mAttributes.containsKey("charge")) {
            String charging = "Not Charging, ";
            // battery level 4 keeps this default text
            String batt = "50%";
            // equals(true) compares with Boolean.TRUE, so only a real Boolean true counts as
            // charging; false or the string "true" keeps "Not Charging, ".
            if (mAttributes.get("charge").equals(true)) {
                charging = "Charging, ";

                if (mAttributes.containsKey("battery")) {

                    // Battery 6 shows "full" and 4 keeps the "50%" default. Any other value shows
                    // "low", whether the number came as an Integer, a Long or a Double.
                    if (((Number) mAttributes.get("battery")).doubleValue() == 6) {
                        batt = getString(R.string.full);
                    } else if (((Number) mAttributes.get("battery")).doubleValue() != 4){
                        batt = getString(R.string.low);
                    }
                } else {
                    batt = getString(R.string.not_connected);
                }


            } else {
                if (mAttributes.containsKey("battery")) {

                    if (((Number) mAttributes.get("battery")).doubleValue() == 6) {
                        batt = getString(R.string.full);
                    } else if (((Number) mAttributes.get("battery")).doubleValue() != 4){
                        batt = getString(R.string.low);
                    }
                } else {
                    batt = getString(R.string.not_connected);
                }
            }
            // The prefix already ends in a space, so "Charging, " plus " " plus the battery text
            // leaves two spaces between them.
            deviceCharge.setText(charging + " " + batt);
            batteryLvl.setVisibility(View.VISIBLE);
        }else{
            // Hidden while the attribute is missing; shown again when a later update has it.
            batteryLvl.setVisibility(View.GONE);
        }

        // The satellite count is shown as the attribute's own string form, whatever number type it
        // came as.
        if(mAttributes.containsKey("sat")){
            satStatus.setText(String.valueOf(mAttributes.get("sat")));
            satLevel.setVisibility(View.VISIBLE);
        }else{
            satLevel.setVisibility(View.GONE);
        }

        if(mAttributes.containsKey("totalDistance")){
            // Any number is taken. The metre value is shown in km with two decimals, so 12345.0
            // shows as "12.35 km".
            Double odoMeter = ((Number) mAttributes.get("totalDistance")).doubleValue();
            Double odoMeterKm = odoMeter / 1000.0;

            // String.format uses the device's default locale, so the decimal separator may be a
            // comma rather than a point.
            String roundOff = String.format("%.2f", odoMeterKm);
            String toText = roundOff + " km";

            OdoMeter.setText(toText);
            OdoMeter.setVisibility(View.VISIBLE);


        }else{
            // Like the rows above, the odometer is hidden while an update lacks totalDistance.
            OdoMeter.setVisibility(View.GONE);
        }





        ((TextView) findViewById(R.id.txtIgnition)).setText(ignition);
        ((TextView) findViewById(R.id.txtLat)).setText(String.format("%.5f", position.getLatitude()));
        ((TextView) findViewById(R.id.txtLng)).setText(String.format("%.5f", position.getLongitude()));
        ((TextView) findViewById(R.id.txtDirection)).setText(this.cDirection);
        ((TextView) findViewById(R.id.txtAddress)).setText(position.getAddress());



    }

    /**
     * The toolbar's up arrow stops polling and closes the screen; onDestroy cancels the timer
     * again, and repeated Timer.cancel calls have no further effect.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            timer.cancel();
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        // However the screen ends, polling stops with it.
        timer.cancel();
        super.onDestroy();
    }




}
