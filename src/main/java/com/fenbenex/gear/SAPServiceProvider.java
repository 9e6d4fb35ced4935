/*
 * Acts as an accessory-framework service agent that answers JSON requests from connected peers on
 * the phone's behalf. Each accepted SASocket gets a small integer id in connectionMap. Bytes
 * arriving on a socket go to receiveData, which parses a Gear2Android request, checks the network
 * and dispatches on its numeric type to a location fix, REST calls or image loading. Results are
 * packed as an Android2GearData in a Bundle and posted to mUIHandler with the connection id in
 * arg1. The handler wraps each result in an Android2Gear with a response type and sends its JSON
 * on channel 123 from a new thread. The location callback depends on nConnectionId and
 * strGearDataId, which receiveData stores before starting location.
 */
package com.fenbenex.gear;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenbenex.LoginActivity;
import com.fenbenex.MyApplication;
import com.fenbenex.R;
import com.fenbenex.bean.BaseStruct;
import com.fenbenex.bean.gear.Android2Gear;
import com.fenbenex.bean.gear.Android2GearData;
import com.fenbenex.bean.gear.Gear2Android;
import com.fenbenex.bean.gear.Gear2AndroidData;
import com.fenbenex.bean.gen.SendMessagePar;
import com.fenbenex.util.manager.LocationManager;
import com.fenbenex.utils.BitmapUtil;
import com.fenbenex.utils.HttpUrlConnectionUtils;
import com.fenbenex.utils.JsonUtils;
import com.fenbenex.utils.NetState;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import java.io.IOException;
import java.util.HashMap;

/**
 * Implements UpdateLocationInfo so the LocationManager it creates can call updateLocationInfo back
 * with a fix; the agent is both the service and the location listener.
 */
public class SAPServiceProvider extends SAAgent implements LocationManager.UpdateLocationInfo {
	public static final String TAG = "SAPServiceProvider";
	
	/**
	 * Every reply sent from mUIHandler goes out on this channel, so a peer must listen on the same
	 * channel id to receive responses.
	 */
	public static final int SAP_SERVICE_CHANNEL_ID = 123;
	/**
	 * Compared with the result passed to onServiceConnectionResponse; only this value registers
	 * the socket in connectionMap.
	 */
	public static final int SERVICE_CONNECTION_RESULT_OK = 0;
	
	//nearby
	private int nGetNum = 20;	//default
	/**
	 * Opened lazily by several methods from the "settings" file, which holds the login token, the
	 * token_expired flag and the last saved coordinates.
	 */
	private SharedPreferences mSettings;
	private LocationManager mLocationManager;
	/**
	 * Coordinates sent with each nearby query; they are seeded from saved preferences when a
	 * connection is made and replaced by each accepted location fix.
	 */
	private double dLatitude,dLongitude;
	/**
	 * Nearby-query filters, read from the "likeAndCollected" preferences on each connection
	 * response and appended to the request URL as they are.
	 */
	private int nGender = 0;
	private int nExistPhoto = 0;
	/**
	 * Connection id and request id of the latest request; updateLocationInfo runs later and has no
	 * other way to learn where its reply should go.
	 */
	private int nConnectionId;
	private String strGearDataId;
	
	private static final boolean debug = false;

	
	//message
	private static final String KEY_GEAR_DATA_ID = "gear_data_id";
	private static final String KEY_GEAR_DATA = "gear_data";
	private static final String KEY_GEAR_DATA_TYPE = "gear_type";
	/**
	 * Message "what" codes for mUIHandler; each case maps one of them to the response type code in
	 * the JSON sent back, e.g. MESSAGE_SAY_HI becomes 1004.
	 */
	private static final int SERVER_RESPONSE_ERROR = 2;
	private static final int CONNECTION_TIME_OUT = 1;
	private static final int ERRORS = 3;
	private static final int MESSAGE_GET_NEARBY_DATA_SUCCESS = 4;	//附近
	private static final int MESSAGE_FORROW_USER = 5;	//关注
	private static final int MESSAGE_SAY_HI = 6;	//say hi
	private static final int MESSAGE_GET_USER_AVATAR = 7;	//头像
	private static final int MESSAGE_APP_NEED_UPDATE = 8;	//app更新
	private static final int MESSAGE_GEAR_NEED_UPDATE = 9;	//gear更新
	private static final int MESSAGE_SHOW_DIALOG = 10;
	private static final int MESSAGE_NETSTATE_UNCONNECT = 11;
	/**
	 * Built once in the constructor and passed to ImageLoader for avatar requests; memory and disk
	 * caching let a repeated request for the same photo skip the download.
	 */
	private DisplayImageOptions mDisOptions;
	
	
	/**
	 * Keyed by the id assigned in onServiceConnectionResponse and created lazily there; an entry
	 * is removed when its connection is lost, after which replies for that id are dropped.
	 */
	HashMap<Integer, SAPServiceProviderConnection> connectionMap = null;
	/**
	 * Returned from onBind, so in-process clients can cast it to LocalBinder and call getService.
	 */
	private final IBinder mIBinder = new LocalBinder();
	

	public SAPServiceProvider() {
		// Passes the socket class to the accessory framework, which instantiates a
		// SAPServiceProviderConnection for each accepted connection.
		super(TAG, SAPServiceProviderConnection.class);
		
		mDisOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.collection_loading_default) // resource
		.showImageForEmptyUri(R.drawable.collection_loading_default) // resource
		.showImageOnFail(R.drawable.collection_loading_default)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * LocalBinder class
	 */
	public class LocalBinder extends Binder {
		/**
		 * Gives a component bound in the same process direct access to this service instance.
		 */
		public SAPServiceProvider getService() {
			return SAPServiceProvider.this;
		}
	}
	
	/**
	 * SAPServiceProviderConnection class
	 */
	public class SAPServiceProviderConnection extends SASocket {
		/**
		 * Set by onServiceConnectionResponse after the socket is accepted; it is the key into
		 * connectionMap and travels with each received payload, so replies go back on the same
		 * socket.
		 */
		private int mConnectionId;

		public SAPServiceProviderConnection() {
			super(SAPServiceProviderConnection.class.getName());
		}

		@Override
		public void onError(int channelId, String errorString, int error) {
			// Errors reach only the disabled showToast; the connection stays in connectionMap.
			showToast("onError ,channelId="+channelId);
		}

		@Override
		public void onReceive(int channelId, byte[] data) {
			// Bytes are decoded with the platform default charset only for the log text;
			// receiveData gets the raw bytes with this socket's id, and parsing and replies happen
			// there.
			showToast("接收 channelId="+channelId+",data=" + new String(data));
			
			//解析数据
			receiveData(mConnectionId, data);
		}

		@Override
		protected void onServiceConnectionLost(int errorCode) {
			showToast("onServiceConnectionLost");
			// After removal, handler messages still pending for this id find no connection and
			// discard their reply.
			if (connectionMap != null) {
				connectionMap.remove(mConnectionId);
			}
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		showToast("onCreate");
		
		// The accessory SDK must be initialized before the agent can accept peers. An unsupported
		// device is ignored and the service keeps running, while any other exception stops the
		// service.
		SA mAccessory = new SA();
		try {
			mAccessory.initialize(this);
		} catch (SsdkUnsupportedException e) {
			// the device does not support Samsung Accessory SDK
		} catch (Exception e1) {
			e1.printStackTrace();
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		// Stops a location request that is still running, so the manager's callback no longer
		// reaches a destroyed service.
		if (mLocationManager != null) {
			mLocationManager.stopLocation();
			mLocationManager = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		showToast("onUnbind");
		return super.onUnbind(intent);
	}
	
	@Override
	protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
		// Accepts every incoming peer without checks; the outcome arrives later in
		// onServiceConnectionResponse.
		acceptServiceConnectionRequest(peerAgent);
	}

	/**
	 * This agent never searches for peers and only accepts their connections, so search responses
	 * are ignored.
	 */
	@Override
	protected void onFindPeerAgentResponse(SAPeerAgent peerAgent, int result) {
	}

	/**
	 * Registers an accepted socket under a fresh id. Whatever the result, it then reloads the last
	 * saved coordinates and the nearby filters and makes sure a LocationManager exists without
	 * starting it.
	 */
	@Override
	protected void onServiceConnectionResponse(SASocket thisConnection, int result) {
		if (result == SERVICE_CONNECTION_RESULT_OK) {
			SAPServiceProviderConnection myConnection = null;
			if (thisConnection != null) {
				myConnection = (SAPServiceProviderConnection) thisConnection;
				if (connectionMap == null) {
					connectionMap = new HashMap<Integer, SAPServiceProviderConnection>();
				}

				// The id starts at the low 8 bits of the clock (0 to 255) and is increased until
				// unused; e.g. a clock ending in byte 200, with 200 and 201 taken, gives 202.
				// Collisions can push an id past 255.
				int newId = (int) (System.currentTimeMillis() & 255);
				while (connectionMap.containsKey(newId)) {
					newId++;
				}
				myConnection.mConnectionId = newId;
				connectionMap.put(myConnection.mConnectionId, myConnection);
			} else {
				Log.e(TAG, "SASocket object is null");
			}			
		} else if (result == CONNECTION_ALREADY_EXIST) {
			Log.e(TAG, "onServiceConnectionResponse, CONNECTION_ALREADY_EXIST");
		} else {
			Log.e(TAG, "onServiceConnectionResponse result error =" + result);
		}

		//nearby
		mSettings = getSharedPreferences("settings", MODE_PRIVATE);
		// Coordinates are stored as strings; with nothing saved, the default "0" yields 0.0.
		dLatitude = Double.parseDouble(mSettings.getString("last_gear_latitude", "0"));
		dLongitude = Double.parseDouble(mSettings.getString("last_gear_longitude", "0"));

		SharedPreferences mPref = this.getSharedPreferences("likeAndCollected", MODE_PRIVATE);
		nGender = mPref.getInt("nearby_gender_pref", 0);
		nExistPhoto = mPref.getInt("nearby_photo_pref", 0);
		
		// Created only once per service; receiveData starts it when a nearby request has index 0.
		if (null == mLocationManager) {
			mLocationManager = new LocationManager(this);
			mLocationManager.setmUpLocationInfo(this);
		}
		showToast("onServiceConnectionResponse");
	}


	@Override
	public IBinder onBind(Intent intent) {
		showToast("onBind");
		return mIBinder;
	}
	
	@Override
	public void updateLocationInfo(double dLongitude, double dLatitude, String sAddress, int nLevel) {
		// A fix counts only if both coordinates exceed 0.1 in magnitude, so (0.0, 0.0) or a
		// latitude of 0.05 is treated as a failure.
		if (Math.abs(dLongitude) > 0.1 && Math.abs(dLatitude) > 0.1) {
			this.dLongitude = dLongitude;
			this.dLatitude = dLatitude;
			// Location stops after the first accepted fix; each nearby request with index 0 starts
			// it again.
			mLocationManager.stopLocation();
			showToast("定位成功");
			// Uses the ids stored by receiveData, so the reply answers the most recent nearby
			// request, and the first page is fetched with index 0.
			getNearbyData(nConnectionId, strGearDataId, 0);			

			if (null == mSettings) {
				mSettings = getSharedPreferences("settings", MODE_PRIVATE);
			}
			SharedPreferences.Editor mEditor = mSettings.edit();
			// Saved as strings so onServiceConnectionResponse can parse them back with
			// Double.parseDouble.
			mEditor.putString("last_gear_longitude", dLongitude + "");
			mEditor.putString("last_gear_latitude", dLatitude + "");
			mEditor.commit();			
		} else {
			showToast("定位失败");
			// On failure the peer gets a dialog reply (type 1100) with result "true" and the
			// failure text in m_detail, not a nearby reply.
			Android2GearData data = new Android2GearData();
			data.setResult("true");
			data.setM_detail(getString(R.string.gear_dialog_fail_to_location));
			Bundle bundle = new Bundle();
			bundle.putString(KEY_GEAR_DATA_ID, strGearDataId);
			bundle.putSerializable(KEY_GEAR_DATA, data);
			Message msg = mUIHandler.obtainMessage(MESSAGE_SHOW_DIALOG);
			msg.arg1 = nConnectionId;
			msg.obj = bundle;
			msg.sendToTarget();			
		}
	}
	
	
	/**
	 * UI handler
	 */
	private Handler mUIHandler = new Handler() {
		// Runs on the looper of the thread that creates the service, because the Handler is built
		// without a looper. Every case reads the connection id from arg1 and the request id and
		// payload from the Bundle in obj. Each send runs on a new thread so the socket write does
		// not block this looper.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Used only by sendNearbyFailure. Unlike the other cases, it takes its response type
			// from the Bundle (1001), and any exception while unpacking is swallowed.
			case CONNECTION_TIME_OUT: {
				if (null != msg.obj) {
					try {
						final int connectionId = msg.arg1;
						Bundle bundle = (Bundle) msg.obj;
						final String dataId = bundle.getString(KEY_GEAR_DATA_ID);
						final Android2GearData data = (Android2GearData) bundle.get(KEY_GEAR_DATA);
						final int type = bundle.getInt(KEY_GEAR_DATA_TYPE);
						final SAPServiceProviderConnection connection = connectionMap.get(Integer.parseInt(String.valueOf(connectionId))) ;
						if (null != connection) {
							final Android2Gear struct = new Android2Gear();
							struct.setR_type(String.valueOf(type));
							struct.setR_id(dataId);
							struct.setR_data(data);
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										// The JSON is encoded with the platform default charset;
										// on an IOException only a trace is printed and the peer
										// gets no reply.
										connection.send(SAP_SERVICE_CHANNEL_ID, JsonUtils.genJson(struct).getBytes());
										showToast("返回数据 请求数据失败 dataId="+JsonUtils.genJson(struct));
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}).start();
						}
					} catch (Exception e) {
					}
				}
			}
			break;
			
			case MESSAGE_GET_NEARBY_DATA_SUCCESS: {
				if (null != msg.obj) {
					final int connectionId = msg.arg1;
					Bundle bundle = (Bundle) msg.obj;
					final String dataId = bundle.getString(KEY_GEAR_DATA_ID);
					final Android2GearData data = (Android2GearData) bundle.get(KEY_GEAR_DATA);
					final SAPServiceProviderConnection connection = connectionMap.get(Integer.parseInt(String.valueOf(connectionId))) ;
					if (null != connection) {
						final Android2Gear struct = new Android2Gear();
						// A successful nearby reply uses the same type 1001 as the failure reply,
						// so the peer tells them apart by the result field.
						struct.setR_type("1001");
						struct.setR_id(dataId);						
						struct.setR_data(data);
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									connection.send(SAP_SERVICE_CHANNEL_ID, JsonUtils.genJson(struct).getBytes());
									showToast("返回数据  附近的人 id ,data="+dataId+","+JsonUtils.genJson(struct));
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}).start();
					} 
				}
			} 
			break;
			
			case MESSAGE_FORROW_USER: {
				if (null != msg.obj) {
					final int connectionId = msg.arg1;
					final int type = msg.arg2;
					Bundle bundle = (Bundle) msg.obj;
					final String dataId = bundle.getString(KEY_GEAR_DATA_ID);
					final Android2GearData data = (Android2GearData) bundle.get(KEY_GEAR_DATA);
					final SAPServiceProviderConnection connection = connectionMap.get(Integer.parseInt(String.valueOf(connectionId))) ;
					if (null != connection) {
						final Android2Gear struct = new Android2Gear();
						// arg2 holds the action passed to followUser: 3 is answered with 1002, and
						// any other value (4 from request 2003) with 1003.
						if (type == 3 ) {
							struct.setR_type("1002");
						} else {
							struct.setR_type("1003");
						 }
						struct.setR_id(dataId);						
						struct.setR_data(data);
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									connection.send(SAP_SERVICE_CHANNEL_ID, JsonUtils.genJson(struct).getBytes());
									showToast("返回数据 follow user ="+JsonUtils.genJson(struct));
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				}
			}
			break;
			
			case MESSAGE_SAY_HI: {
				if (null != msg.obj) {
					final int connectionId = msg.arg1;
					Bundle bundle = (Bundle) msg.obj;
					final String dataId = bundle.getString(KEY_GEAR_DATA_ID);
					final Android2GearData data = (Android2GearData) bundle.get(KEY_GEAR_DATA);
					final SAPServiceProviderConnection connection = connectionMap.get(Integer.parseInt(String.valueOf(connectionId))) ;
					if (null != connection) {
						final Android2Gear struct = new Android2Gear();
						struct.setR_type("1004");
						struct.setR_id(dataId);						
						struct.setR_data(data);
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									connection.send(SAP_SERVICE_CHANNEL_ID, JsonUtils.genJson(struct).getBytes());
									showToast("返回数据 say hi ="+JsonUtils.genJson(struct));
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				}
			}
			break;
			
			case MESSAGE_GET_USER_AVATAR: {
				if (null != msg.obj) {
					final int connectionId = msg.arg1;
					Bundle bundle = (Bundle) msg.obj;
					final String dataId = bundle.getString(KEY_GEAR_DATA_ID);
					final Android2GearData data = (Android2GearData) bundle.get(KEY_GEAR_DATA);
					final SAPServiceProviderConnection connection = connectionMap.get(Integer.parseInt(String.valueOf(connectionId))) ;
					if (null != connection) {
						final Android2Gear struct = new Android2Gear();
						struct.setR_type("1005");
						struct.setR_id(dataId);						
						struct.setR_data(data);
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									connection.send(SAP_SERVICE_CHANNEL_ID, JsonUtils.genJson(struct).getBytes());
									showToast("返回数据 头像 ="+JsonUtils.genJson(struct));
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				}
			}
			break;
			
			// App-update prompts, peer-update answers and generic dialogs all share response type
			// 1100; m_detail is captured before the thread starts only for the log text.
			case MESSAGE_APP_NEED_UPDATE: 
			case MESSAGE_GEAR_NEED_UPDATE: 
			case MESSAGE_SHOW_DIALOG: {
				if (null != msg.obj) {
					final int connectionId = msg.arg1;
					Bundle bundle = (Bundle) msg.obj;
					final String dataId = bundle.getString(KEY_GEAR_DATA_ID);
					final Android2GearData data = (Android2GearData) bundle.get(KEY_GEAR_DATA);
					final SAPServiceProviderConnection connection = connectionMap.get(Integer.parseInt(String.valueOf(connectionId))) ;
					if (null != connection) {
						final Android2Gear struct = new Android2Gear();
						struct.setR_type("1100");
						struct.setR_id(dataId);						
						struct.setR_data(data);
						final String msgString = data.getM_detail();
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									connection.send(SAP_SERVICE_CHANNEL_ID, JsonUtils.genJson(struct).getBytes());
									showToast("返回数据 对话框提醒用户 m_detail="+msgString);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				}
			}
			break;
			
			case MESSAGE_NETSTATE_UNCONNECT: {
				if (null != msg.obj) {
					final int connectionId = msg.arg1;
					Bundle bundle = (Bundle) msg.obj;
					final String dataId = bundle.getString(KEY_GEAR_DATA_ID);
					final Android2GearData data = (Android2GearData) bundle.get(KEY_GEAR_DATA);
					final SAPServiceProviderConnection connection = connectionMap.get(Integer.parseInt(String.valueOf(connectionId))) ;
					if (null != connection) {
						final Android2Gear struct = new Android2Gear();
						// Network-missing replies get their own type 1101, so the peer can tell
						// them apart from other dialogs.
						struct.setR_type("1101");
						struct.setR_id(dataId);						
						struct.setR_data(data);
						data.getM_detail();
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									connection.send(SAP_SERVICE_CHANNEL_ID, JsonUtils.genJson(struct).getBytes());
									showToast("返回数据 未连网"+JsonUtils.genJson(struct));
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				}
			}
			break;}
		}
	};

	
	/**
	 * get android device info
	 * @return deviceInfo
	 */
	public String getDeviceInfo() {
		// Joins manufacturer and model with one space, e.g. values "M" and "A1" give "M A1".
		String deviceInfo = "";

		String manufacturer = Build.MANUFACTURER; // 获得设备的厂商
		String model = Build.MODEL; // 获得设备的型号
		deviceInfo = manufacturer + " " + model;

		return deviceInfo;
	}
	
	
	/**
	 * 客户端提交过来数据解析
	 * @param connectionId
	 * @param data
	 */
	private void receiveData(int connectionId, byte[] rawData) {
		// The payload is decoded with the default charset and mapped with Jackson. Malformed JSON
		// lands in the outer catch, and the peer gets no reply. Each branch answers asynchronously
		// through mUIHandler.
		String strData = new String(rawData);
		ObjectMapper mapper = new ObjectMapper(); 
		// The label lets a branch leave the whole try block with break Note, skipping the switch
		// and any remaining steps.
		Note:try {
			Gear2Android struct = mapper.readValue(strData, Gear2Android.class);
			int geartype = struct.getR_type();
			final String strGearDataId = struct.getR_id();
			String gear_ver = struct.getR_ver();
			Log.i("test geartype===============", geartype+","+strGearDataId+","+gear_ver);
			Gear2AndroidData gearData = struct.getR_data();
			
			// Stored before the network check so a later location callback can reply on this
			// connection.
			this.nConnectionId = connectionId;
			// With no network, checkNetStatus has already posted a 1101 reply, so the request
			// itself is not processed.
			if(!checkNetStatus(connectionId, strGearDataId)){
				break  Note;
			}
			switch (geartype) {
				/** 请求附近的人  2001**/
			case 2001: {
				if (gearData != null) {
					// With index 0, the reply comes later from updateLocationInfo. Any other index
					// fetches at once with the coordinates already held, e.g. index 20 is sent as
					// get_count=20.
					int nIndex = gearData.getIndex(); // 0:开始定位 非0:获取更多内容
					if (nIndex == 0) {
						if (null != mLocationManager) {
							// The request id goes into the field because the location callback
							// cannot receive it otherwise; a second index-0 request before the fix
							// overwrites it.
							this.strGearDataId = strGearDataId;
							mLocationManager.startLocation();
						} else {
							this.strGearDataId = strGearDataId;
							mLocationManager = new LocationManager(this);
							mLocationManager.setmUpLocationInfo(this);
							mLocationManager.startLocation();
						}
						showToast("开始定位");
					} else {
						getNearbyData(connectionId, strGearDataId, nIndex);
					}
				}

			} 
			break;

			/** 关注用户  2002 **/
			case 2002: {
				if (gearData != null) {
					int girlId = gearData.getU_id();
					String girlName = gearData.getName();
					// Action 3 follows; request 2003 below passes 4 to unfollow, and both are
					// forwarded to the server as action_type.
					followUser(connectionId, strGearDataId, girlId, girlName, 3);
				}
			}
			break;
			
			/** 取消关注  2003**/
			case 2003: {
				if (gearData != null) {
					int girlId = gearData.getU_id();
					String girlName = gearData.getName();
					followUser(connectionId, strGearDataId, girlId, girlName, 4);
				}
			} 
			break;
			
			/** say HI  2004 **/
			case 2004: {
				if (gearData != null) {
					int girlId = gearData.getU_id();
					String girlName = gearData.getName();
					// Message type 2001 and the user's name go to SendMessageTask; the name is
					// only echoed back to the peer, while the server receives empty content.
					SendMessageTask sendMessageRequest = new SendMessageTask(connectionId, strGearDataId, 2001, girlId, girlName);
					sendMessageRequest.execute((Void) null);
				}
			} 
			break;

			/** get photo  2005 **/
			case 2005: {
				if (gearData != null) {
					// The peer's path is appended to a fixed base URL. The callbacks run later and
					// reply with type 1005, carrying p_id so the peer can match the picture to its
					// request.
					ImageLoader.getInstance().loadImage("http://www.app.example/" + gearData.getP_url(), mDisOptions, new ImageLoadingListener() {							
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}
							
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								Android2GearData data = new Android2GearData();
								data.setResult("false");
								data.setP_id(gearData.getP_id());
								Message msg = mUIHandler.obtainMessage(MESSAGE_GET_USER_AVATAR);
								msg.arg1 = connectionId;
								Bundle bundle = new Bundle();
								bundle.putString(KEY_GEAR_DATA_ID, strGearDataId);
								bundle.putSerializable(KEY_GEAR_DATA, data);
								msg.obj = bundle;
								msg.sendToTarget();								
							}
							
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
								// A completed load with a null bitmap posts nothing, so the peer
								// gets no reply in that case.
								if (bitmap != null) {
									// BitmapUtil scales the image and converts it to bytes. Base64
									// with NO_WRAP keeps the encoding on one line, so it embeds in
									// a JSON string without newlines.
									Bitmap bmp = BitmapUtil.scaleBitmap(bitmap, 1000);	
									Android2GearData data = new Android2GearData();
									data.setResult("true");
									data.setP_id(gearData.getP_id());
									data.setP_width(String.valueOf(bmp.getWidth()));
									data.setP_height(String.valueOf(bmp.getHeight()));
									data.setP_data(Base64.encodeToString(BitmapUtil.Bitmap2Bytes(bmp, 40), Base64.NO_WRAP));
									Message msg = mUIHandler.obtainMessage(MESSAGE_GET_USER_AVATAR);
									msg.arg1 = connectionId;
									Bundle bundle = new Bundle();
									bundle.putString(KEY_GEAR_DATA_ID, strGearDataId);
									bundle.putSerializable(KEY_GEAR_DATA, data);
									msg.obj = bundle;
									msg.sendToTarget();
								}
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								Android2GearData data = new Android2GearData();
								data.setResult("false");
								data.setP_id(gearData.getP_id());
								Message msg = mUIHandler.obtainMessage(MESSAGE_GET_USER_AVATAR);
								msg.arg1 = connectionId;
								Bundle bundle = new Bundle();
								bundle.putString(KEY_GEAR_DATA_ID, strGearDataId);
								bundle.putSerializable(KEY_GEAR_DATA, data);
								msg.obj = bundle;
								msg.sendToTarget();								
							}
						});		
				}
			}
			break;

				/** gear request app if need to update 2006 **/
			case 2006: {
				// A missing token or a set expired flag sends a login dialog, closes tracked
				// activities and opens LoginActivity; the version check is then skipped.
				if (checkToken(connectionId, strGearDataId)) {
					Log.i("test checkToken", "true");
					break Note;
				}
				
				if (gear_ver != null && !gear_ver.equals("")) {
					try {
						boolean isNeedUpdate = false;
						String[] strversion = gear_ver.split("\\.");
						
							String latestAppVersion = "1.0.0";
							String[] strAppVersion = latestAppVersion.split("\\.");
							
							int count = 0;
							if(strversion.length <= strAppVersion.length){
								count = strversion.length;
							} else {
								count = strAppVersion.length;
							}
							Log.i("test checkVersion nn", strversion.length+"");
							Log.i("test checkVersion mm", strAppVersion.length+"");
							
							for(int i=0; i<count; i++){
								
								Log.i("test checkVersion bbb", Integer.parseInt(strversion[i])+"");
								Log.i("test checkVersion ccc", Integer.parseInt(strAppVersion[i])+"");
								
								int nGearVersion = Integer.parseInt(strversion[i]);
								int nAppVersion = Integer.parseInt(strAppVersion[i]);
								if (nGearVersion < nAppVersion) {
									isNeedUpdate = true;
									break;
								} else {
									isNeedUpdate = false;
								}
							}
							
						// Both outcomes reply with type 1100: result "true" with a message asks
						// the peer to update, while "false" with an empty detail means it is
						// current.
						if (isNeedUpdate) { // gear need update
							Android2GearData data = new Android2GearData();
							data.setResult("true");
							data.setM_detail(getString(R.string.gear_dialog_need_to_update_gear));
							Message msg = mUIHandler.obtainMessage(MESSAGE_GEAR_NEED_UPDATE);
							msg.arg1 = connectionId;
							Bundle bundle = new Bundle();
							bundle.putString(KEY_GEAR_DATA_ID, strGearDataId);
							bundle.putSerializable(KEY_GEAR_DATA, data);
							msg.obj = bundle;
							msg.sendToTarget();
							Log.i("test checkVersion", "111");
							break Note;
						} else {
							Log.i("test checkVersion", "2222");
							Android2GearData data = new Android2GearData();
							data.setResult("false");
							data.setM_detail("");
							Message msg = mUIHandler.obtainMessage(MESSAGE_GEAR_NEED_UPDATE);
							msg.arg1 = connectionId;
							Bundle bundle = new Bundle();
							bundle.putString(KEY_GEAR_DATA_ID, strGearDataId);
							bundle.putSerializable(KEY_GEAR_DATA, data);
							msg.obj = bundle;
							msg.sendToTarget();
						}
						
						
					} catch (Exception e) {}
				} else {
					// A missing or empty version sends no reply.
					Log.i("test checkNetStatus", "gearVersion == null ");
				}
			}
			break;

			/** default **/
			default: {
				// Any unrecognised request type gets a 1100 reply asking the user to update the
				// app.
				Android2GearData data = new Android2GearData();
				data.setResult("true");
				data.setM_detail(getString(R.string.gear_dialog_need_to_update_app));
				Message msg = mUIHandler.obtainMessage(MESSAGE_APP_NEED_UPDATE);
				msg.arg1 = connectionId;
				Bundle bundle = new Bundle();
				bundle.putString(KEY_GEAR_DATA_ID, strGearDataId);
				bundle.putSerializable(KEY_GEAR_DATA, data);
				msg.obj = bundle;
				msg.sendToTarget();				
			}
			break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("test Ex", "zzzzzzzzz");
		}
	}
	
	
	/**
	 * get nearby json data
	 * @param nGetCount
	 */
	private void getNearbyData(final int connectionId, final String strDataId, final int nGetCount) {

		// Runs the blocking HTTP call off the caller's thread; the result or failure is posted to
		// mUIHandler.
		new Thread(new Runnable() {
			public void run() {
				if (null == mSettings) {
					mSettings = getSharedPreferences("settings", MODE_PRIVATE);
				}
				String strToken = mSettings.getString("token", "");
				// The index becomes get_count and the page size nGetNum (20) becomes get_num,
				// alongside the filters and token; the coordinates go to HttpUrlConnectionUtils
				// separately.
				String url = "https://api3.app.example/rest/index.php?ac=friend_nearby&token=" + strToken + "&get_count=" + nGetCount + "&get_direction=" + 1 + "&get_minidata=" + 1 + "&gender=" + nGender + "&exist_photo=" + nExistPhoto + "&get_num=" + nGetNum;
				String strResponse = HttpUrlConnectionUtils.get(url, "", dLongitude, dLatitude);
				// Empty text and "connection_timed_out" are the failure markers checked here; both
				// lead to a 1001 reply with result "false".
				if (strResponse.equals("") || strResponse.equals("connection_timed_out")) {
					sendNearbyFailure(connectionId, strDataId);
					return;
				}
				ObjectMapper mapper = new ObjectMapper();
				Android2GearData data = null;
				try {
					data = mapper.readValue(strResponse, Android2GearData.class);  
					// Boolean.parseBoolean gives true only for "true" in any case, so a server
					// value such as "1", "yes" or null sets result "false".
					if (Boolean.parseBoolean(data.getSuccess())) {
						data.setResult("true");
					} else {
						data.setResult("false");
					}
					
					Message msg = mUIHandler.obtainMessage(MESSAGE_GET_NEARBY_DATA_SUCCESS);
					Bundle bundle = new Bundle();
					bundle.putString(KEY_GEAR_DATA_ID, strDataId);
					bundle.putSerializable(KEY_GEAR_DATA, data);
					msg.arg1 = connectionId;
					msg.obj = bundle;
					msg.sendToTarget();						
				} catch (JsonParseException e) {
					e.printStackTrace();
					sendNearbyFailure(connectionId, strDataId);
				} catch (JsonMappingException e) {
					e.printStackTrace();
					sendNearbyFailure(connectionId, strDataId);
				} catch (IOException e) {
					e.printStackTrace();
					sendNearbyFailure(connectionId, strDataId);
				}
			}
		}).start();
	}
	
	private void sendNearbyFailure(int connectionId, String strDataId) {
		// Every nearby failure, parse errors included, uses CONNECTION_TIME_OUT and stores 1001 in
		// the Bundle, because that case reads its response type from there.
		Message msg = mUIHandler.obtainMessage(CONNECTION_TIME_OUT);
		Android2GearData data = new Android2GearData();
		data.setResult("false");
		Bundle bundle = new Bundle();
		bundle.putString(KEY_GEAR_DATA_ID, strDataId);
		bundle.putSerializable(KEY_GEAR_DATA, data);
		bundle.putInt(KEY_GEAR_DATA_TYPE, 1001);
		msg.arg1 = connectionId;
		msg.obj = bundle;
		msg.sendToTarget();
	}
	
	
	/**
	 * Runs followUserFromServer on its own thread because it performs a blocking HTTP call.
	 */
	public void followUser(final int connectionId, final String strDataId, final int girlId, final String girlName, final int type) {

		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				followUserFromServer(connectionId, strDataId, girlId, girlName, type);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	
	
	/**
	 * 关注或取消关注用户
	 * @param girlId
	 * @param type：3:关注 4:取消关注
	 * @return 总是 null
	 */
	private BaseStruct followUserFromServer(final int connectionId, final String strDataId, int girlId, String girlName, int type) {
		// The peer's reply (result "true", with id and name echoed) is posted before the server
		// request, and the server's answer is never read.
		Android2GearData data = new Android2GearData();
		data.setResult("true");
		data.setU_id(girlId);
		data.setName(girlName);
		Message msg = mUIHandler.obtainMessage(MESSAGE_FORROW_USER);
		msg.arg1 = connectionId;
		msg.arg2 = type;
		Bundle bundle = new Bundle();
		bundle.putString(KEY_GEAR_DATA_ID, strDataId);
		bundle.putSerializable(KEY_GEAR_DATA, data);
		msg.obj = bundle;
		msg.sendToTarget();
		
		BaseStruct mBaseStruct = null;
		if (mSettings == null) {
			mSettings = getSharedPreferences("settings", MODE_PRIVATE);
		}
		String strToken = mSettings.getString("token", "");
		
		String method = "followUser";
		// type is sent as action_type, so 3 and 4 reach the server unchanged.
		String url = "https://api3.app.example/rest/index.php?ac=" + method + "&user_id=" + girlId + "&action_type=" + type + "&token=" + strToken;
		HttpUrlConnectionUtils.get(url, "");
		
		return mBaseStruct;
	}

	/**
	 * 检查用户是否登陆过
	 * @return
	 */
	private boolean checkToken(final int connectionId, final String strDataId) {
		// Returns true when login is needed, that is when the stored token is empty or
		// token_expired is set. In both cases the peer gets a 1100 dialog, every tracked activity
		// is finished and LoginActivity is started.
		boolean isNeedLogin = false;

		if (mSettings == null) {
			mSettings = getSharedPreferences("settings", MODE_PRIVATE);
		}
		
		String strToken = mSettings.getString("token", "");
		if (strToken.equals("")) {
			// show dialog 
			Android2GearData data = new Android2GearData();
			data.setResult("true");
			data.setM_detail(getString(R.string.gear_dialog_need_login_id));
			Message msg = mUIHandler.obtainMessage(MESSAGE_SHOW_DIALOG);
			msg.arg1 = connectionId;
			Bundle bundle = new Bundle();
			bundle.putString(KEY_GEAR_DATA_ID, strDataId);
			bundle.putSerializable(KEY_GEAR_DATA, data);
			msg.obj = bundle;
			msg.sendToTarget();
			
			isNeedLogin = true;
			
			// 关闭Activity，跳转回到登录界面
			if (null != MyApplication.mAllActivity) {
				for (Activity activity : MyApplication.mAllActivity) {
					if (null != activity) {
						activity.finish();
					}
				}
			}
			Intent i = new Intent(this, LoginActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is required because a Service has no activity task to start
			// into.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);			
		} else {
			boolean needToLogin = mSettings.getBoolean("token_expired", false);
			if (needToLogin) {
				// show dialog
				Android2GearData data = new Android2GearData();
				data.setResult("true");
				data.setM_detail(getString(R.string.gear_dialog_need_to_retry_to_login));
				Message msg = mUIHandler.obtainMessage(MESSAGE_SHOW_DIALOG);
				msg.arg1 = connectionId;
				Bundle bundle = new Bundle();
				bundle.putString(KEY_GEAR_DATA_ID, strDataId);
				bundle.putSerializable(KEY_GEAR_DATA, data);
				msg.obj = bundle;
				msg.sendToTarget();				
								
				isNeedLogin = true;

				// 关闭Activity，跳转回到登录界面
				if (null != MyApplication.mAllActivity) {
					for (Activity activity : MyApplication.mAllActivity) {
						if (null != activity) {
							activity.finish();
						}
					}
				}
				Intent i = new Intent(this, LoginActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);					
				
			}
		}

		return isNeedLogin;
	}

	
	/**
	 * 检查网络状况
	 * @return
	 */
	private boolean checkNetStatus(final int connectionId, final String strDataId) {
		// Returns false after posting a 1101 reply with the no-network text; receiveData stops on
		// false.
		boolean isConnectNet = NetState.isConnect(this);

		if (!isConnectNet) {
			// show dialog	
			Android2GearData data = new Android2GearData();
			data.setResult("true");
			data.setM_detail(getString(R.string.gear_dialog_fail_to_link_network));
			Message msg = mUIHandler.obtainMessage(MESSAGE_NETSTATE_UNCONNECT);
			msg.arg1 = connectionId;
			Bundle bundle = new Bundle();
			bundle.putString(KEY_GEAR_DATA_ID, strDataId);
			bundle.putSerializable(KEY_GEAR_DATA, data);
			msg.obj = bundle;
			msg.sendToTarget();
		}

		return isConnectNet;
	}
	
	
	/**
	 * SendMessageTask class
	 */
	private class SendMessageTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Holds the raw POST response; onPostExecute does not inspect it.
		 */
		private String response;

		private int msgType;
		private int mGirlId;
		private String mContent = "";
		private String mToken;
		private final String serverURL = "https://api3.app.example/rest/index.php";
		private int mConnectionId; // gear
		private String mGearDataId; // gear

		public SendMessageTask(int connectionId, String strDataId, int msgType, int girlId, String content) {
			this.msgType = msgType;
			mConnectionId = connectionId;
			mGearDataId = strDataId;
			mGirlId = girlId;
			mContent = content;
			// The token is read when the task is built, on the caller's thread, not in
			// doInBackground.
			if (null == mSettings) {
				mSettings = getSharedPreferences("settings", MODE_PRIVATE);
			}
			mToken = mSettings.getString("token", "");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Android2GearData data = new Android2GearData();
			data.setResult("true");
			data.setU_id(mGirlId);
			data.setName(mContent);
			Bundle bundle = new Bundle();
			bundle.putString(KEY_GEAR_DATA_ID, mGearDataId);
			bundle.putSerializable(KEY_GEAR_DATA, data);
			Message msg = mUIHandler.obtainMessage(MESSAGE_SAY_HI);
			msg.arg1 = mConnectionId;
			msg.obj = bundle;
			msg.sendToTarget();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			SendMessagePar mSendMessagePar = new SendMessagePar();
			// Content stays empty; the server gets the recipient as fid, the message type, the
			// token and big_id "0".
			mSendMessagePar.setAc("user_send_pm");
			mSendMessagePar.setContent("");
			mSendMessagePar.setFid(mGirlId);
			mSendMessagePar.setMsg_type(msgType);
			mSendMessagePar.setToken(mToken);
			mSendMessagePar.setBig_id("0");
			
			String jsonParams = JsonUtils.genJson(mSendMessagePar);
			try {
				response = HttpUrlConnectionUtils.post(serverURL, jsonParams, "application/json;charset=UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void v) {
			super.onPostExecute(v);
		}
	}
	
	
	//debug output, disabled
	public void showToast(final String text) {
	}
}
