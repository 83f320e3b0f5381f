package com.pritavex.sdk.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

/**
 * Location state is static and shared by every instance; only the request settings and the
 * callback belong to an instance. Connection callbacks come from the client built in createClient.
 */
@SuppressWarnings("WeakerAccess")
class GoogleLocationService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    private final static String TAG = "TUGoogleLocationService";
    /**
     * Version of Play services this library was built against; a device reporting a lower version
     * code counts as out of date.
     */
    private final static int minPlayServicesVersion = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
    private static GoogleApiClient googleApiClient = null;
    /**
     * Fix values hold the not-set value until the first fix and again after a connection failure.
     * isLocationReady treats a not-set latitude or longitude as no fix.
     */
    /** Told to the SDK stop receivers: the location updates end with the SDK. */
    protected static final boolean stopExtraValue = true;
    private static double latitude = TUException.getNotSetValue();
    private static double longitude = TUException.getNotSetValue();
    private static double altitude = TUException.getNotSetValue();
    private static double speed = TUException.getNotSetValue();
    private static double bearing = TUException.getNotSetValue();
    private static double accuracy = TUException.getNotSetValue();
    private static double verticalAccuracy = TUException.getNotSetValue();
    private static boolean isConnecting = false;
    private static boolean isBackground = false;
    private static boolean isConnected = false;
    private static long lastUpdateTime = 0;
    private static long lastBroadcastTime = 0;
    /**
     * Default is 15 minutes (60 * 15 * 1000 = 900000 ms). It also sets the broadcast throttle in
     * LocationUpdateTask. It is static, so a new start changes it for every instance.
     */
    private static long updateIntervalActive = 60 * 15 * 1000;
    private static boolean isLocationAvailable = false;
    /**
     * Set when the exclusion check in LocationUpdateTask fails; cleared only by
     * startLocationUpdates.
     */
    protected static boolean locationPaused = false;
    private static final Object connectLock = new Object();
    private static final Object locationLock = new Object();
    private Context context = null;
    private LocationRequest locationRequest = new LocationRequest();
    private boolean requestUpdates = false;

    //default settings
    private long minDistance = 20;
    private long fastestInterval = 10000;
    private LocationPriority locationPriority = LocationPriority.PRIORITY_BALANCED_POWER_ACCURACY;

    /**
     * Set whether or not the GoogleApiService is currently in the process of connecting to the API
     *
     * @param connecting - whether or not the the service is connecting
     */
    private static void setConnecting(boolean connecting)
    {
        isConnecting = connecting;
    }

    /**
     * Sets the isConnected flag
     *
     * @param connected - whether or not the Google API has connected
     */
    protected static void setConnected(boolean connected)
    {
        isConnected = connected;
    }

    /**
     * @return whether or not the app was in the background when location updates were last started
     */
    protected static boolean isBackground()
    {
        return isBackground;
    }

    /**
     * just what is says returns the isConnected flag
     *
     * @return - the isConnected flag
     */
    private static boolean isConnectedFlag()
    {
        return isConnected;
    }

    /**
     * returns a boolean to indicate if the google API service client has finish connecting to the API
     *
     * @return - whether or not the google API service client is connected currently or not
     */
    protected static boolean isConnected()
    {
        // If the client call throws, including IncompatibleClassChangeError from Play services
        // classes that differ from those compiled against, the cached flag answers instead.
        boolean connected = false;
        if (googleApiClient == null)
        {
            connected = false;
        }
        else
        {
            try { connected = googleApiClient.isConnected(); }
            catch (IncompatibleClassChangeError | Exception ignore) { connected = isConnectedFlag(); }
        }
        return connected;
    }

    /**
     * returns a boolean to indicate if the google API service client is still connecting to the API or not
     *
     * @return - whether or not the google API service client is connecting currently or not
     */
    protected static boolean isConnecting()
    {
        // Same fallback as isConnected, using the flag that startLocationUpdates sets and the
        // connection callbacks clear.
        boolean check = false;
        if (googleApiClient == null)
        {
            check = false;
        }
        else
        {
            try
            {
                check = googleApiClient.isConnecting();
            }
            catch (IncompatibleClassChangeError | Exception ignore)
            {
                check = isConnecting;
            }
        }
        return check;
    }

    /**
     * @return - returns the latest latitude you got while the service was active
     */
    protected static long getLocationTime() { return lastUpdateTime; }

    protected static double getLatitude() { return latitude; }

    /**
     * @return - returns the latest longitude you got while the service was active
     */
    protected static double getLongitude() { return longitude; }

    /**
     * @return - returns the latest altitude you got while the service was active
     */
    protected static double getAltitude() { return altitude; }

    /**
     * @return - returns the latest speed you got when the service was active
     */
    private static double getSpeed() { return speed; }

    /**
     * @return - returns the latest bearing you got when the service was active
     */
    private static double getBearing() { return bearing; }

    /**
     * @return - returns the latest accuracy you got when the service was active
     */
    protected static double getAccuracy() { return accuracy; }

    /**
     * @return - returns the latest verticalAccuracy you got when the service was active
     */
    protected static double getVerticalAccuracy()
    {
        return verticalAccuracy;
    }

    /**
     * @return <String> - returns the location object as a string formatted as [ speed , bearing ]
     */
    protected static String getLocationString()
    {
        return "[" + GoogleLocationService.getSpeed() + ","
                + GoogleLocationService.getBearing() + "]";
    }

    /**
     * isValidLocation
     *
     * @param location - location used to check validity
     * @return - Returns true if the location is valid (lat and lng within normal bounds) false otherwise
     */
    protected static boolean isValidLocation(Location location)
    {
        return isValidCoordinate(location.getLatitude(), location.getLongitude());
    }

    /**
     * isValidCoordinate
     *
     * @param latitude - the latitude to check
     * @param longitude - the longitude to check
     * @return - Returns true if the lat and lng are within normal bounds false otherwise
     */
    protected static boolean isValidCoordinate(double latitude, double longitude)
    {
        // Bounds are inclusive, so 90 and -180 are valid.
        return (-90 <= latitude && latitude <= 90) && (-180 <= longitude && longitude <= 180);
    }

    /**
     * Checks to see if the given location is within a certain bounds
     *
     * @param location - location to check is within a bounding box
     * @param minLat - minimum latitude of the bounding box
     * @param minLng - minimum longitude of the bounding box
     * @param maxLat - maximum latitude of the bounding box
     * @param maxLng - maximum longitude of the bounding box
     * @return - Returns true if the location is within the bounds of the given bounding box, false otherwise
     */
    protected static boolean isWithinBounds(Location location, double minLat, double minLng, double maxLat, double maxLng){
		// Inclusive on every side. A box whose minLng is greater than maxLng, as across the 180th
		// meridian, never matches.
		return minLat <= location.getLatitude() && location.getLatitude() <= maxLat && minLng <= location.getLongitude() && location.getLongitude() <= maxLng;
	}

    /**
     * Calling this will only start the Google service to connect asynchronously, and not to necessarily get location updates
     *
     * @param context - Context used for permission checks and the Google API client
     * @param shouldRequestUpdates - whether or not to request location updates after connection
     * @param minDistanceInMeters - the minimum distance in meters between to updates
     * @param updateIntervalActiveMs - the amount of time in milliseconds to wait between active updates
     * @param fastestIntervalMs - the fastest amount of time to wait between location updates from any source
     * @param priority - the priority of the location request
     * @param appInBackground - whether the app is in the background
     */
    protected void startLocationUpdates(Context context, boolean shouldRequestUpdates, long minDistanceInMeters, long updateIntervalActiveMs, long fastestIntervalMs, LocationPriority priority,boolean appInBackground)
    {
        // Paused is cleared first so fixes that arrive after a restart are accepted again.
        GoogleLocationService.isBackground = appInBackground;
        setConnecting(true);
        GoogleLocationService.locationPaused = false;

        try
        {
            this.context = context;

            if (googleApiClient != null)
            {
                // This also sets requestUpdates to false, so the new value must be assigned after
                // this call.
                stopLocationUpdates(); //should not continue existing one
            }

            this.requestUpdates = shouldRequestUpdates;
            this.fastestInterval = fastestIntervalMs;
            updateIntervalActive = updateIntervalActiveMs;
            this.minDistance = minDistanceInMeters;
            this.locationPriority = priority;

            // Without permission the settings are still stored, but no client is built or
            // connected.
            if (!UtilityFunctions.hasLocationPermission(context))
            {
                Logger.log(LogLevel.WARNING.minCode, TAG, "No Location permissions enabled.", null);
            }
            else
            {
                // createClient builds the request from the fields set above, so they must be
                // assigned before this call.
                createClient();

                // A newly built client is not yet connected, so this normally calls connect();
                // updates are then requested from onConnected.
                if (!isConnected() && googleApiClient != null)
                {
                    googleApiClient.connect();
                }
                else if (requestUpdates && googleApiClient != null)
                {
                    requestLocationUpdates();
                }
            }
        }
        catch (Exception e)
        {
            Logger.log(LogLevel.ERROR.minCode, TAG, "Failed connect to Google Play Services", e);
        }
    }

    /**
     * createClient()
     * creates a new google API service client with the builder and builds the location request
     */
    private void createClient()
    {
        // Guards replacement of the shared static client against concurrent starts. If building
        // throws, the previous client reference is kept.
        synchronized (connectLock)
        {
            try
            {
                setConnected(false);

                googleApiClient = new GoogleApiClient.Builder(context).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();

                buildLocationRequest();
            }
            catch (Exception e) { Logger.log(LogLevel.WARNING.maxCode, TAG, "Failed to retrieve Google Play Service client", e); }
        }
    }

    /**
     * this is called if connection to Google Play Services failed
     *
     * @param result - the connection result
     */
    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        Logger.log(LogLevel.INFO.maxCode, TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode(), null);

        setConnecting(false);
        // Clearing the fix makes isLocationReady return false until a new fix arrives.
        latitude = TUException.getNotSetValue();
        longitude = TUException.getNotSetValue();
        altitude = TUException.getNotSetValue();
        accuracy = TUException.getNotSetValue();
        speed = TUException.getNotSetValue();
        bearing = TUException.getNotSetValue();

        if (result.hasResolution())
        {
            try
            {
                // A resolution needs an Activity to show its UI; with any other context the
                // failure is only logged.
                if (context instanceof Activity)
                {
                    Logger.log(LogLevel.INFO.maxCode, TAG, "Failed but starting resolution", null);
                    // The outcome comes back to the Activity's onActivityResult with request code
                    // 9000.
                    result.startResolutionForResult((Activity) context, 9000);
                }
                else { Logger.log(LogLevel.INFO.maxCode, TAG, "Failed and not starting resolution", null); }
            }
            catch (Exception e) { Logger.log(LogLevel.INFO.maxCode, TAG, "Failed and error trying to find resolution:", e); }
        }
        else { Logger.log(LogLevel.INFO.maxCode, TAG, "Failed and no resolution.", null); }
    }

    /**
     * this is called if connection to Google Play Services was successful
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onConnected(Bundle bundle)
    {
        try
        {
            // If the shared client was already cleared, this callback does nothing.
            if (googleApiClient != null)
            {
                setConnecting(false);
                setConnected(true);

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(StringKeys.getLocationServiceConnected());

                LocalBroadcaster.getInstance(context).sendBroadcast(broadcastIntent);
                // getLastLocation can return null; LocationUpdateTask ignores a null location.
                onNewLocation(LocationServices.FusedLocationApi.getLastLocation(googleApiClient));

                // requestUpdates is false here if stopLocationUpdates ran after connect was
                // called.
                if (requestUpdates) requestLocationUpdates();
            }
        } catch (Exception e) { Logger.log(LogLevel.WARNING.maxCode, TAG, "Error in GooglePlay onConnected: " + e.getMessage(), e); }
    }

    /**
     * this is called when google services are disconnected
     *
     * @param cause - cause of disconnection of google services may or may not be of importance
     */
    @Override
    public void onConnectionSuspended(int cause)
    {
        setConnected(false);
        // Reconnects the same client. onConnected then requests updates again if requestUpdates is
        // still set.
        if (googleApiClient != null) googleApiClient.connect();
    }

    /**
     * Sets the fields for the location request from the current settings
     */
    private void buildLocationRequest() {
        // With the default settings this gives an interval of 900000 ms, a fastest interval of
        // 10000 ms and a smallest displacement of 20 m.
        locationRequest = new LocationRequest();

        locationRequest.setInterval(updateIntervalActive);
        locationRequest.setFastestInterval(fastestInterval);
        locationRequest.setSmallestDisplacement(minDistance);

        locationRequest.setPriority(locationPriority.getRequestPriority());
    }

    /**
     * Request a a location update, starts service not connected to api yet, but if connected it will get the location update
     */
    @SuppressLint("MissingPermission")
    private void requestLocationUpdates()
    {
        try
        {
            // When the client is neither connected nor connecting, this restarts from scratch with
            // the stored settings and rebuilds the client.
            if (!isConnected())
            {
                if (!isConnecting()) startLocationUpdates(context, requestUpdates, (int) minDistance, (int) updateIntervalActive, fastestInterval, locationPriority, isBackground);
            }
            else if (requestUpdates) LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, locationCallback, null);
        }
        catch (Exception e) { Logger.log(LogLevel.WARNING.maxCode, TAG, "Error start location updates: " + e.getMessage(), e); }
    }

    /**
     * Remove the location updates from client and disconnect from google api services.
     */
    protected void stopLocationUpdates()
    {
        try
        {
            // Cleared first so an onConnected still in flight does not request updates.
            this.requestUpdates = false;
            // Full teardown happens when connected; a client still connecting is disconnected and
            // released.
            if(isConnected())
            {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationCallback);
                googleApiClient.disconnect();
                setConnected(false);
                googleApiClient = null;
            }
            else if (isConnecting())
            {
                googleApiClient.disconnect();
                googleApiClient = null;
            }
        } catch (Exception e) { Logger.log(LogLevel.WARNING.maxCode, TAG, "Error remove location updates: " + e.getMessage(), e); }
    }

    /**
     * New Location - hands the location to a background update task unless location updates are paused
     *
     * @param location - location of the new google location update you got from the google services.
     */
    private void onNewLocation(Location location)
    {
        // The update itself runs later on the thread pool, so LocationUpdateTask checks
        // locationPaused again.
        synchronized (locationLock)
        {
            if (!locationPaused)
            {
                updateLocation(context, location);
            }
        }
    }

    /**
     * broadcasts the current location values
     */
    private static void broadcastLocation(Context context)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(StringKeys.getLocationChange());
        // Receivers read the values by position: latitude, longitude, altitude, accuracy, vertical
        // accuracy.
        double[] bundle =
        {
                getLatitude(),
                getLongitude(),
                getAltitude(),
                getAccuracy(),
                getVerticalAccuracy()
        };
        broadcastIntent.putExtra(StringKeys.getLocationChangeExtra1(), bundle);

        LocalBroadcaster.getInstance(context).sendBroadcast(broadcastIntent);
    }

    /**
     * Returns the minimum distance between location updates, 20 meters by default
     *
     * @return the minimum distance
     */
    protected long getMinDistance() { return minDistance; }

    /**
     * Returns the fastest interval between location updates, 10 seconds by default
     *
     * @return the fastest interval
     */
    protected long getFastestInterval() { return fastestInterval; }

    /**
     * Returns the location request priority
     *
     * @return a LocationPriority priority
     */
    protected LocationPriority getLocationPriority() { return locationPriority; }

    /**
     * Simple check to see if the client is connected and a location has come in
     * @return - if this object currently is recording gps data
     */
    protected static boolean isLocationReady(long lastConnectionTS)
    {
        // Needs a connected client and a latitude and longitude other than not-set. A half-not-set
        // value counts as set.
        if (googleApiClient != null && googleApiClient.isConnected() && latitude != TUException.getNotSetValue() && longitude != TUException.getNotSetValue())
        {
            // Example: lastConnectionTS 1000 with lastUpdateTime 1500 returns true even if the
            // last availability report was false. A lastConnectionTS of 0 turns that fallback off.
            final boolean connectedSinceLastConnection = lastConnectionTS != 0 && lastUpdateTime > lastConnectionTS;
            if (!isLocationAvailable && connectedSinceLastConnection) return true;
            else return isLocationAvailable;
        }
        else return false;
    }


    /**
     * Helper method get the play services Version
     *
     * @param context - mContext for this method to
     * @return <int> - returns the version as an int. returns -1 if not current version is undeterminable
     */
    protected static int getPlayServicesVersion(Context context)
    {
        // Stays -1 when the package is missing or unreadable, which is below
        // minPlayServicesVersion, so isPlayServicesUpToDate returns false.
        int gpsVersionCode = -1;
        try { gpsVersionCode = context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode; }
        catch (Exception ignore){}
        return gpsVersionCode;
    }

    /**
     * Returns a boolean as to whether or not the current android device has a google play service version that is up to date or newer than what the library was built against
     *
     * @param context - mContext for this method is required in order to retrieve an instance of GoogleApiAvailability as well as PackageManager
     * @return <boolean> - returns true if the device google play version is up to date or newer, false otherwise
     */
    protected static boolean isPlayServicesUpToDate(Context context)
    {
        boolean isPlayServiceVersionUpToDate = false;
        try
        {
            // Both the availability check and the version comparison must pass; any exception
            // yields false.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS && getPlayServicesVersion(context) >= minPlayServicesVersion)
                isPlayServiceVersionUpToDate = true;
        }
        catch (Exception e) { Logger.log(LogLevel.WARNING.maxCode, TAG, "Error in isGooglePlayServiceVersionUpToDate.", e); }

        return isPlayServiceVersionUpToDate;
    }

    /**
     * creates a location object from the stored latitude and longitude
     *
     * @return location object contains the last known values of latitude and longitude
     */
    static Location createLastKnownLocation()
    {
        // Only latitude and longitude are copied; before the first fix they hold the not-set
        // value.
        Location location = new Location("");
        location.setLatitude(getLatitude());
        location.setLongitude(getLongitude());
        return location;
    }

    /**
     * updates the stored location values from the location object on a background thread, and
     * updates the last updated timestamp to the most recent timestamp.
     *
     * @param context - context from which location update came
     * @param location - location to update location fields from
     */
    private static void updateLocation(Context context, Location location)
    {
        SdkState.getExecutor().execute(new LocationUpdateTask(context, location));
    }

    /////// NESTED CLASSES ///////

    static final class LocationUpdateTask implements Runnable
    {
        Location location;
        Context context;

        LocationUpdateTask(Context con, Location loc)
        {
            location = loc;
            context = con;
        }

        @Override
        public void run()
        {
            try
            {
                // Checked again here because pausing can happen between dispatch and execution.
                if (!locationPaused && location != null)
                {
                    long currentTimeMillis = System.currentTimeMillis();

                    //set latitude and longitude
                    if (location.getLatitude() >= -90 && location.getLatitude() <= 90)
                    {
                        latitude = location.getLatitude();
                    }
                    else
                    {
                        // Out-of-range coordinates store half-not-set, which differs from not-set,
                        // so isLocationReady still counts them as present.
                        latitude = TUException.getHalfNotSetValue();
                    }

                    if (location.getLongitude() >= -180 && location.getLongitude() <= 180)
                    {
                        longitude = location.getLongitude();
                    }
                    else
                    {
                        longitude = TUException.getHalfNotSetValue();
                    }

                    //set altitude info
                    if(location.hasAltitude())
                    {
                        // The int cast truncates to whole meters, so 12.7 becomes 12.0.
                        altitude = (int)location.getAltitude();
                    }
                    else
                    {
                        altitude = TUException.getHalfNotSetValue();
                    }

                    if(location.hasSpeed())
                    {
                        speed = location.getSpeed();
                    }
                    else
                    {
                        speed = TUException.getHalfNotSetValue();
                    }

                    if(location.hasBearing())
                    {
                        bearing = location.getBearing();
                    }
                    else
                    {
                        bearing = TUException.getHalfNotSetValue();
                    }

                    if(location.hasAccuracy())
                    {
                        // Also truncated, so an accuracy of 8.9 m is stored as 8.
                        accuracy = (int)location.getAccuracy();
                    }
                    else
                    {
                        accuracy = TUException.getHalfNotSetValue();
                    }

                    // Inside an exclusion area the fix is already stored above but no broadcast
                    // follows; updates pause and the SDK stops.
                    if (UtilityFunctions.isInExclusionArea(context))
                    {
                        locationPaused = true;
                        ConnectionManager.stopSdk(false, true);
                    }
                    else
                    {
                        // With the 15 minute default, a broadcast needs at least 899000 ms since
                        // the previous broadcast. lastUpdateTime still moves on every fix. The
                        // first fix broadcasts because lastBroadcastTime starts at 0.
                        if (currentTimeMillis - lastBroadcastTime >= updateIntervalActive - 1000)
                        {
                            broadcastLocation(context);
                            lastBroadcastTime = currentTimeMillis;
                        }
                        lastUpdateTime = currentTimeMillis;
                    }
                }
            }
            catch (Exception e) { Logger.log(LogLevel.WARNING.maxCode, TAG, "Error during updating location: " + e.getMessage(), e); }
        }
    }

    /**
     * Created as a field initializer, so the callback exists before any start hands it to the
     * client.
     */
    private LocationCallback locationCallback = new LocationCallback()
    {
        @Override
        public void onLocationResult(LocationResult locationResult)
        {
            onNewLocation(locationResult.getLastLocation());
        }

        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability)
        {
            // Stored for isLocationReady, which otherwise needs a fix newer than the caller's
            // connection time.
            isLocationAvailable = locationAvailability.isLocationAvailable();
            Logger.log(LogLevel.DEBUG.minCode, TAG, "Location up to date = " + isLocationAvailable, null);
        }
    };
}
