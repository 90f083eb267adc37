/*
 * Draws a train's journey on a GoogleMap: labelled station markers, a red marker with a pulsing
 * circle at the current station while the train is running, and a dotted line through route
 * points. The constructor takes the station list from Train_Info. onMapReady stores the map,
 * styles it and runs setUpMap only when that list is non-null, then registers click listeners.
 * Each marker's snippet holds its station's index in the list, and the info-window adapter parses
 * it back to find the station. The animator is created in setUpMap and cancelled in onDestroy.
 */
package in.telvevik.maps_management;

import android.Manifest;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;

import in.telvevik.POJOS.LatLngs;
import in.telvevik.POJOS.Stations;
import in.telvevik.POJOS.Train_Info;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.telvevik.R;

import android.support.v4.content.ContextCompat;
import android.support.v4.app.ActivityCompat;
import com.google.maps.android.ui.IconGenerator;

@SuppressWarnings("deprecation")
public class mainActivity_map implements GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback {
    private GoogleMap mMap;
    private boolean fullScreen = false;
    /**
     * Station list whose positions are the indexes written into marker snippets; the info-window
     * adapter reads stations back from it by those indexes.
     */
    private ArrayList<Stations> arrayList = null;
    private Train_Info train_info;
    /**
     * Stays null unless setUpMap runs, which is why onDestroy checks it.
     */
    private ValueAnimator mAnimator;

    /**
     * Cast to MainActivity_fullscreen_map in setUpMap, so by then it must hold that activity, set
     * through setContext.
     */
    private Context context;

    public mainActivity_map(Context context, Train_Info train_info) {

        this.train_info = train_info;
        // The returned list must be an ArrayList for this cast to succeed.
        this.arrayList = (ArrayList<Stations>) train_info.getS();

        this.context = context;



    }

    /**
     * Needs mMap to be set already, so it is only called from onMapReady.
     */
    private void setUpMap() {

        PolylineOptions options = new PolylineOptions();
        // Dashes of 30 px separated by gaps of 20 px.
        List<PatternItem> PATTERN_POLYLINE_DOTTED = Arrays.asList(new Dash(30), new Gap(20));
        // These paints only hold the circle's colours; the animation changes their alpha and
        // copies the results onto the circle.
        final Paint strokePaint = new Paint();
        strokePaint.setColor(Color.parseColor("#038509"));
        final Paint fillPaint = new Paint();
        fillPaint.setColor(Color.parseColor("#00CA09"));
        // Renders the station label as bitmap text on a transparent background, so the marker
        // shows only the label.
        IconGenerator iconfactory = new IconGenerator(this.context);
        iconfactory.setBackground(ContextCompat.getDrawable(this.context, android.R.color.transparent));

        iconfactory.setTextAppearance(R.style.Style_TextView_BoldStation_StationCode);
        // Runs from 0 to 1 over 3000 ms and restarts until onDestroy cancels it. It only gets an
        // update listener and is only started when a station matches the current station.
        mAnimator = new ValueAnimator();
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
        mAnimator.setIntValues(0, 1);
        mAnimator.setDuration(3000);
        mAnimator.setEvaluator(new IntEvaluator());
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        options.clickable(false).width(4).color(Color.DKGRAY).pattern(PATTERN_POLYLINE_DOTTED);
        // Default camera at zoom 5; it is replaced at zoom 9 if a current station is found in the
        // loop below.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(25.072779, 75.1146582), 5));

        ArrayList<LatLngs> latLngList = train_info.latLngArrayList;


        // The marker conditions below are tested independently, so one station can get several
        // stacked markers.
        for (int index = 0; index < arrayList.size(); index++) {
            Stations stations = arrayList.get(index);
            if (stations != null) {
                // Stations with latitude exactly 0.0 are treated as having no position and get no
                // markers.
                if (stations.lattitude == 0.0)
                    continue;
                if (stations.getStatus().contains("Departed")) {
                    // The label is the text before the first "-", so "ABC-Main" gives "ABC"; a
                    // name without "-" is used whole.
                    Bitmap bitmap = iconfactory.makeIcon(stations.getStationName().split("-")[0]);
                    mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                            .position(new LatLng(stations.lattitude, stations.longitude))
                            .title(stations.getStationName()).snippet("" + index));
                }

                // The current station is marked only when the status code is exactly "running" and
                // the current station code matches this station's code after trimming.
                if (this.train_info.getStatus_code().equals("running") && this.train_info.getCurrStnCode().trim().equals(stations.getStnCode().trim())) {
                    BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.mipmap.red_marker_icon);
                    final Circle circle = mMap.addCircle(new CircleOptions()
                            .center(new LatLng(stations.lattitude, stations.longitude))
                            .strokeWidth(4)
                            .strokeColor(strokePaint.getColor())
                            .fillColor(fillPaint.getColor())
                            .radius(50000));

                    // With fraction f from 0 to 1, alpha is 255*(1-f); at f = 0.5 that is (int)
                    // 127.5 = 127. The radius is f*50000/zoom in metres, so at zoom 9 it grows to
                    // about 5556 m.
                    mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float animatedFraction = animation.getAnimatedFraction();
                            strokePaint.setAlpha((int) (255 * (1 - animatedFraction)));
                            fillPaint.setAlpha((int) (255 * (1 - animatedFraction)));
                            circle.setRadius(animatedFraction * 50000 / mMap.getCameraPosition().zoom);
                            circle.setStrokeColor(strokePaint.getColor());
                            circle.setFillColor(fillPaint.getColor());
                        }
                    });
                    mAnimator.start();
                    // Overrides the default camera so the view centres on the current station.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(stations.lattitude, stations.longitude), 9));

                    mMap.addMarker(new MarkerOptions().icon(bd).position(new LatLng(stations.lattitude, stations.longitude)).title(stations.getStationName()).snippet("" + index));
                }
                // A label marker is added only when all four waiting, arrival and departure flags
                // are true.
                if (stations.isUpdWaitngArr() && stations.isArr() && stations.isDep() && stations.isUpdWaitngDep()) {

                    Bitmap bitmap = iconfactory.makeIcon(stations.getStationName().split("-")[0]);
                    mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                            .position(new LatLng(stations.lattitude, stations.longitude))
                            .title(stations.getStationName()).snippet("" + index));
                }

                // Stations not yet arrived at get a label marker.
                if (!stations.isArr()) {
                    Bitmap bitmap = iconfactory.makeIcon(stations.getStationName().split("-")[0]);
                    mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                            .position(new LatLng(stations.lattitude, stations.longitude))
                            .title(stations.getStationName()).snippet("" + index));
                }
            }
        }

        // Starts at 1, so the first entry of latLngList is not part of the line.
        for (int index = 1; index < latLngList.size(); index++) {
            LatLngs latLngs = latLngList.get(index);
            options.add(new LatLng(latLngs.lat, latLngs.lng));
        }
        // add the polyline to google maps
        mMap.addPolyline(options);


        mMap.setOnInfoWindowClickListener(this);


        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // If neither location permission is granted, both are requested with code 200 and setUpMap
        // returns early, so the custom info-window adapter below is not installed.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((MainActivity_fullscreen_map) context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 200);
            return;
        }
        // My-location is enabled here only with fine permission; with coarse alone, onMapReady
        // enables it later.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            mMap.setMyLocationEnabled(true);
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the map's default window frame, and getInfoContents
                // supplies what goes inside it.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View v = ((MainActivity_fullscreen_map) context).getLayoutInflater().inflate(R.layout.info_window_layout, null);
                TextView title = (TextView) v.findViewById(R.id.title);
                title.setText(marker.getTitle());
                TextView arr = (TextView) v.findViewById(R.id.textView_arrival);
                TextView dept = (TextView) v.findViewById(R.id.textView_dept);
                // The snippet holds the station's list index, so a marker without a numeric
                // snippet would fail to parse here.
                Stations stations = arrayList.get(Integer.parseInt(marker.getSnippet()));
                arr.setText(stations.getStatus());
                // The departure field shows the actual arrival and departure joined by " - ",
                // while the arrival field shows the station status.
                dept.setText(stations.getActarr() + " - " + stations.getActdept());
                return v;
            }
        });

    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        marker.showInfoWindow();
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // With no station list the map gets no style and no drawing, but the listeners below are
        // still registered.
        if (arrayList != null) {
            mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.style_json));


            setUpMap();
        }
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        // Without either location permission this returns early, skipping my-location and the
        // map-click listener.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMap.setMyLocationEnabled(true);
        // onMapClick has an empty body, so a map click does nothing visible even when it is
        // registered.
        if (!fullScreen)
            mMap.setOnMapClickListener(this);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the click, so the map's default marker handling is skipped and
        // the info window is opened here.
        marker.showInfoWindow();
        return true;
    }

    /** Stops the pulsing circle; the full-screen activity calls it when it is destroyed. */
    public void onDestroy() {
        // Null when setUpMap never ran, for example when the station list was null.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Read only in onMapReady, so it has to be set before the map becomes ready.
     */
    public void setFullScreen(boolean fullscreen) {
        this.fullScreen = fullscreen;
    }

}
