/*
 * Shows the account's tracked devices as markers on a Google Map, keeps them moving from a server
 * WebSocket, and offers per-device actions through toggle buttons and a bottom sheet. onCreate
 * loads stored settings, onCreateView wires the buttons and requests the map, and onMapReady
 * applies the settings, installs the click listeners and finally calls createWebSocket.
 * createWebSocket fetches the device list and then opens the socket, whose messages handleMessage
 * parses on the handler's thread. The maps devices, positions, markers and markersTitle are keyed
 * by device id, while device_id and track hold the selection, with 0 meaning none. Socket close or
 * failure and connectivity broadcasts lead to retryDialog or reconnectWebSocket, and a token
 * broadcast pushes the user record to the server.
 */
package br.com.torsalor;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import br.com.torsalor.Model.AlertaModel;
import br.com.torsalor.Model.ConfigModel;
import br.com.torsalor.Model.Device;
import br.com.torsalor.Model.LocalNotification;
import br.com.torsalor.Model.Position;
import br.com.torsalor.Model.Update;
import br.com.torsalor.Model.User;
import br.com.torsalor.Repository.AlertasRepository;
import br.com.torsalor.Repository.ConfigRepository;
import br.com.torsalor.util.GerarIcone;
import br.com.torsalor.util.Tools;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;

public class MapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Extra key under which an EVENT_TOKEN broadcast carries the token that broadcastReceiver
     * merges into the user's notificationTokens attribute.
     */
    public static final String KEY_TOKEN = "keyToken";
    /**
     * Action that broadcastReceiver listens for, only between onStart and onStop.
     */
    public static final String EVENT_TOKEN = "eventToken";
    /**
     * Action sent on every onStart, before this fragment registers its own receivers.
     */
    public static final String EVENT_LOGIN = "eventLogin";


    /**
     * Multiplier applied to each raw position speed before it is shown, compared or passed to
     * tools.GetSituacao; a raw speed of 2 becomes 3.704.
     */
    private static double factor = 1.852;
    /**
     * Used both as the bottom sheet peek height and as the padding around the fit-all-markers
     * camera bounds.
     */
    private static int padding = 200;
    /**
     * Result code DevicesActivity must return for onActivityResult to select a device.
     */
    public static final int RESULT_SUCCESS = Activity.RESULT_FIRST_USER;
    public static final int REQUEST_DEVICE = Menu.FIRST;
    /**
     * Bound to the looper of the thread that constructs the fragment; socket callbacks post
     * through it so that handleMessage and reconnects run there instead of on the socket thread.
     */
    private Handler handler = new Handler();
    /**
     * While true, every position handled in handleMessage recentres the camera on device_id; set
     * on selection and cleared by resetMap.
     */
    private Boolean track = false;
    /**
     * Assigned in createWebSocket once the service is ready, so it is null before then; its
     * readonly flag hides the command button and is passed to the settings screen.
     */
    private User user;
    private GoogleMap map;
    private ToggleButton traffic;
    private ToggleButton routes;
    View dialogView;
    private View bottomSheet;
    private ToggleButton mapLayer;
    private ToggleButton btnpopupNotificacoes;
    private ToggleButton direction;
    private ToggleButton streetView;
    private FragmentTransaction fragmentTransaction;
    private ReportConfigure reportConfigure;
    private ToggleButton deviceInfoButton;
    private SendDeviceCommandGPRS sendDeviceCommandGPRS;
    private Dialog dialogProgress;
    private ObjectMapper objectMapper = new ObjectMapper();
    private WebSocket webSocket;
    /**
     * Drawable id chosen per position in handleMessage; it keeps the previous value when the
     * fragment is not attached.
     */
    private int customIcon;
    private String address;
    /**
     * Last position the camera was centred on by moveCamera.
     */
    private Position position;
    /**
     * Id of the device shown in the bottom sheet; 0 means no selection, which resetMap restores.
     */
    public long device_id;
    private String status;
    private String diff;
    private UiSettings mUiSettings;
    private Tools tools = new Tools();
    /**
     * Latest device record per id, filled by getDevices and by the devices part of each socket
     * update.
     */
    private Map<Long, Device> devices = new HashMap<>();
    /**
     * Last position drawn per device; written at the end of each loop pass, so during a pass it
     * still holds the previous fix.
     */
    private Map<Long, Position> positions = new HashMap<>();
    /**
     * Vehicle marker per device; its tag holds the device id so marker clicks can find the
     * selection.
     */
    private Map<Long, Marker> markers = new HashMap<>();
    /**
     * Name-label marker per device, filled only while legendaIcones is true.
     */
    private Map<Long, Marker> markersTitle = new HashMap<>();
    /**
     * Every vehicle marker in creation order, used to build the bounds that fit all devices on
     * screen.
     */
    List<Marker> markersList = new ArrayList<>();
    /**
     * Settings rows loaded by key from ConfigRepository; configuracoes drives labels,
     * notifications, map type and traffic.
     */
    private ConfigModel configuracoes, smsAtivo;
    private ProgressDialog progress;
    private AlertDialog.Builder builder;
    private AlertDialog alert;
    BottomSheetBehavior behavior;
    /**
     * When true each device gets a second marker showing its name; decided once in onMapReady
     * before the socket opens.
     */
    private boolean legendaIcones = true;
    private GerarIcone gerarIcone;
    /**
     * When true, events from socket updates are saved through AlertasRepository.
     */
    private boolean notification = false;


    private LocalBroadcastManager broadcastManager;

    /**
     * Any ra_controle value other than exactly "legenda_on" turns the name labels off.
     */
    private void UpdateLegenda() {
        if (configuracoes.getRa_controle().equals("legenda_on")) {
            legendaIcones = true;
        } else {
            legendaIcones = false;
        }
    }

    /**
     * Loads the two settings rows before any view exists. The call to updateNotificacoes returns
     * at once here because map is still null; the notification state is applied later in
     * onMapReady.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());

        configuracoes = new ConfigRepository(getContext()).GetConfig("configuracoes");
        smsAtivo = new ConfigRepository(getContext()).GetConfig("pedeSenha");

        gerarIcone = new GerarIcone();
        updateNotificacoes();
    }

    //Adiciona o Menu na Toolbar
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
    }

    /**
     * Inflates the layout, finds the toggle buttons, gives each its icon and click action, and
     * asks the child SupportMapFragment for the map; onMapReady runs later and opens the socket.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);

        //inicializa objetos
        traffic = view.findViewById(R.id.layer_traffic);
        mapLayer = view.findViewById(R.id.layers_popup);
        deviceInfoButton = view.findViewById(R.id.device_info);
        streetView = view.findViewById(R.id.street_view);
        direction = view.findViewById(R.id.direction);
        routes = view.findViewById(R.id.device_routes);

        ImageSpan iconeNotificacao = new ImageSpan(getContext(), R.drawable.alerta);
        btnpopupNotificacoes = view.findViewById(R.id.alert_popup);
        btnpopupNotificacoes.setBackgroundDrawable(iconeNotificacao.getDrawable());

        //abre o mapa
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // The map arrives asynchronously in onMapReady; until then checkReady and the null checks
        // make the map buttons do nothing.
        mapFragment.getMapAsync(this);
        dialogView = inflater.inflate(R.layout.view_settings, null);

        //carrega os icones
        ImageSpan iconTraffic = new ImageSpan(getContext(), R.drawable.traffic_lightd);
        mapLayer.setBackgroundDrawable(iconTraffic.getDrawable());

        // This second background replaces the one just set, so the layer button starts with the
        // satellite_d icon; the traffic button receives its icon from updateTraffic.
        ImageSpan iconSatellite = new ImageSpan(getContext(), R.drawable.satellite_d);
        mapLayer.setBackgroundDrawable(iconSatellite.getDrawable());

        ImageSpan iconInfo = new ImageSpan(getContext(), R.drawable.ic_info);
        deviceInfoButton.setBackgroundDrawable(iconInfo.getDrawable());

        ImageSpan iconDirection = new ImageSpan(getContext(), R.drawable.ic_direction);
        direction.setBackgroundDrawable(iconDirection.getDrawable());

        ImageSpan iconStreet = new ImageSpan(getContext(), R.drawable.ic_street);
        streetView.setBackgroundDrawable(iconStreet.getDrawable());

        ImageSpan iconRoutes = new ImageSpan(getContext(), R.drawable.ic_report_icon);
        routes.setBackgroundDrawable(iconRoutes.getDrawable());

        // Opens ReportConfigure for the selected device, passing its id as a string; with no
        // selection the string is "0".
        routes.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("deviceID", String.valueOf(device_id));
                // The dialog is shown through the activity's framework FragmentManager, not this
                // fragment's child manager.
                fragmentTransaction = getActivity().getFragmentManager().beginTransaction();
                reportConfigure = new ReportConfigure();
                reportConfigure.setArguments(bundle);
                reportConfigure.show(fragmentTransaction, "Report_Configure");
            }
        });

        // Without a selection it shows a dialog asking to pick a device; otherwise it opens a
        // street-level panorama at the device's last stored latitude and longitude.
        streetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (device_id == 0) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
                    builder1.setMessage(R.string.please_select_device).setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert11 = builder1.create();
                    alert11.setTitle(getString(R.string.select_device));
                    alert11.show();
                } else {
                    // The viewpoint is the stored position, so for latitude -23.5 and longitude
                    // -46.6 the URL ends with viewpoint=-23.5,-46.6.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.google.com/maps/@?api=1&map_action=pano&viewpoint=" +
                            positions.get(device_id).getLatitude() + "," +
                            positions.get(device_id).getLongitude()));

                    startActivity(intent);
                }
            }
        });

        // The click has already flipped the toggle's checked state, which updateNotificacoes
        // reads, stores and applies.
        btnpopupNotificacoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateNotificacoes();
            }
        });

        // Opens SendDeviceCommandGPRS for the selected device id; in handleMessage this button is
        // hidden for read-only users.
        deviceInfoButton.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("deviceID", String.valueOf(device_id));
                fragmentTransaction = getActivity().getFragmentManager().beginTransaction();

                sendDeviceCommandGPRS = new SendDeviceCommandGPRS();
                sendDeviceCommandGPRS.setArguments(bundle);
                sendDeviceCommandGPRS.show(fragmentTransaction, "sendDeviceCommand_tag");
            }
        });


        // Opens driving directions to the selected marker's current position on the map, which may
        // be part way through an animation rather than the stored fix.
        direction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing marker covers both no selection (id 0 has no marker) and a selected
                // device that has not been drawn yet.
                if (markers.get(device_id) == null) {
                    Toast.makeText(getContext(), R.string.please_select_device, Toast.LENGTH_SHORT).show();
                    return;
                }

                Uri.Builder builder = new Uri.Builder().scheme("https").authority("www.google.com").appendPath("maps")
                        .appendPath("dir").appendPath("").appendQueryParameter("api", "1")
                        .appendQueryParameter("destination", markers.get(device_id).getPosition().latitude + "," + markers.get(device_id).getPosition().longitude);

                Intent routes = new Intent(Intent.ACTION_VIEW, builder.build());
                startActivity(routes);
            }
        });

        mapLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateMapType();
            }
        });


        // Loading dialog shown until the first socket message, a failure or a position is handled;
        // it can be cancelled by the user.
        progress = new ProgressDialog(getContext());
        progress.setMessage(getString(R.string.app_loading));
        progress.setCancelable(true);

        // One builder is shared by retryDialog and statusReceiver; each sets message and buttons
        // again before calling create.
        builder = new AlertDialog.Builder(getContext());


        progress.show();
        // The sheet starts hidden and is expanded only when a device is selected by marker click
        // or from the device list.
        bottomSheet = view.findViewById(R.id.bottom_sheet);
        behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setPeekHeight(padding);
        behavior.setHideable(true);
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        traffic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateTraffic();
            }
        });


        return view;
    }

    /**
     * Routes toolbar items to their screens; the device list result returns through
     * onActivityResult via REQUEST_DEVICE.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {


            case R.id.action_devices:
                Intent intent = new Intent(getContext(), DevicesActivity.class);
                startActivityForResult(intent, REQUEST_DEVICE);
                return true;
            case R.id.action_alertas:
                startActivity(new Intent(getContext(), ReportAlertasActivity.class));
                return true;
            case R.id.action_configurar:
                final Intent intentConfig = new Intent(getContext(), ConfiguracoesActivity.class);
                // Reads the readonly flag from the user loaded in createWebSocket.
                intentConfig.putExtra("readOnly", user.getReadonly());
                startActivity(intentConfig);
                return true;
            case R.id.action_suporte:
                String url = "https://api.whatsapp.com/send?phone=" + getString(R.string.num_telefone_whatsapp) + "&text=Suporte%20Aplicativo%20Plataforma%20de%20Rastreamento";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                return true;
            case R.id.web_view:
                final Intent intentWeb = new Intent(getContext(), WebViewActivity.class);
                startActivity(intentWeb);
                return true;
            // Logout clears the authenticated flag, cancels the socket, asks the application to
            // remove its service, finishes this activity and starts LoginActivity.
            case R.id.action_logout:
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                editor.putBoolean("authenticated", false).putString("", null).apply();
                if (webSocket != null) {
                    webSocket.cancel();
                }
                ((MainApplication) getActivity().getApplication()).removeService();
                getActivity().finish();
                final Intent logout = new Intent(getContext(), LoginActivity.class);

                startActivity(logout);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Applies the traffic toggle to the map and swaps its icon; it runs on clicks and once in
     * onMapReady after CarregarConfiguracoes set the toggle from storage. Unlike updateMapType, it
     * does not write the choice back to configuracoes.
     */
    private void updateTraffic() {
        if (!checkReady()) {
            return;
        }
        if (traffic.isChecked()) {
            map.setTrafficEnabled(traffic.isChecked());
            Toast.makeText(getContext(), "Mostrando Trânsito", Toast.LENGTH_SHORT).show();
            ImageSpan iconTraffic = new ImageSpan(getContext(), R.drawable.traffic_light);
            traffic.setBackgroundDrawable(iconTraffic.getDrawable());
        } else {
            map.setTrafficEnabled(false);
            ImageSpan iconTraffic = new ImageSpan(getContext(), R.drawable.traffic_lightd);
            traffic.setBackgroundDrawable(iconTraffic.getDrawable());
        }
    }


    /**
     * Shared guard for map-dependent actions; it shows a toast and returns false while the map has
     * not arrived.
     */
    private boolean checkReady() {
        if (map == null) {
            Toast.makeText(getContext(), R.string.map_not_ready, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    /**
     * Switches between hybrid and normal map type and persists the choice in ra_complemento, which
     * CarregarConfiguracoes and UpdateMapa read on the next map ready.
     */
    private void updateMapType() {
        if (map == null) {
            return;
        }
        if (mapLayer.isChecked()) {
            ImageSpan iconSatelite = new ImageSpan(getContext(), R.drawable.satellite_e);
            mapLayer.setBackgroundDrawable(iconSatelite.getDrawable());
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            configuracoes.setRa_complemento("mapa_hybrid");
            new ConfigRepository(getContext()).Atualizar(configuracoes);
        } else {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            ImageSpan iconSatelite = new ImageSpan(getContext(), R.drawable.satellite_d);
            mapLayer.setBackgroundDrawable(iconSatelite.getDrawable());
            configuracoes.setRa_complemento("mapa_normal");
            new ConfigRepository(getContext()).Atualizar(configuracoes);
        }
    }


    /**
     * Centres the camera on the stored position of the given device while keeping the current
     * zoom, and closes the loading dialog in either branch; positions must hold an entry for that
     * id whenever it is non-empty.
     */
    public void moveCamera(long deviceIdPosition) {
        if (!positions.isEmpty()) {
            position = positions.get(deviceIdPosition);
            float zoomLevel = map.getCameraPosition().zoom;
            CameraPosition my_position;
            my_position = new CameraPosition.Builder()
                    .target(new LatLng(position.getLatitude(), position.getLongitude()))  // Sets the center of the map
                    .zoom(zoomLevel)                   // Sets the zoom

                    .build();                   // Creates a CameraPosition from the builder
            map.moveCamera(CameraUpdateFactory.newCameraPosition(my_position));
            progress.dismiss();
        } else {
            Toast.makeText(getContext(), "No Data", Toast.LENGTH_SHORT).show();
            progress.dismiss();
        }
    }


    /**
     * Acts only on a successful device-list result whose device already has a stored position; it
     * selects the device, fills and expands the sheet, and jumps to zoom 18, the maximum allowed
     * in onMapReady. The deviceId extra defaults to 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_DEVICE) {
            if (resultCode == RESULT_SUCCESS) {
                long deviceId = data.getLongExtra("deviceId", 0);
                Position position = positions.get(deviceId);
                if (position != null) {
                    device_id = deviceId;
                    track = true;
                    updateBottomSheetContent();
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                    CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(position.getLatitude(), position.getLongitude())).zoom(18).build();
                    map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            }
        }
    }


    //Configura o mapa quando ele fica disponível
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Order matters: CarregarConfiguracoes sets the toggles from storage before updateTraffic
        // and updateNotificacoes read them, UpdateLegenda decides labels before any marker exists,
        // and createWebSocket comes last so markers are drawn on a configured map.
        map = googleMap;
        CarregarConfiguracoes();
        updateTraffic();
        // Caps both user zoom and the zoom(18) jumps made on selection.
        map.setMaxZoomPreference(18);
        mUiSettings = map.getUiSettings();
        mUiSettings.setZoomControlsEnabled(true);
        mUiSettings.setCompassEnabled(true);
        UpdateLegenda();
        UpdateMapa();
        updateNotificacoes();

        // The my-location layer is enabled only when fine location is already granted; otherwise
        // PermissionUtils requests it with LOCATION_PERMISSION_REQUEST_CODE.
        if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
            mUiSettings.setMyLocationButtonEnabled(true);
        } else {
            // Permission to access the location is missing. Show rationale and request permission
            PermissionUtils.requestPermission(this.getActivity(), LOCATION_PERMISSION_REQUEST_CODE,
                    Manifest.permission.ACCESS_FINE_LOCATION, false);
        }

        // Marker tags hold device ids, and label markers are tagged too, so tapping a name selects
        // the same device; returning true stops the map's own centring and info window.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                device_id = (Long) marker.getTag();
                track = true;
                updateBottomSheetContent();
                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude)).zoom(18).build();
                map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                return true;
            }
        });

        // A tap on empty map clears the selection and fits all devices back into view.
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                resetMap();
                behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        createWebSocket();
    }

    /**
     * Clears the selection and stops tracking, then fits the camera to every marker with padding;
     * the animation is deferred to the map's loaded callback. With no markers it only shows a
     * toast and keeps the current selection.
     */
    public void resetMap() {
        if (!markersList.isEmpty()) {
            device_id = 0;
            track = false;
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker marker : markersList) {
                builder.include(marker.getPosition());
            }
            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    map.animateCamera(cu);
                }
            });

            Toast.makeText(getContext(), R.string.not_tracking, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), R.string.device_not_attached, Toast.LENGTH_SHORT).show();
        }
    }

    //choose device to update bottom sheet device info
    private void updateBottomSheetContent() {
        // Fills the sheet for device_id and does nothing when it is 0; devices and positions must
        // both hold that id. The status text comes from tools.GetSituacao using fix time, device
        // status and speed scaled by factor.
        if(device_id!=0) {
            double speed = positions.get(device_id).getSpeed() * factor;
            status = tools.GetSituacao(positions.get(device_id).getFixTime(), devices.get(device_id).getStatus(), speed);

            // A position without a resolved address shows the address_not_found string instead.
            if (positions.get(device_id).getAddress() == null) {
                address = getString(R.string.address_not_found);
            } else {
                address = positions.get(device_id).getAddress();
            }


            ((TextView) bottomSheet.findViewById(R.id.device_name)).setText(devices.get(device_id).getName());
            ((TextView) bottomSheet.findViewById(R.id.status)).setText(status);
            ((TextView) bottomSheet.findViewById(R.id.address)).setText(address);


            ((TextView) bottomSheet.findViewById(R.id.last_update)).setText(getString(R.string.last_update) + " : " + tools.FormataData(positions.get(device_id).getFixTime()));

            final String txtSemSinal = getString(R.string.txt_not_connected);
            final ImageView ignition = bottomSheet.findViewById(R.id.ignition);

            final ImageView imageView = bottomSheet.findViewById(R.id.device_photo);
            final String photo = devices.get(device_id).getPhoto();
            // Devices without a photo show the app logo; otherwise Picasso loads url_plataforma +
            // "/photos/devices/" + photo, posted to the main looper.
            if (devices.get(device_id).getPhoto() == null) {
                imageView.setImageResource(R.drawable.logo);
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            Picasso.get().load(getString(R.string.url_plataforma) + "/photos/devices/" + photo).into(imageView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            if(device_id!=0) {
                // The ignition icon changes only when the attribute exists, and only a value equal
                // to Boolean true shows ignition on; without the attribute the icon keeps whatever
                // it showed before.
                if (positions.get(device_id).getAttributes().containsKey("ignition")) {
                    if (positions.get(device_id).getAttributes().get("ignition").equals(true)) {
                        ignition.setImageResource(R.drawable.ic_ignition_on);
                    } else {
                        ignition.setImageResource(R.drawable.ic_ignition_off);
                    }
                }
            }
        }
    }

    /**
     * Parses one socket message into an Update with Jackson; its devices, positions and events
     * parts are each optional. Devices are merged first so positions for devices announced in the
     * same message are accepted.
     */
    private void handleMessage(String data) throws IOException {
        Update update = objectMapper.readValue(data, Update.class);
        if (update != null && update.devices != null) {
            for (Device device : update.devices) {
                devices.put(device.getId(), device);
            }
        }
        if (update != null && update.positions != null) {

            //noinspection Duplicates
            for (Position position : update.positions) {

                // Runs once per position in the batch while tracking, using the selected device's
                // position stored before this batch; a stored latitude of exactly 0 skips the
                // recentring.
                if (track&&positions.get(device_id).getLatitude()!=0) {
                    moveCamera(device_id);
                }

                long deviceId = position.getDeviceId();
                // Positions for ids not in devices are dropped without being stored.
                if (devices.containsKey(deviceId)) {
                    updateBottomSheetContent();
                    LatLng latLng = new LatLng(position.getLatitude(), position.getLongitude());
                    Marker marker = markers.get(deviceId);
                    Marker markerTitle = null;
                    if (legendaIcones) {
                        markerTitle = markersTitle.get(deviceId);
                    }
                    double speed = (position.getSpeed() * factor);

                    // Age of the fix, split into days, hours, minutes and seconds. For a fix
                    // 93784000 ms old, minutosTotais is 1563, the parts are 1, 2, 3 and 4, and
                    // diff becomes "1dias 2hs 3min 4seg ".
                    Date hoje = new Date();
                    Date fixTime = position.getFixTime();
                    long diferencaMilisegundos = hoje.getTime() - fixTime.getTime();
                    long minutosTotais = diferencaMilisegundos / (1000 * 60);
                    // Day, hour and minute divisors stay within int range, since 86400000 is below
                    // the int limit.
                    int dias = (int) (diferencaMilisegundos / (1000 * 60 * 60 * 24));
                    diferencaMilisegundos -= dias * (1000L * 60 * 60 * 24);
                    int horas = (int) (diferencaMilisegundos / (1000 * 60 * 60));
                    diferencaMilisegundos -= horas * (1000 * 60 * 60);
                    int minutos = (int) (diferencaMilisegundos / (1000 * 60));
                    diferencaMilisegundos -= minutos * (1000 * 60);
                    int segundos = (int) (diferencaMilisegundos / (1000)) % 60;
                    String diaS = Long.toString(dias);
                    String horasS = Long.toString(horas);
                    String minutosS = Long.toString(minutos);
                    String segundosS = Long.toString(segundos);

                    // Leading zero units are dropped: 0 days and 0 hours give only minutes and
                    // seconds, while 0 days with hours give hours, minutes and seconds.
                    if (dias == 0 && horas != 0) {
                        diff = horasS + "hs " + minutosS + "min " + segundosS + "seg ";
                    } else if (dias == 0 && horas == 0) {
                        diff = minutosS + "min " + segundosS + "seg ";
                    } else {
                        diff = diaS + "dias " + horasS + "hs " + minutosS + "min " + segundosS + "seg ";
                    }


                    // getResources needs an attached fragment, so the icon is only chosen when
                    // added. The first matching branch wins: online and slower than 3 gives
                    // _static, online with a fix at least a minute old gives _static, online and
                    // recent gives _online, and every other status gives _offline. For example,
                    // online, speed 10 and a fix 30 seconds old select marker_<category>_online.
                    if (isAdded()){
                        if (Objects.equals(devices.get(deviceId).getStatus(), "online") && speed < 3) {
                            customIcon = getResources().getIdentifier("marker_" + devices.get(deviceId).getCategory() + "_static", "drawable", getContext().getPackageName());
                        } else if (Objects.equals(devices.get(deviceId).getStatus(), "online") && minutosTotais >= 1) {
                            customIcon = getResources().getIdentifier("marker_" + devices.get(deviceId).getCategory() + "_static", "drawable", getContext().getPackageName());
                        } else if (Objects.equals(devices.get(deviceId).getStatus(), "online") && minutosTotais < 1) {
                            customIcon = getResources().getIdentifier("marker_" + devices.get(deviceId).getCategory() + "_online", "drawable", getContext().getPackageName());
                        } else if (Objects.equals(devices.get(deviceId).getStatus(), "unknown")) {
                            customIcon = getResources().getIdentifier("marker_" + devices.get(deviceId).getCategory() + "_offline", "drawable", getContext().getPackageName());
                        } else {
                            customIcon = getResources().getIdentifier("marker_" + devices.get(deviceId).getCategory() + "_offline", "drawable", getContext().getPackageName());
                        }

                    }
                    // The chosen drawable must be a BitmapDrawable; it is scaled to 90 by 90
                    // pixels without filtering.
                    Drawable drawable = getContext().getDrawable(customIcon);
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    Bitmap b = Bitmap.createScaledBitmap(bitmapDrawable.getBitmap(), 90, 90, false);

                    // The position's course becomes the marker rotation in degrees.
                    float angle = (float) position.getCourse();
                    // The label bubble is rotated 90 degrees with its content turned back by -90,
                    // and the marker anchor is read from the generator so it matches the rotated
                    // bubble.
                    IconGenerator iconGenerator = new IconGenerator(getContext());
                    iconGenerator.setRotation(90);
                    iconGenerator.setContentRotation(-90);


                    // First position for this device: add the label (when enabled) and the vehicle
                    // marker, record both, then refit the camera to all markers once the map has
                    // loaded.
                    if (marker == null) {

                        if (legendaIcones) {
                            markerTitle = map.addMarker(new MarkerOptions()
                                    .icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(devices.get(deviceId).getName())))
                                    .position(latLng)
                                    .anchor(iconGenerator.getAnchorU(), iconGenerator.getAnchorV()));
                        }

                        marker = map.addMarker(new MarkerOptions()
                                .position(latLng)
                                .flat(true)
                                .icon(BitmapDescriptorFactory.fromBitmap(b))
                                .rotation(angle));

                        markers.put(deviceId, marker);
                        if (legendaIcones) {
                            markersTitle.put(deviceId, markerTitle);
                        }
                        markersList.add(marker);

                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (Marker markersForLine : markersList) {
                            builder.include(markersForLine.getPosition());
                        }
                        final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
                        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                            @Override
                            public void onMapLoaded() {
                                map.animateCamera(cu);
                            }
                        });
                    } else {

                        // BottomSheetBehavior states below STATE_HIDDEN are dragging, settling,
                        // expanded and collapsed, so this runs when the sheet is visible and
                        // showing this device.
                        if (behavior.getState() < BottomSheetBehavior.STATE_HIDDEN && device_id == deviceId) {
                            if (user.getReadonly()) {
                                deviceInfoButton.setVisibility(View.INVISIBLE);
                            } else {
                                deviceInfoButton.setVisibility(View.VISIBLE);
                            }
                            updateBottomSheetContent();
                            track = true;
                            MoveCamera(latLng);
                        }
                        // The vehicle marker slides over one second while the label jumps straight
                        // to the new point; the icon is replaced on every update so a status
                        // change shows at once.
                        animateMarker(map, marker, angle, latLng, false);
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(b));
                        if (legendaIcones) {
                            markerTitle.setPosition(latLng);
                        }
                        marker.setFlat(true);

                    }

                    // Tags are rewritten on every update so marker clicks always resolve to the
                    // device id.
                    marker.setTag(devices.get(deviceId).getId());

                    if (legendaIcones) {
                        markerTitle.setTag(devices.get(deviceId).getId());
                    }

                    // Stored after drawing, which is why earlier steps of the same pass still see
                    // the previous fix.
                    positions.put(deviceId, position);
                    progress.dismiss();
                }
            }
        }
        // Events are kept only while notifications are on; each becomes an AlertaModel with the
        // device name taken from devices, so the event's device must already be known there.
        if (notification && update != null && update.events != null) {
            for (LocalNotification event : update.events) {
                AlertaModel alerta = new AlertaModel();
                alerta.setId_device(event.getDeviceId());
                alerta.setRa_device_name(devices.get(event.getDeviceId()).getName());
                alerta.setRa_alerta(event.getType());
                alerta.setRa_datahora(tools.FormataData(event.getEventTime()));
                new AlertasRepository(getContext()).Salvar(alerta);
            }
        }
    }

    // Move o marcador no mapa com animação
    public static void animateMarker(final GoogleMap map, final Marker marker, final float angle, final LatLng toPosition,
                                     final boolean hideMarker) {

        // Slides the marker in a straight line from its current position to toPosition over 1000
        // ms, repainting about every 16 ms. Progress t is elapsed time over duration capped at 1,
        // so at 500 ms the marker sits halfway. The angle is applied on every frame without
        // interpolation, and visibility is set from hideMarker only when the slide ends.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = map.getProjection();
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        // The start point is converted to screen coordinates and back through the current
        // projection before interpolation begins.
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 1000;
        final Interpolator interpolator = new LinearInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Calculate progress using interpolator
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation(Math.min(1f, (float) elapsed / duration));
                double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                marker.setRotation(angle);
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
    }

    // Move o marcador no mapa com animação
    public static void animateMarker2(final LatLng destination, final Marker marker, final float course) {
        // Animates position with LatLngInterpolator.LinearFixed and rotation with computeRotation
        // over one second; a null marker is ignored, and exceptions thrown during a frame are
        // printed rather than stopping the animator.
        if (marker != null) {
            final LatLng startPosition = marker.getPosition();
            final LatLng endPosition = new LatLng(destination.latitude, destination.longitude);

            final float startRotation = marker.getRotation();
            final LatLngInterpolator latLngInterpolator = new LatLngInterpolator.LinearFixed();

            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1); // Ignored.
            valueAnimator.setDuration(1000);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    try {
                        float v = valueAnimator.getAnimatedFraction();
                        LatLng newPosition = latLngInterpolator.interpolate(v, startPosition, endPosition);
                        marker.setPosition(newPosition);
                        marker.setRotation(computeRotation(v, startRotation, course));

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            valueAnimator.start();
        }
    }


    //web socket para receber atualização realtime de cada veículo
    private void createWebSocket() {
        // Waits for the application's service, then animates the camera to the user's saved centre
        // and zoom, loads the device list, and only after that succeeds opens the socket at the
        // base URL plus "api/socket" with the same OkHttpClient.
        final MainApplication application = (MainApplication) getActivity().getApplication();
        application.getServiceAsync(new MainApplication.GetServiceCallback() {
            @Override
            public void onServiceReady(final OkHttpClient httpClient, final Retrofit retrofit, WebService service) {
                user = application.getUser_2();
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(user.getLatitude(), user.getLongitude()), (float) user.getZoom()));
                service.getDevices().enqueue(new WebServiceCallback<List<Device>>(getContext()) {
                    @Override
                    public void onSuccess(retrofit2.Response<List<Device>> response) {
                        // Null entries in the list are skipped; non-null devices overwrite earlier
                        // records with the same id.
                        for (Device device : response.body()) {
                            if (device != null) {
                                devices.put(device.getId(), device);
                            }
                        }

                        Request request = new Request.Builder().url(retrofit.baseUrl().url().toString() + "api/socket").build();

                        // Listener callbacks run on OkHttp's threads, so UI work is posted to
                        // handler or done through retryDialog, which posts to the main looper.
                        webSocket = httpClient.newWebSocket(request, new WebSocketListener() {
                            @Override
                            public void onOpen(WebSocket webSocket, Response response) {
                            }

                            @Override
                            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                                super.onFailure(webSocket, t, response);
                                if (progress.isShowing()) {
                                    progress.dismiss();
                                }
                                retryDialog();
                            }

                            @Override
                            public void onMessage(WebSocket webSocket, final String data) {
                                super.onMessage(webSocket, data);
                                if (progress.isShowing()) {
                                    progress.dismiss();
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // handleMessage calls Context.getDrawable, which needs
                                            // API 21, so on older versions messages are dropped.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                handleMessage(data);
                                            }
                                        } catch (IOException error) {
                                            // A message that fails to parse is logged and skipped;
                                            // the socket stays open.
                                            Log.e("error", String.valueOf(error));
                                        }
                                    }
                                });

                            }

                            @Override
                            public void onClosed(WebSocket webSocket, int code, String reason) {
                                super.onClosed(webSocket, code, reason);
                                if (progress.isShowing()) {
                                    progress.dismiss();
                                }
                                retryDialog();
                            }
                        });
                    }
                });
            }

            @Override
            public boolean onFailure() {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
                // A service failure leads to the same retry dialog as a closed or failed socket.
                retryDialog();
                return false;
            }
        });
    }

    /**
     * Posts a fresh createWebSocket onto handler and shows the loading dialog; the new socket
     * replaces the one stored in webSocket.
     */
    private void reconnectWebSocket() { //reconecta socket caso não localize sinal de internet
        handler.post(new Runnable() {
            @Override
            public void run() {
                createWebSocket(); //reconecta socket
                progress.show();
            }
        });
    }

    /**
     * Request code handed to PermissionUtils when fine location is missing.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;

    /**
     * EVENT_LOGIN is sent before the receivers are registered; registration here pairs with
     * unregistration in onStop, so both receivers hear broadcasts only while the fragment is
     * started.
     */
    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(MapFragment.EVENT_TOKEN);
        broadcastManager.sendBroadcast(new Intent(EVENT_LOGIN));
        broadcastManager.registerReceiver(broadcastReceiver, filter);
        broadcastManager.registerReceiver(statusReceiver, new IntentFilter(MainApplication.EVENT_STATUS));
    }

    @Override
    public void onStop() {
        super.onStop();
        broadcastManager.unregisterReceiver(broadcastReceiver);
        broadcastManager.unregisterReceiver(statusReceiver);
    }

    /**
     * Cancelling the socket when the fragment is destroyed stops further messages reaching it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webSocket != null) {
            webSocket.cancel();
        }

    }

    //Dialog de confirmação para reconnectar com a internet
    public void retryDialog() {
        // Posts to the main looper because socket callbacks call this from background threads; any
        // open alert and the loading dialog are dismissed first so only one connection dialog is
        // shown.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A socket cancelled on logout or destroy also ends here; its screen is gone.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                if (alert != null) {
                    alert.dismiss();
                }

                if (progress.isShowing()) {
                    progress.dismiss();
                }

                // Close just dismisses the dialog; Retry dismisses it, rebuilds the socket and
                // shows the loading dialog.
                builder.setMessage(R.string.internet_connection_lost).setCancelable(false).setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        alert.dismiss();
                        reconnectWebSocket();
                        progress.show();
                    }
                });

                alert = builder.create();
                alert.setTitle(R.string.connection_lost);
                if (alert != null) {
                    alert.show();
                }

            }
        });
    }

    /**
     * On a new token, merges it into the user's comma-separated notificationTokens attribute and
     * PUTs the full user record as JSON to the stored url plus "/api/users/" and the user id, with
     * basic auth built from stored credentials.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String token = intent.getStringExtra(MapFragment.KEY_TOKEN); // token coletado do serviço

            final User user1 = ((MainApplication) getActivity().getApplication()).getUser_2();
            final Map<String, Object> att = user1.getAttributes();
            // The split tolerates spaces around commas. For "a, b" and token "c" the list is a and
            // b, so the attribute becomes "a, b,c"; a token already listed leaves it unchanged,
            // though the PUT is still sent.
            String[] tokens = String.valueOf(att.get("notificationTokens")).split("\\s*,\\s*");
            //se o token não estiver na lista adiciona
            if (!Arrays.asList(tokens).contains(token)) {
                if (att.containsKey("notificationTokens")) {
                    if (!att.get("notificationTokens").equals(token)) {
                        att.put("notificationTokens", att.get("notificationTokens") + "," + token);
                    }
                } else {
                    att.put("notificationTokens", token);
                }
            }

            // JSONObject.wrap needs API 19, so on older versions the attributes object is sent
            // empty.
            final JSONObject jsonatt = new JSONObject();
            for (Map.Entry<String, Object> e : att.entrySet()) {
                String key = e.getKey();
                Objects.requireNonNull(key, "key == null");
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        jsonatt.put(key, JSONObject.wrap(e.getValue()));
                    }
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }

            final JSONObject json = new JSONObject();
            try {
                json.put("id", user1.getId());
                json.put("name", user1.getName());
                json.put("email", user1.getEmail());
                json.put("attributes", jsonatt);
                json.put("login", user1.getLogin());
                json.put("phone", user1.getPhone());
                json.put("telegram", user1.getTelegram());
                json.put("readonly", user1.getReadonly());
                json.put("administrator", user1.getAdministrator());
                // Putting null into an org.json JSONObject removes the key, so the body has no map
                // field.
                json.put("map", null);
                json.put("latitude", user1.getLatitude());
                json.put("longitude", user1.getLongitude());
                json.put("zoom", user1.getZoom());
                json.put("twelveHourFormat", user1.getTwelveHourFormat());
                json.put("coordinateFormat", user1.getCoordinateFormat());
                json.put("disabled", user1.isDisabled());
                json.put("expirationTime", user1.getExpirationTime());
                json.put("deviceLimit", user1.getDeviceLimit());
                json.put("userLimit", user1.getUserLimit());
                json.put("deviceReadonly", user1.isDeviceReadonly());
                json.put("token", user1.getToken());
                json.put("limitCommands", user1.isLimitCommands());
                json.put("poiLayer", user1.getPoiLayer());
                json.put("password", user1.getPassword());
            } catch (JSONException exception) {
                exception.printStackTrace();
            }

            final String url = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("url", null) + "/api/users/" + user1.getId();
            final String authheader;

            final String email, senha;
            final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
            final OkHttpClient client = new OkHttpClient();
            final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, json.toString());

            email = sharedPref.getString("email", null);
            senha = sharedPref.getString("", null);

            authheader = Credentials.basic(email, senha);

            Request request = new Request.Builder()
                    .url(url)
                    .put(body)
                    .header("Authorization", authheader)
                    .build();

            // Sent asynchronously; a failure shows a toast through handler, and a response body is
            // read and discarded.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), "Failed", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                    try {
                        response.body().string();
                    } catch (IOException e) {
                        System.out.println("Exception caught" + e.getMessage());
                    }
                }
            });
        }
    };

    /**
     * Reacts to the application's EVENT_STATUS broadcast. "disconnected" shows the connection-lost
     * dialog, whose Retry only calls reconnectWebSocket; any other status closes the dialog,
     * reconnects and shows a connected toast.
     */
    BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            String status = extras.getString("status");
            Log.e("status", status);
            if (status.equals("disconnected")) {
                if (alert != null) {
                    alert.dismiss();

                }
                builder.setMessage(R.string.internet_connection_lost).setCancelable(false).setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        reconnectWebSocket();
                    }
                });

                alert = builder.create();
                alert.setTitle(R.string.connection_lost);
                alert.show();
            } else {
                if (alert != null) {
                    alert.dismiss();
                }
                reconnectWebSocket();
                Toast.makeText(getContext(), R.string.internet_connected, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Maps three stored strings onto toggle states; only the exact values "notificacao_off",
     * "mapa_normal" and "traffic_off" uncheck, and any other value checks.
     */
    private void CarregarConfiguracoes() {
        if (configuracoes.getRa_informacao().equals("notificacao_off")) {
            notification = false;
            btnpopupNotificacoes.setChecked(false);
        } else {
            notification = true;
            btnpopupNotificacoes.setChecked(true);
        }

        if (configuracoes.getRa_complemento().equals("mapa_normal")) {
            mapLayer.setChecked(false);
        } else {
            mapLayer.setChecked(true);
        }
        if (configuracoes.getRa_configuracao().equals("traffic_off")) {
            traffic.setChecked(false);
        } else {
            traffic.setChecked(true);
        }
    }

    /**
     * Does nothing until the map exists. Otherwise it stores the toggle as ra_informacao, sets
     * notification, which handleMessage reads before saving events, and shows a toast; the checked
     * state uses the alertaoff drawable and the unchecked state the alerta drawable.
     */
    private void updateNotificacoes() {
        if (map == null) {
            return;
        }
        if (btnpopupNotificacoes.isChecked()) {
            ImageSpan iconeNotificacao = new ImageSpan(getContext(), R.drawable.alertaoff);
            btnpopupNotificacoes.setBackgroundDrawable(iconeNotificacao.getDrawable());
            configuracoes.setRa_informacao("notificacao_on");
            notification = true;
            new ConfigRepository(getContext()).Atualizar(configuracoes);
            Toast.makeText(getContext(), getString(R.string.txt_notif_on), Toast.LENGTH_SHORT).show();
        } else {
            ImageSpan iconeNotificacao = new ImageSpan(getContext(), R.drawable.alerta);
            btnpopupNotificacoes.setBackgroundDrawable(iconeNotificacao.getDrawable());
            configuracoes.setRa_informacao("notificacao_off");
            notification = false;
            new ConfigRepository(getContext()).Atualizar(configuracoes);
            Toast.makeText(getContext(), getString(R.string.txt_notif_off), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Applies the stored map type when the map arrives, using the same rule as
     * CarregarConfiguracoes: only "mapa_normal" gives the normal map, anything else hybrid.
     */
    private void UpdateMapa() {
        if (map == null) {
            return;
        }
        if (configuracoes.getRa_complemento().equals("mapa_normal")) {
            mapLayer.setChecked(false);
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else {
            mapLayer.setChecked(true);
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }
    }


    /**
     * Pans to the given point keeping the current zoom; unlike moveCamera it takes a LatLng and
     * defers the animation to the map's loaded callback.
     */
    private void MoveCamera(LatLng builder) {
        try {
            final CameraUpdate cu = CameraUpdateFactory.newLatLng(builder);
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    map.animateCamera(cu);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Interpola a rotação pelo sentido mais curto
    private static float computeRotation(float fraction, float start, float end) {
        // Turns from start to end by the shorter way and interpolates. Angles are expected in 0 to
        // 360 so the +360 keeps the modulo non-negative. For start 350, end 10 and fraction 0.5,
        // the difference 20 is clockwise and the result is 0; for start 10 and end 350 it is -20
        // anticlockwise and also gives 0.
        float normalizeEnd = end - start; // rotate start to 0
        float normalizedEndAbs = (normalizeEnd + 360) % 360;

        float direction = (normalizedEndAbs > 180) ? -1 : 1; // -1 = anticlockwise, 1 = clockwise
        float rotation;
        if (direction > 0) {
            rotation = normalizedEndAbs;
        } else {
            rotation = normalizedEndAbs - 360;
        }

        float result = fraction * rotation + start;
        return (result + 360) % 360;
    }

    /**
     * Interpolation strategy used by animateMarker2 to place the marker between two points.
     */
    private interface LatLngInterpolator {

        LatLng interpolate(float fraction, LatLng a, LatLng b);

        class LinearFixed implements LatLngInterpolator {
            @Override
            public LatLng interpolate(float fraction, LatLng a, LatLng b) {
                // Latitude is interpolated directly. For longitudes 170 to -170 the delta -340
                // becomes 20, so fraction 0.5 gives 180, which LatLng wraps back into its
                // longitude range.
                double lat = (b.latitude - a.latitude) * fraction + a.latitude;
                double lngDelta = b.longitude - a.longitude;
                // Take the shortest path across the 180th meridian.
                if (Math.abs(lngDelta) > 180) {
                    lngDelta -= Math.signum(lngDelta) * 360;
                }
                double lng = lngDelta * fraction + a.longitude;
                return new LatLng(lat, lng);
            }
        }
    }

}
