/*
 * Gets one location fix from Google Play services' fused provider and sends it to a Unity method
 * as 'latitude|longitude'. InitGoogleLocation must run first: it stores the activity and the Unity
 * target, and builds the API client and the request. requestLocation then connects, and
 * onConnected leads to startLocationUpdate, which either uses the last known location or
 * subscribes to updates. After the first reported fix, the subscription is removed and the client
 * is disconnected. LBSManager's flags decide whether the last location is tried and whether a fix
 * was already sent.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.weltara.sdk.Utile;
import com.unity3d.player.UnityPlayer;

public class GoogleLocationUtil {
	private static GoogleApiClient mGoogleApiClient	=	null;
	private static LocationRequest mLocationRequest =	null;
	private static Activity	mActivity			=	null;
	private static String TAG =	"GoogleLocationUtil";
	private static String UnityGameObjectName = "";
	private static String UnityFunctionName = "";

	public static void  InitGoogleLocation( Activity aActivity,String UnityGameObjectNameParam, String UnityFunctionParam ){
		mActivity			=	aActivity;
		UnityGameObjectName = UnityGameObjectNameParam;
		UnityFunctionName = UnityFunctionParam;

		initGoogleApiClient( mActivity );
		createLocationRequest();
	}

	/**
	 * Only a missing Play services result is logged; other failure codes pass silently, and no
	 * location is sent.
	 */
	private static GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {

		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) {

			if( connectionResult.getErrorCode() == ConnectionResult.SERVICE_MISSING )
			{
				if( Utile.isDebug() )
				{
					Utile.LogWarn( TAG, "Google Play Service is Missing" );
				}
			}
		}
	};

	private static GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks(){
		@Override
		public void onConnected(Bundle connectionHint) {

			if( Utile.isDebug() )
			{
				Utile.LogWarn( TAG, "Google Play Service is Connected" );
			}
			startLocationUpdate();
		}

		@Override
		public void onConnectionSuspended(int cause) {
		}
	};

	private static void initGoogleApiClient( Activity aActivity ){
		mGoogleApiClient	=	new GoogleApiClient.Builder(aActivity)
		.addOnConnectionFailedListener(connectionFailedListener)
		.addConnectionCallbacks(connectionCallbacks)
		.addApi(LocationServices.API)
		.build();
	}

	private static void createLocationRequest(){
		mLocationRequest	=	LocationRequest.create();
		// Asks for updates every 2000 ms, accepts them as often as every 1000 ms, and uses high
		// accuracy.
		mLocationRequest.setInterval( 2000 );
		mLocationRequest.setFastestInterval( 1000 );
		mLocationRequest.setPriority( LocationRequest.PRIORITY_HIGH_ACCURACY );
	}

	private static void startLocationUpdate(){
		if( !GoogleLocationUtil.isConnected() ){
			return;
		}

		if( LBSManager._bGetLastKnownLocation ){


			// Reached only after the isConnected() check above; a null result falls through to
			// requesting live updates.
			Location LastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
			if(LastLocation!=null){

				if( Utile.isDebug() )
				{
					Utile.LogWarn( TAG, "startLocationUpdate ,the Last Google location is: latitude = " + LastLocation.getLatitude() + ",longitude = " + LastLocation.getLongitude() );
				}


				// For latitude 51.5 and longitude -0.12, this builds '51.5|-0.12'.
				String LocationInfo = "";

				LocationInfo 	+= 	LastLocation.getLatitude();
				LocationInfo	+=	"|";
				LocationInfo 	+= 	LastLocation.getLongitude();


				// Sends only while LBSManager._bGetLocation is false and sets the flag right
				// after, so this class does not report a second fix while the flag stays set.
				if( !LBSManager._bGetLocation )
				{
					UnityPlayer.UnitySendMessage( UnityGameObjectName, UnityFunctionName, LocationInfo );

					LBSManager._bGetLocation = true;
				}

				stopLocation();
				return;
			}
		}
		
		requestLocationUpdate();
	}

	private static void requestLocationUpdate(){
		if( !GoogleLocationUtil.isConnected() ){
			return;
		}

		LocationServices.FusedLocationApi.requestLocationUpdates( mGoogleApiClient, mLocationRequest, locationListener);
	}

	private static LocationListener locationListener = new LocationListener(){
		@Override
		public void onLocationChanged(Location location) {

			if( Utile.isDebug() && location != null )
			{
				Utile.LogWarn( TAG, "locationListener ,onLocationChanged ,Google location is: latitude = " + location.getLatitude() + ",longitude = " + location.getLongitude() );
			}

			String LocationInfo = "";
			// A null location leaves the string empty, and Unity receives that empty string.
			if( location != null ){

				LocationInfo 	+= 	location.getLatitude();
				LocationInfo	+=	"|";
				LocationInfo 	+= 	location.getLongitude();
			}

			if( !LBSManager._bGetLocation )
			{
				UnityPlayer.UnitySendMessage( UnityGameObjectName, UnityFunctionName, LocationInfo );

				LBSManager._bGetLocation = true;
			}


			// The order matters: stopUpdate removes the listener only while the client is
			// connected, so calling it after stopLocation would skip the removal.
			stopUpdate();
			stopLocation();
		}
	};

	/**
	 * If already connected, it goes straight to startLocationUpdate. If still connecting, it does
	 * nothing and waits for onConnected. Otherwise connect() starts the chain that ends in
	 * onConnected.
	 */
	public static void 	requestLocation(){
		try{
			if(mGoogleApiClient==null||mLocationRequest==null	||	locationListener==null){
				return;
			}

			if(mGoogleApiClient.isConnected()){
				if( Utile.isDebug() )
				{
					Utile.LogWarn( TAG, "Google Play Service is connected,request Location updates" );
				}
				startLocationUpdate();
			}else	if(mGoogleApiClient.isConnecting()){
				if( Utile.isDebug() )
				{
					Utile.LogWarn( TAG, "Google Play Service is connecting,please try again later" );
				}
			}else{
				mGoogleApiClient.connect();
			}
		}
		catch(Exception e){
			if( Utile.isDebug() )
			{
				Utile.LogWarn( TAG, "requestLocation,Exception : " + e );
			}
		}
	}

	/**
	 * Requires InitGoogleLocation to have created the client first.
	 */
	public static void 	stopUpdate(){

		if ( mGoogleApiClient.isConnected() ){
			LocationServices.FusedLocationApi.removeLocationUpdates( mGoogleApiClient, locationListener );
		}
	}

	public static void 	stopLocation(){
		try{

			if (mGoogleApiClient.isConnected()	|| mGoogleApiClient.isConnecting())
			{
				mGoogleApiClient.disconnect();
			}
		}
		catch(Exception e){
			if( Utile.isDebug() )
			{
				Utile.LogWarn( TAG, "stopLocation,Exception : " + e );
			}
		}
	}

	private static boolean isConnected(){
		return mGoogleApiClient	!=	null	&&	mGoogleApiClient.isConnected();
	}
}
