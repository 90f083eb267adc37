/*
 * Sets up services for the whole process once, at start: crash reporting, foreground tracking,
 * Firebase analytics and remote config, the database helper and a shared Picasso instance. When
 * location permission is already granted, it also records the user's state and country from the
 * last known location. The public flag isInForegrounf is switched by onAppForegrounded and
 * onAppBackgrounded.
 */
package in.telvevik;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.telvevik.Database.DataBaseHelper;
import in.telvevik.Utils.Utils;

import io.fabric.sdk.android.Fabric;
import com.google.firebase.FirebaseApp;
import unnamed.AppLifecycleListener;
import com.squareup.picasso.OkHttpDownloader;
import com.crashlytics.android.Crashlytics;
import unnamed.ForegroundTracker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;
import android.support.v4.content.ContextCompat;
import unnamed.ProcessHooks;
import android.arch.lifecycle.ProcessLifecycleOwner;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import unnamed.UserStateStore;

public class AppTelveVik extends MultiDexApplication implements AppLifecycleListener, ProcessHooks {

    /**
     * The URI scheme claimed by the Picasso handler below. An image requested with this scheme is
     * a thumbnail of the video file at the URI's path.
     */
    public static String SCHEME_VIDEO = "video";
    DataBaseHelper dataBaseHelper;
    FirebaseRemoteConfig mFirebaseRemoteConfig;
    public  boolean isInForegrounf=false;

    /**
     * The lint warning is suppressed because onCreate checks the location permissions before it
     * calls this method.
     */
    @SuppressLint("MissingPermission")
    private void initLocation() {

        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // The last known location can be null, for example when no fix has been
                        // recorded, and then nothing is stored.
                        if (location != null) {
                            AppTelveVik app = (AppTelveVik) getApplicationContext();
                            Address address = null;
                            try {
                                address = Utils.getCurrentLocationAddress(app,location);
                                // State and country are recorded only when the lookup returns
                                // both. Any exception from the lookup is logged to Crashlytics and
                                // not rethrown.
                                if(address!=null && address.getAdminArea()!=null && address.getCountryName()!=null) {
                                    FirebaseAnalytics.getInstance(app).setUserProperty("State", address.getAdminArea());
                                    FirebaseAnalytics.getInstance(app).setUserProperty("Country", address.getCountryName());
                                    UserStateStore.getInstance().setState(address.getAdminArea());
                                }
                            }  catch (Exception e) {
                                Crashlytics.log(e.toString());
                            }
                        }
                    }
                });
    }

    @Override
    public void onAppBackgrounded() {
        this.isInForegrounf=false;
    }

    @Override
    public void onAppForegrounded() {
        this.isInForegrounf=true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting starts first, so failures in the setup that follows can be reported.
        Fabric.with(this, new Crashlytics());
        // One tracker receives both activity lifecycle and component callbacks, and the
        // application itself also observes the process lifecycle.
        final ForegroundTracker foregroundTracker = new ForegroundTracker(this);
        registerActivityLifecycleCallbacks(foregroundTracker);
        registerComponentCallbacks(foregroundTracker);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);



        FirebaseApp.initializeApp(this.getApplicationContext());
        // 20000 ms means a session is counted only after 20 seconds of engagement.
        FirebaseAnalytics.getInstance(getApplicationContext()).setMinimumSessionDuration(20000);
        FirebaseAnalytics.getInstance(getApplicationContext()).setAnalyticsCollectionEnabled(true);

        dataBaseHelper=new DataBaseHelper(getApplicationContext());
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        // The cache expiry is 3*60*60 = 10800 seconds, so a fetch within three hours of the last
        // one is served from the cache. The XML defaults apply until a successful fetch has been
        // activated.
        mFirebaseRemoteConfig.fetch(3 * 60 * 60L)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Once the config is successfully fetched it must be
                            // activated before newly fetched values are returned.
                            mFirebaseRemoteConfig.activateFetched();
                        }
                    }
                });

        Picasso.Builder builder = new Picasso.Builder(this);
        // Integer.MAX_VALUE is passed to the downloader as its disk cache size limit in bytes.
        builder.downloader(new OkHttpDownloader(this, Integer.MAX_VALUE));
        // Serves thumbnails for "video" scheme URIs from the local video file
        builder.addRequestHandler(new RequestHandler() {
            @Override
            public boolean canHandleRequest(Request data) {
                String scheme = data.uri.getScheme();
                return SCHEME_VIDEO.equals(scheme);
            }

            @Override
            public Result load(Request data, int networkPolicy)  {

                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(data.uri.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
                return new RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK);
            }
        });
        Picasso built = builder.build();
        // Turns on debug indicators and logging for every image this instance loads.
        built.setIndicatorsEnabled(true);
        built.setLoggingEnabled(true);
        // This must be set before any code first asks Picasso for its singleton, or the library
        // throws.
        Picasso.setSingletonInstance(built);




        // && binds more tightly than ||, so the location is read on versions below Android M, and
        // on M or later only when both the coarse and fine permissions are granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(
                        getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION
                )== PackageManager.PERMISSION_GRANTED
                &&
                        ContextCompat.checkSelfPermission(getApplicationContext(),android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
          ) {
            initLocation();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
