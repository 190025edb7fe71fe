/*
 * Declares the Retrofit HTTP endpoints the app calls; each method returns a Call that callers run,
 * for example with enqueue and a WebServiceCallback. Report endpoints take a device id plus from
 * and to strings in the UTC form ReportConfigure builds, and login posts form fields to the
 * session endpoint.
 */
package br.com.torsalor;

import br.com.torsalor.Model.Command;
import br.com.torsalor.Model.CommandType;
import br.com.torsalor.Model.Device;
import br.com.torsalor.Model.Notification;
import br.com.torsalor.Model.Position;
import br.com.torsalor.Model.Report.DeviceEvent;
import br.com.torsalor.Model.Report.Route;
import br.com.torsalor.Model.Report.Stops;
import br.com.torsalor.Model.Report.Summary;
import br.com.torsalor.Model.Report.Trip;
import br.com.torsalor.Model.SetNotification;
import br.com.torsalor.Model.User;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface WebService {

    @GET("/api/users/notifications")
    Call<List<Notification>> getNotification();

    /**
     * All values travel as query parameters; the JSON content type header goes with a request that
     * declares no body.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/users/notifications")
    Call<SetNotification> setNotification(@Query("id") long notificationId, @Query("type") String type, @Query("userId") long userId, @Query("web") boolean isWeb);

    @GET("/api/reports/stops")
    @Headers("Accept: application/json")
    Call<List<Stops>> getStops(@Query("deviceId") long deviceId, @Query("from") String from, @Query("to") String to);

    @GET("/api/reports/summary")
    @Headers("Accept: application/json")
    Call<List<Summary>> getSummary(@Query("deviceId") long deviceId, @Query("from") String from, @Query("to") String to);

    @GET("/api/reports/trips")
    @Headers("Accept: application/json")
    Call<List<Trip>> getTrip(@Query("deviceId") long deviceId, @Query("from") String from, @Query("to") String to); //here from and to both date must be in yyyy-mm-ddThh:mm:ssZ UTC format

    @GET("/api/positions")
    @Headers("Accept: application/json")
    Call<List<Position>> getLastPositions();

    /**
     * Shares its path with getLastPositions and narrows it with a device id and a position id.
     */
    @GET("/api/positions")
    @Headers("Accept: application/json")
    Call<List<Position>> getPositions(@Query("deviceId") long deviceId, @Query("id") long positionId);

    /**
     * With no leading slash this path resolves relative to the base URL's path, while the others
     * start from the host root.
     */
    @GET("api/commands/types")
    Call<List<CommandType>> getCommandTypes(@Query("deviceId") long deviceId);

    @POST("/api/commands/send")
    Call<Command> sendCommand(@Body Command command);

    /**
     * Retrofit repeats the deviceId parameter for each array element, e.g. {3, 7} gives
     * deviceId=3&deviceId=7.
     */
    @GET("/api/reports/events")
    @Headers("Accept: application/json")
    Call<List<DeviceEvent>> getEvent(@Query("deviceId") long deviceId[], @Query("from") String from, @Query("to") String to);

    @GET("/api/reports/route")
    @Headers("Accept: application/json")
    Call<List<Route>> getRoute(@Query("deviceId") long deviceId, @Query("from") String from, @Query("to") String to);

    /**
     * Email and password go as form-encoded body fields.
     */
    @FormUrlEncoded
    @POST("/api/session")
    Call<User> addSession(@Field("email") String email, @Field("password") String password);

    @GET("/api/devices")
    Call<List<Device>> getDevices();

}
