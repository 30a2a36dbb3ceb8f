/*
 * Runs a flashlight screen that drives the camera torch from a swipe switch, a ten-step wheel and
 * an SOS toggle, alongside a compass, a map that follows the device and a banner ad. UI handlers
 * only change shared state: the switch images, sos and currentCount. A Timer task started in
 * onResume reads that state every 16 ms on its own thread and switches the torch through
 * turnOnFlashLight and turnOffFlashLight, which share the activity's lock with the camera release
 * in onPause. The map, location client and map buttons only come to life when Play services report
 * success and a first location fix arrives. A stored preference gates every sound played from the
 * pool.
 */
package com.prirevan.flashlight;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import it.sephiroth.android.wheel.view.Wheel;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {

    AdView adView = null;

    /**
     * Private store named twisted_led_flashlight; is_sound_on is read before each sound is played
     * and is seeded true in onCreate when absent.
     */
    private SharedPreferences preferences;

	/**
	 * Indicator for wheel step 0, loaded from R.id.light_off; after each turnAllLightsOff and
	 * turnRelevantLightOn pair exactly one of it and light1ImageView to light9ImageView is
	 * visible.
	 */
	private ImageView lightImageView;

	/**
	 * Shown while sos is true, hidden otherwise.
	 */
	private ImageView lightSosImageView;

	private ImageView lightSosOffImageView;

	private ImageView light1ImageView;
	private ImageView light2ImageView;
	private ImageView light3ImageView;
	private ImageView light4ImageView;
	private ImageView light5ImageView;
	private ImageView light6ImageView;
	private ImageView light7ImageView;
	private ImageView light8ImageView;
	private ImageView light9ImageView;

	private ImageView lightOffImageView;
	private Button ledButton;

	private ImageView light1OffImageView;
	private ImageView light2OffImageView;
	private ImageView light3OffImageView;
	private ImageView light4OffImageView;
	private ImageView light5OffImageView;
	private ImageView light6OffImageView;
	private ImageView light7OffImageView;
	private ImageView light8OffImageView;
	private ImageView light9OffImageView;

	private View whiteScreen;
	private SurfaceHolder surfaceHolder;

	/**
	 * Which of lightButtonOff and lightButtonOn is visible is the switch state itself: the timer
	 * task and turnOnFlashLight treat lightButtonOn being VISIBLE as the switch being on.
	 */
	private ImageView lightButtonOff;

	private ImageView lightButtonOn;

	private Button sosOnButton;

	private Button sosOffButton;

	/**
	 * Created in onResume and cancelled and nulled in onPause, because a cancelled Timer cannot
	 * schedule again.
	 */
	private Timer flashTimer;

	private SoundPool pool;
	/**
	 * Set from pool.load in onCreate and passed to pool.play by the switch and wheel listeners.
	 */
	public static int ROLLER_BUTTON_SOUND_ID;
	public static int LIGHT_BUTTON_SOUND_ID;
	public static int SWITCH_BUTTON_SOUND_ID;

	private Compass compass;

	private Button soundOnButton;

	private Button soundOffButton;

	private Button relocateButton;

	private Button zoomInButton;

	private Button zoomOutButton;

	/**
	 * Wheel step from 0 to 9, written on the UI thread by the wheel listener; each timer tick
	 * copies it once and blinks with 2000 / step ms per phase, or burns steadily at 0.
	 */
	private int currentCount = 0;

	/**
	 * Set by the two SOS buttons and read before every step of the timer's SOS sequence.
	 */
	private boolean sos = false;

	private RelativeLayout lightButton;

	/**
	 * Screen brightness in percent (0 to 100) read at startup; restored when the white screen is
	 * dismissed and in onPause.
	 */
	private int oriBrightnessValue;

	/**
	 * Becomes true on the first location fix; the map buttons do nothing before then, which also
	 * keeps them away from map while it is null.
	 */
	private boolean locationLoaded = false;
	
	/**
	 * Opened lazily by turnOnFlashLight and released in onPause, both while holding the activity's
	 * lock.
	 */
	private Camera camera = null;
	private boolean isLightOn = false;
	private Camera.Parameters parameters;

	private MapView mapView;
	
	private LocationClient locationClient= null;

	private GoogleMap map;

	protected Marker marker;

	protected Location location;

	/**
	 * Value the wheel is given 500 ms after creation, before its scroll listener is attached.
	 */
	public static final int ROLLER_SOS_ID = -1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        preferences = getSharedPreferences("twisted_led_flashlight", Context.MODE_PRIVATE);

        // Defaults are written only when missing, so a stored choice survives restarts.
        if(!preferences.contains("is_sound_on")){
        	preferences.edit().putBoolean("is_sound_on", true).commit();
        }
        if(!preferences.contains("roller_index")){
        	preferences.edit().putInt("roller_index", 0).commit();
        }

		setContentView(R.layout.activity_main);

        // The banner is built in code and added to the layout's banner container below.
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);

        // your admob ad unit id here
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest.Builder builder = new AdRequest.Builder();
    	 adView.loadAd(builder.build());
        
    	
    	LinearLayout layout = (LinearLayout) findViewById(R.id.banner);
    	layout.addView(adView);
		
		// turnAllLightsOff and turnRelevantLightOn only toggle the fields loaded from the ids
		// ending in _off; their companions are looked up here but not switched by the wheel.
		lightImageView = (ImageView) findViewById(R.id.light_off);
		lightOffImageView = (ImageView) findViewById(R.id.light);

		light1ImageView = (ImageView) findViewById(R.id.light_1_off);
		light1OffImageView = (ImageView) findViewById(R.id.light_1);

		light2ImageView = (ImageView) findViewById(R.id.light_2_off);
		light2OffImageView = (ImageView) findViewById(R.id.light_2);

		light3ImageView = (ImageView) findViewById(R.id.light_3_off);
		light3OffImageView = (ImageView) findViewById(R.id.light_3);

		light4ImageView = (ImageView) findViewById(R.id.light_4_off);
		light4OffImageView = (ImageView) findViewById(R.id.light_4);

		light5ImageView = (ImageView) findViewById(R.id.light_5_off);
		light5OffImageView = (ImageView) findViewById(R.id.light_5);

		light6ImageView = (ImageView) findViewById(R.id.light_6_off);
		light6OffImageView = (ImageView) findViewById(R.id.light_6);

		light7ImageView = (ImageView) findViewById(R.id.light_7_off);
		light7OffImageView = (ImageView) findViewById(R.id.light_7);

		light8ImageView = (ImageView) findViewById(R.id.light_8_off);
		light8OffImageView = (ImageView) findViewById(R.id.light_8);

		light9ImageView = (ImageView) findViewById(R.id.light_9_off);
		light9OffImageView = (ImageView) findViewById(R.id.light_9);
		
		lightSosImageView = (ImageView) findViewById(R.id.light_sos_off);
		lightSosOffImageView = (ImageView) findViewById(R.id.light_sos);


		// Starts with step 0's indicator shown, matching currentCount = 0, and the SOS indicator
		// hidden.
		turnAllLightsOff();
		lightImageView.setVisibility(View.VISIBLE);
		lightSosImageView.setVisibility(View.INVISIBLE);
		
		
		// Example: a setting of 128 gives 128 * 100 / 255 = 50 after integer division; 255 gives
		// 100.
		try {
			// The setting runs from 0 to 255; setBrightness takes percent.
			oriBrightnessValue = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS) * 100 / 255;
		} catch (SettingNotFoundException e) {
			// If the setting cannot be read, oriBrightnessValue keeps its default 0, and later
			// restores pass 0 to setBrightness.
			e.printStackTrace();
		}

		whiteScreen = findViewById(R.id.white_screen);
		// Tapping the full-screen white view hides it and puts the window brightness back to the
		// startup value.
		whiteScreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				whiteScreen.setVisibility(View.GONE);
				setBrightness(oriBrightnessValue);
			}
		});

		// The holder becomes the camera's preview display when the torch is first turned on.
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_surface);
        surfaceHolder = surfaceView.getHolder();

		// Up to three sounds can play at once, on the music stream.
		pool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		
		SWITCH_BUTTON_SOUND_ID = pool.load(this, R.raw.button, 1);
		LIGHT_BUTTON_SOUND_ID = pool.load(this, R.raw.button, 2);
		ROLLER_BUTTON_SOUND_ID = pool.load(this, R.raw.roller, 2);

		
		soundOnButton = (Button) findViewById(R.id.sound_button_on);
		soundOffButton = (Button) findViewById(R.id.sound_button_off);
		// Exactly one of the two sound buttons is visible; the visible one shows the current
		// setting, and tapping it flips to the other.
		if(preferences.getBoolean("is_sound_on", true)){
			soundOnButton.setVisibility(View.VISIBLE);
			soundOffButton.setVisibility(View.GONE);
		} else {
			soundOffButton.setVisibility(View.VISIBLE);
			soundOnButton.setVisibility(View.GONE);
		}
		// Tapping sound-on turns sound off. These listeners reach sosOffButton, ledButton and the
		// map buttons, which are assigned further down in onCreate; no click can arrive before
		// onCreate returns, so they are set by then.
		soundOnButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {					
				soundOffButton.setVisibility(View.VISIBLE);
				soundOnButton.setVisibility(View.GONE);
				preferences.edit().putBoolean("is_sound_on",false).commit();
				sosOffButton.setSoundEffectsEnabled(false);
				sosOnButton.setSoundEffectsEnabled(false);
				ledButton.setSoundEffectsEnabled(false);
				zoomInButton.setSoundEffectsEnabled(false);
				zoomOutButton.setSoundEffectsEnabled(false);
				relocateButton.setSoundEffectsEnabled(false);
			}
		});
		// Mirror of the listener above: stores true and re-enables the system click sound on the
		// same six buttons.
		soundOffButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {					
				soundOnButton.setVisibility(View.VISIBLE);
				soundOffButton.setVisibility(View.GONE);	
				preferences.edit().putBoolean("is_sound_on",true).commit();
				sosOffButton.setSoundEffectsEnabled(true);
				sosOnButton.setSoundEffectsEnabled(true);
				ledButton.setSoundEffectsEnabled(true);
				zoomInButton.setSoundEffectsEnabled(true);
				zoomOutButton.setSoundEffectsEnabled(true);
				relocateButton.setSoundEffectsEnabled(true);
			}
		});
		
		
		relocateButton = (Button) findViewById(R.id.button_relocate);
		relocateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {					
				// Cycles normal, satellite, terrain, hybrid and back to normal; a map of type none
				// is left unchanged.
				if(locationLoaded){
					switch(map.getMapType()){
					case GoogleMap.MAP_TYPE_NORMAL:
						map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
						break;
					case GoogleMap.MAP_TYPE_SATELLITE:
						map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
						break;
					case GoogleMap.MAP_TYPE_TERRAIN:
						map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
						break;
					case GoogleMap.MAP_TYPE_HYBRID:
						map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						break;
					case GoogleMap.MAP_TYPE_NONE:
						break;
					}
				}
			}
		});
		
		
		zoomInButton = (Button) findViewById(R.id.button_zoom_in);
		zoomInButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {					
				if(locationLoaded){
					// Zooms in by one level around the current camera target; the zoom-out button
					// below uses -1.
					map.animateCamera(CameraUpdateFactory.zoomBy(1));
				}
			}
		});
		
		
		zoomOutButton = (Button) findViewById(R.id.button_zoom_out);
		zoomOutButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {					
				if(locationLoaded){
					map.animateCamera(CameraUpdateFactory.zoomBy(-1));
				}
			}
		});
		
		
		sosOnButton = (Button) findViewById(R.id.sos_button_on);
		// sosOnButton is the one shown while SOS runs, so tapping it stops SOS; the timer notices
		// at its next step, after the sleep in progress, which can last up to 2000 ms.
		sosOnButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sosOnButton.setVisibility(View.INVISIBLE);
				sosOffButton.setVisibility(View.VISIBLE);
				sos = false;
				lightSosImageView.setVisibility(View.INVISIBLE); 
			}
		});

        sosOffButton = (Button) findViewById(R.id.sos_button_off);
		// Starts SOS; the next timer tick plays the pattern if the switch is on, whatever the
		// wheel step.
		sosOffButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sosOffButton.setVisibility(View.INVISIBLE);
				sosOnButton.setVisibility(View.VISIBLE);
				sos = true;
				lightSosImageView.setVisibility(View.VISIBLE); 
			}
		});
		// SOS starts off, so the off button is the visible one.
		sosOnButton.setVisibility(View.INVISIBLE);
		sosOffButton.setVisibility(View.VISIBLE);


		ledButton = (Button) findViewById(R.id.led_button);

		// Turns the screen into a white light at full window brightness (100 percent becomes 1.0).
		ledButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				whiteScreen.setVisibility(View.VISIBLE);
				setBrightness(100);
			}
		});

		
		lightSosImageView.setVisibility(View.INVISIBLE);

		
		// Measure the helper view
		ImageView hackItem = (ImageView) findViewById(R.id.hack_item);
		hackItem.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

		lightButton = (RelativeLayout) findViewById(R.id.light_button);
		lightButtonOff = (ImageView) findViewById(R.id.light_button_off);
		lightButtonOn = (ImageView) findViewById(R.id.light_button_on);
		
		// Vertical swipe switch: the finger must travel more than 5 dp from the reference point y.
		// Example: at density 2 that is 10 px, so a press at y=300 switches on once a move reports
		// y below 290, and that y becomes the new reference.
		lightButton.setOnTouchListener(new OnTouchListener() {
			float y = 0;

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					y = event.getY(0);
					break;
				case MotionEvent.ACTION_MOVE:
					final float currentY = event.getY(0);

					// An upward swipe only acts while the switch is off; the torch itself is lit
					// by the next timer tick, not here.
					if (y - currentY > 5 * MainActivity.this.getResources()
							.getDisplayMetrics().density
							&& lightButtonOn.getVisibility() == View.GONE) {
						y = currentY;
						lightButtonOff.setVisibility(View.GONE);
						lightButtonOn.setVisibility(View.VISIBLE);
						if(preferences.getBoolean("is_sound_on", true)){
							pool.play(LIGHT_BUTTON_SOUND_ID, 1, 1, 1, 0, 1);
						}
						// Light turned on
					} else if (currentY - y > 5
							* MainActivity.this.getResources()
									.getDisplayMetrics().density
							&& lightButtonOff.getVisibility() == View.GONE) {
						// A downward swipe while on switches off and turns the torch off at once
						// instead of waiting for a tick.
						y = currentY;
						lightButtonOn.setVisibility(View.GONE);
						lightButtonOff.setVisibility(View.VISIBLE);
						if(preferences.getBoolean("is_sound_on", true)){
							pool.play(LIGHT_BUTTON_SOUND_ID, 1, 1, 1, 0, 1);
						}
						// Light turned off
						turnOffFlashLight();
					}
					break;
				case MotionEvent.ACTION_UP:
					break;
				}
				// Returning true for every event keeps the following ACTION_MOVE events coming to
				// this listener after ACTION_DOWN.
				return true;
			}
		});
		
        
		// The compass is started and stopped from the lifecycle methods below.
		compass = new Compass(this);
		ImageView arrowView = (ImageView) findViewById(R.id.compass);
		compass.setArrowView(arrowView);

			
        //Gets the MapView from the XML layout and creates it
		try {
			// A failure here is ignored; the availability check below decides whether the map is
			// set up at all.
			MapsInitializer.initialize(this);
		} catch (GooglePlayServicesNotAvailableException e) {
		}
		
		// On any result other than SUCCESS, mapView, map and locationClient stay null; the
		// lifecycle methods check for null, and the map buttons stay inert because no location fix
		// can arrive.
		switch (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this))
		{
		case ConnectionResult.SUCCESS:

			mapView = (MapView) findViewById(R.id.my_map);
			// The MapView needs the activity's lifecycle calls; this one pairs with the calls in
			// onResume, onPause, onDestroy and onLowMemory below.
			mapView.onCreate(savedInstanceState);

	        //Gets to GoogleMap from the MapView and does initialization stuff
			if(mapView!=null)
			{
				map = mapView.getMap();
                map.getUiSettings().setMyLocationButtonEnabled(false);
                map.getUiSettings().setZoomControlsEnabled(false);
                map.setMyLocationEnabled(false);

                // Until a fix arrives the camera shows a fixed point at zoom level 10.
                CameraUpdate zoom=CameraUpdateFactory.newLatLngZoom(new LatLng(43.1, -87.9), 10);
                map.animateCamera(zoom);



				// Updates are requested only once the client reports connected; onResume
				// reconnects it and onPause disconnects it.
				locationClient = new LocationClient(this, new GooglePlayServicesClient.ConnectionCallbacks() {
					@Override
					public void onDisconnected() {}
					
					@Override
					public void onConnected(Bundle connectionHint) {
						LocationRequest mLocationRequest = LocationRequest.create();
				        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
				        mLocationRequest.setInterval(60 * 1000); // Update location every minute
				        // Updates arrive no more often than every 5 s, even when other requests on
				        // the device drive faster fixes.
				        mLocationRequest.setFastestInterval(5 * 1000);
				        
				        // locationListener is a field initialized when the activity is
				        // constructed, so it is already set here.
				        locationClient.requestLocationUpdates(mLocationRequest, locationListener);
					}
				},new GooglePlayServicesClient.OnConnectionFailedListener() {
					
					@Override
					public void onConnectionFailed(ConnectionResult result) {
					}
				});
				locationClient.connect();
			}
			
		
			break;
		default:
			break;		
		}
		
		final Wheel wheel = (Wheel) findViewById(R.id.wheel);

        // Attach the scroll listener after a short delay
        wheel.postDelayed(new Runnable() {
            public void run() {
                // The listener is attached only after this call, so setting the start value does
                // not reach onScroll.
                wheel.setValue(ROLLER_SOS_ID, false);
                wheel.setOnScrollListener(new Wheel.OnScrollListener() {

					int lastValue = 0;
					
					@Override
					public void onScrollStarted(Wheel wheel, float value, int roundedValue) {
						lastValue = roundedValue;
					}

					@Override
					public void onScrollFinished(Wheel wheel, float value, int roundedValue) {
					}

					@Override
					public void onScroll(Wheel wheel, float value, int roundedValue) {						
						// Maps the wheel value to a step in bands of 8: below -32 is 0, -32 to -25
						// is 1, and so on, with 24 to 31 as 8 and 32 or more as 9. Example: -20 is
						// not below -24 but is below -16, so step 2; 0 gives 5.
						final int lastCount = currentCount;
						if (roundedValue < -32){
							currentCount = 0;
						} else if (roundedValue < -24){
							currentCount = 1;
						} else if (roundedValue < -16){
							currentCount = 2;
						} else if (roundedValue < -8){
							currentCount = 3;
						} else if (roundedValue < 0){
							currentCount = 4;
						} else if (roundedValue < 8){
							currentCount = 5;
						} else if (roundedValue < 16){
							currentCount = 6;
						} else if (roundedValue < 24){
							currentCount = 7;
						} else if (roundedValue < 32){
							currentCount = 8;
						} else {
							currentCount = 9;
						}
						
						if(lastValue!=roundedValue){
							lastValue=roundedValue;
						}
						
						// Sound and indicator change only when the step changes, not on every
						// scroll event within the same band.
						if(lastCount!=currentCount){
					        if(preferences.getBoolean("is_sound_on", true)){
								pool.play(ROLLER_BUTTON_SOUND_ID, 1, 1, 1, 0, 1);
					        }
							turnAllLightsOff();
							turnRelevantLightOn();

							 // Clears the interrupted status of the calling thread, which is the
							 // UI thread, not the timer thread.
							 Thread.interrupted();
						}

					}
                });
			}
        }, 500);
		
	}
	
	/**
	 * Shows the indicator for currentCount; a value outside 0 to 9 shows step 0's. Callers hide
	 * all indicators first.
	 */
	void turnRelevantLightOn(){
		switch(currentCount){
		case 0:
			lightImageView.setVisibility(View.VISIBLE);
			break;
		case 1:
			light1ImageView.setVisibility(View.VISIBLE);
			break;
		case 2:
			light2ImageView.setVisibility(View.VISIBLE);
			break;
		case 3:
			light3ImageView.setVisibility(View.VISIBLE);
			break;
		case 4:
			light4ImageView.setVisibility(View.VISIBLE);
			break;
		case 5:
			light5ImageView.setVisibility(View.VISIBLE);
			break;
		case 6:
			light6ImageView.setVisibility(View.VISIBLE);
			break;
		case 7:
			light7ImageView.setVisibility(View.VISIBLE);
			break;
		case 8:
			light8ImageView.setVisibility(View.VISIBLE);
			break;
		case 9:
			light9ImageView.setVisibility(View.VISIBLE);
			break;
		default:
			lightImageView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Hides the ten step indicators; the SOS indicator is left as it is.
	 */
	void turnAllLightsOff(){
		lightImageView.setVisibility(View.INVISIBLE);
		light1ImageView.setVisibility(View.INVISIBLE);
		light2ImageView.setVisibility(View.INVISIBLE);
		light3ImageView.setVisibility(View.INVISIBLE);
		light4ImageView.setVisibility(View.INVISIBLE);
		light5ImageView.setVisibility(View.INVISIBLE);
		light6ImageView.setVisibility(View.INVISIBLE);
		light7ImageView.setVisibility(View.INVISIBLE);
		light8ImageView.setVisibility(View.INVISIBLE);
		light9ImageView.setVisibility(View.INVISIBLE);
		
	}

	/**
	 * Reports whether the device declares a camera flash; without one turnOnFlashLight leaves the
	 * camera untouched.
	 */
	public Boolean isFlashLightAvailable() {
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

	boolean isFlashLightOn = false;
	/**
	 * The camera is opened once and kept until onPause releases it. Later calls only rewrite the
	 * flash mode. Nothing happens to the camera on devices without a flash, but the flags are
	 * still set. The timer thread calls this, so the switch is checked again under the lock that
	 * the switch and onPause turn the flash off and release the camera with: a tick that ends
	 * after either lights nothing and opens no camera.
	 */
	public synchronized void turnOnFlashLight() {
		if (lightButtonOn.getVisibility() != View.VISIBLE) return;
		// Turn off the flash first
		turnOffFlashLight();
		
		if ( isFlashLightAvailable() ) {
		    if(camera == null){
		    	// Opens the default camera, which then stays open across ticks until onPause
		    	// releases it.
		    	camera = Camera.open();
		    	
				try {
					// The preview goes to the layout's surface and is started once, right after
					// opening.
					camera.setPreviewDisplay(surfaceHolder);
				} catch (IOException e) {
					e.printStackTrace();
				}
		    	camera.startPreview();
		    }		    	
			// Parameters are read fresh from the camera each time before the flash mode is
			// changed.
			parameters = camera.getParameters();			
		    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parameters);
		}
		
		// isLightOn is changed on the UI thread, while isFlashLightOn is set at once on the
		// calling thread and is the flag the timer reads.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				isLightOn = true;
			}
		});

		isFlashLightOn = true;
	}

	/**
	 * Called from the timer thread, the switch listener and onPause. Writes to the camera only
	 * when the torch is on, so a repeated call costs one parameter read; without an open camera it
	 * only clears the flags.
	 */
	public synchronized void turnOffFlashLight() {
		if(camera!=null){
			parameters = camera.getParameters();
			if(parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)){
			    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
			}
		}
			
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				isLightOn = false;
			}
		});
		isFlashLightOn = false;
	}
	

	/**
	 * brightness is a percent mapped to the window's 0 to 1 range: 100 gives 1.0, 50 gives 0.5. It
	 * overrides brightness for this window only, not the system setting.
	 */
	private void setBrightness(int brightness) {
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.screenBrightness = brightness / (float) 100;
		getWindow().setAttributes(layoutParams);
	}

	@SuppressWarnings("deprecation")
	private void onLayoutInflate() {
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
		ImageView background = (ImageView) findViewById(R.id.background);
		ImageView imageView = (ImageView) findViewById(R.id.background2);

		// Size of layout
		final float maxWidth = findViewById(R.id.bottom_right_corner).getX()
				- findViewById(R.id.top_left_corner).getX();

		// Width of background
		background.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		mainLayout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

		// Height of layout
		final float maxHeight = mainLayout.getMeasuredHeight();
		FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) mainLayout
				.getLayoutParams();
		params2.width = background.getMeasuredWidth();
		params2.height = background.getMeasuredHeight();

		// Set layout to background's size
		mainLayout.setLayoutParams(params2);
		mainLayout.setScaleX(maxWidth
				/ (background.getMeasuredWidth() * 1f));
		mainLayout.setPivotY(1);
	}

	public void onScrollerStepped(int jump) {
	}
	
	@Override
	public void onResume() {
		// Each resume needs a new Timer. schedule uses fixed delay, so a tick that sleeps for
		// seconds pushes the next one back, and ticks never overlap on the single timer thread.
		flashTimer = new Timer();
		flashTimer.schedule(new FlashTimerTask(), 16,16);
		compass.start();
		if (mapView != null) mapView.onResume();
		// Reconnects only when not already connected; onConnected then requests updates again.
		if(locationClient!=null) if(!locationClient.isConnected()) locationClient.connect();


        if (adView != null) {
                adView.resume();
        }
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		
		isLightOn = false;
		// The timer is stopped first, then the flash is turned off, the switch and SOS are reset
		// to off, and the camera is released. camera is set to null so the next
		// turnOnFlashLight opens it again.
		flashTimer.cancel();
		// cancel does not stop a tick that is already running; that tick stops lighting because
		// the switch is hidden below and turnOnFlashLight rechecks it under the lock.
		flashTimer.purge();
		flashTimer = null;
		setBrightness(oriBrightnessValue);
        turnOffFlashLight();

        // Hiding lightButtonOn makes every remaining check in a running tick fail, so the rest of
        // its sequence is skipped.
        lightButtonOn.setVisibility(View.GONE);
        lightButtonOff.setVisibility(View.VISIBLE);
        sosOnButton.setVisibility(View.INVISIBLE);
        sosOffButton.setVisibility(View.VISIBLE);
        lightSosImageView.setVisibility(View.INVISIBLE);
        sos = false;

        // After release the field is cleared, so a late turnOffFlashLight from the timer finds no
        // camera to touch.
        synchronized (this) {
            if(camera!=null) {
            	camera.release();
            	camera = null;
            }
        }
        
        // Disconnected only while connected; onResume connects again.
        if(locationClient!=null) if(locationClient.isConnected()) locationClient.disconnect();
		
        compass.stop();
        if (mapView != null) mapView.onPause();
        
        if (adView != null) {
                adView.pause();
        }

		super.onPause();

	}

	/**
	 * Runs on the Timer's own thread, starting 16 ms after the previous run ends, and turns the
	 * switch, sos and currentCount into torch on and off calls.
	 */
	public class FlashTimerTask extends TimerTask {
		@Override
		public void run() {
			flashTimerWork();
		}
		
		/**
		 * Synchronized on the task, not the activity, so its sleeps never hold the lock that
		 * turnOnFlashLight and onPause use.
		 */
		public synchronized void flashTimerWork() {
			
			// The step is copied once, so moving the wheel during the sleeps changes the rate only
			// from the next tick.
			final int lastValue = currentCount;
			// Nothing happens while the switch is off; the switch listener and onPause turn the
			// torch off themselves.
			if(lightButtonOn.getVisibility() != View.GONE ) {
				// Plays three short, three long and three short flashes, the Morse SOS: short is
				// 222 ms on, long 1000 ms on, with 222 ms gaps and a 2000 ms pause at the end,
				// 8108 ms per run. Each step rechecks sos and the switch, so clearing either ends
				// the sequence after the current sleep.
				if (sos) {
					try {
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) turnOnFlashLight();
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) Thread.sleep(222);
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) turnOffFlashLight();
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) Thread.sleep(222);
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) turnOnFlashLight();
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) Thread.sleep(222);
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) turnOffFlashLight();
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) Thread.sleep(222);
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) turnOnFlashLight();
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) Thread.sleep(222);
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) turnOffFlashLight();
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) Thread.sleep(222);
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) turnOnFlashLight();
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) Thread.sleep(1000);
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) turnOffFlashLight();
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) Thread.sleep(222);
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) turnOnFlashLight();
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) Thread.sleep(1000);
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) turnOffFlashLight();
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) Thread.sleep(222);
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) turnOnFlashLight();
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) Thread.sleep(1000);
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) turnOffFlashLight();
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) Thread.sleep(222);
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) turnOnFlashLight();
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) Thread.sleep(222);
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) turnOffFlashLight();
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) Thread.sleep(222);
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) turnOnFlashLight();
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) Thread.sleep(222);
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) turnOffFlashLight();
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) Thread.sleep(222);
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) turnOnFlashLight();
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) Thread.sleep(222);
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) turnOffFlashLight();
						if (sos && lightButtonOn.getVisibility() == View.VISIBLE) Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				} else {
					// Blinks with equal on and off phases of 2000 / step ms. Example: step 4 gives
					// 500 ms each, one flash per second; step 9 gives 222 ms after integer
					// division.
					if (lastValue > 0){
						try {
							if (lightButtonOn.getVisibility() == View.VISIBLE) turnOnFlashLight();
							if (lightButtonOn.getVisibility() == View.VISIBLE) Thread.sleep(2000 / lastValue);
							if (lightButtonOn.getVisibility() == View.VISIBLE) turnOffFlashLight();
							if (lightButtonOn.getVisibility() == View.VISIBLE) Thread.sleep(2000 / lastValue);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					// Step 0 is a steady light. The flag check matters because turnOnFlashLight
					// first turns the torch off, so calling it every 16 ms would flicker.
					if(lastValue==0){
						if(!isFlashLightOn) turnOnFlashLight();
					}
				}
			}

		}
		
	}
	/*----------Listener class to get coordinates ------------- */
    LocationListener locationListener = new LocationListener() 
   
    {
        @SuppressWarnings("static-access")
         @Override
         public void onLocationChanged(final Location loc) 
         {
         		// Keeps the latest fix and pans the map to it at the current zoom.
         		location = loc;
         		LatLng coordinate = new LatLng(loc.getLatitude(), loc.getLongitude());
         		map.animateCamera(CameraUpdateFactory.newLatLng(coordinate));
     	        // On the first fix the map is cleared and a marker is added, anchored at its image
     	        // centre so the icon sits on the position; later fixes only move it.
     	        if(userMarker == null){
         			map.clear();
         	        userMarker = map.addMarker(new MarkerOptions()
         	        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_user_marker))
         	        .position(coordinate));
         	        
         	        
                     userMarker.setAnchor(0.5f,0.5f);
     	        }
     	        userMarker.setPosition(coordinate);

     	        // Enables the map-type and zoom buttons; map is set by now because this listener
     	        // is only registered after map is assigned.
     	        locationLoaded = true;

         }
    };
    /**
     * Declared after the listener but only read when a fix arrives, by which time it is
     * initialized.
     */
    Marker userMarker = null;

	@Override
	protected void onStart() {
		// The compass is also started in onResume and stopped in onPause, onStop and onDestroy.
		compass.start();
		super.onStart();
	}
	
	
	@Override
	protected void onStop() {
		compass.stop();
		super.onStop();
	}

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
            // The ad view is destroyed before super.onDestroy. The compass and map view are
            // stopped after it, and the sound pool is released.
            if (adView != null) {
                    adView.destroy();
            }
            super.onDestroy();
            compass.stop();
            if (mapView != null) mapView.onDestroy();
            // Frees the loaded sounds; nothing is played from the pool after this.
            pool.release();
    }
    
    
    @Override
    public void onLowMemory()
    {
            super.onLowMemory();
            // Forwarded because the MapView is driven by the activity's lifecycle calls; it is
            // null when Play services were unavailable.
            if (mapView != null) mapView.onLowMemory();
    }

}
