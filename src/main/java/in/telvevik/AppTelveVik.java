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

import unnamed.AppBootstrap;
import unnamed.AppInitializer;
import unnamed.AppLifecycleListener;
import unnamed.CacheDownloader;
import unnamed.ErrorLogger;
import unnamed.ForegroundTracker;
import unnamed.ImageLoader;
import unnamed.ImageRequest;
import unnamed.ImageSourceHandler;
import unnamed.PermissionUtil;
import unnamed.ProcessHooks;
import unnamed.ProcessLifecycle;
import unnamed.RemoteConfig;
import unnamed.RemoteConfigSettings;
import unnamed.UserStateStore;

public class AppTelveVik extends MultiDexApplication implements AppLifecycleListener, ProcessHooks {

    public static String SCHEME_VIDEO = "video";
    DataBaseHelper dataBaseHelper;
    RemoteConfig mFirebaseRemoteConfig;
    public  boolean isInForegrounf=false;

    /**
     * The lint warning is suppressed because the only caller, onCreate, runs this after its
     * permission check.
     */
    @SuppressLint("MissingPermission")
    private void initLocation() {

        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            // The cast needs the application context to be this class.
                            AppTelveVik app = (AppTelveVik) getApplicationContext();
                            Address address = null;
                            try {
                                address = Utils.getCurrentLocationAddress(app,location);
                                // Nothing is recorded unless admin area and country are both
                                // present, so the two user properties and the stored state stay in
                                // step.
                                if(address!=null && address.getAdminArea()!=null && address.getCountryName()!=null) {
                                    FirebaseAnalytics.getInstance(app).setUserProperty("State", address.getAdminArea());
                                    FirebaseAnalytics.getInstance(app).setUserProperty("Country", address.getCountryName());
                                    UserStateStore.getInstance().setState(address.getAdminArea());
                                }
                            }  catch (Exception e) {
                                // Any failure from address lookup or analytics is logged and
                                // dropped, leaving earlier values in place.
                                ErrorLogger.log(e.toString());
                            }
                        }
                    }
                });
    }

    @Override
    public void onAppBackgrounded() {
        // Kept current by the process lifecycle callbacks registered in onCreate.
        this.isInForegrounf=false;
    }

    @Override
    public void onAppForegrounded() {
        this.isInForegrounf=true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppBootstrap.setup(this, new ErrorLogger());
        final ForegroundTracker foregroundTracker = new ForegroundTracker(this);
        registerActivityLifecycleCallbacks(foregroundTracker);
        registerComponentCallbacks(foregroundTracker);
        ProcessLifecycle.get().getLifecycle().addObserver(this);



        AppInitializer.init(this.getApplicationContext());
        // Firebase takes this in milliseconds: 20000 is 20 seconds.
        FirebaseAnalytics.getInstance(getApplicationContext()).setMinimumSessionDuration(20000);
        FirebaseAnalytics.getInstance(getApplicationContext()).setAnalyticsCollectionEnabled(true);

        dataBaseHelper=new DataBaseHelper(getApplicationContext());
        mFirebaseRemoteConfig = RemoteConfig.getInstance();
        RemoteConfigSettings configSettings = new RemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        // Defaults are set before the fetch so reads return them until a fetched set is activated.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        // 10800 is 3 * 60 * 60, the number of seconds in three hours.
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

        ImageLoader.Builder builder = new ImageLoader.Builder(this);
        builder.downloader(new CacheDownloader(this, Integer.MAX_VALUE));
        // Serves thumbnails for "video" scheme URIs from the local video file
        builder.addRequestHandler(new ImageSourceHandler() {
            @Override
            public boolean canHandleRequest(ImageRequest data) {
                String scheme = data.uri.getScheme();
                // Calling equals on the constant makes a URI with no scheme return false instead
                // of throwing.
                return SCHEME_VIDEO.equals(scheme);
            }

            @Override
            public Result load(ImageRequest data, int networkPolicy)  {

                // createVideoThumbnail returns null for a file it cannot read, and that null goes
                // into the result as is.
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(data.uri.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
                return new ImageSourceHandler.Result(bitmap, ImageLoader.Source.DISK);
            }
        });
        ImageLoader built = builder.build();
        built.setIndicatorsEnabled(true);
        built.setLoggingEnabled(true);
        // Built only after the video handler is added, so the shared instance handles "video"
        // URIs.
        ImageLoader.setInstance(built);




        // && binds tighter than ||, so below Android M (API 23) location starts with no check,
        // while from M on both coarse and fine location must already be granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                PermissionUtil.check(
                        getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION
                )== PackageManager.PERMISSION_GRANTED
                &&
                        PermissionUtil.check(getApplicationContext(),android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
          ) {
            initLocation();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
