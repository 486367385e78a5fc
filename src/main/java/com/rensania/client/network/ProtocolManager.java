/*
 * Builds GET requests for the order client's server API from the Account, ClientFormData and
 * DeviceCommon singletons, hands them to one networker, and turns the asynchronous replies into
 * shared-state updates and broadcast intents. Each Send method tags its RequestWrapper with a
 * request code, and onResponce switches on that code. It parses the JSON body with Gson only on
 * HTTP 200, writes the results into the shared singletons, and broadcasts an action for the UI.
 * init must run before GetInstance returns a usable object, and destory stops the networker and
 * drops the instance. Some replies start further work: the user-info reply triggers the coupon
 * fetch, and the client check starts a background download of the share image.
 */
package com.rensania.client.network;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.rensania.client.Constants;
import com.rensania.client.data.Account;
import com.rensania.client.data.ClientFormData;
import com.rensania.client.data.DeviceCommon;
import com.rensania.client.data.ShunFengFormData;
import com.rensania.client.network.request.BindPhoneReq;
import com.rensania.client.network.request.CancelOrderReq;
import com.rensania.client.network.request.CheckClientReq;
import com.rensania.client.network.request.GetUserInfoReq;
import com.rensania.client.network.request.QueryCurrentOrderReq;
import com.rensania.client.network.request.SendOrderReq;
import com.rensania.client.network.response.BillListResp;
import com.rensania.client.network.response.BillResp;
import com.rensania.client.network.response.BindPhoneResp;
import com.rensania.client.network.response.CancelOrderResp;
import com.rensania.client.network.response.CheckClientResp;
import com.rensania.client.network.response.GetCouponsResp;
import com.rensania.client.network.response.GetHistoryResp;
import com.rensania.client.network.response.GetUserInfoResp;
import com.rensania.client.network.response.QueryCurrentOrderResp;
import com.rensania.client.network.response.QueryCurrentOrderResp2;
import com.rensania.client.network.response.RegTokenResp;
import com.rensania.client.network.response.SendOrderResp;
import com.rensania.client.test.LocalTestNetworker;
import com.rensania.common.CommonConstants;
import com.rensania.common.Utils;
import com.rensania.common.data.DriverInformation;

import vallaza.common.net.HttpPackageNetworker;
import vallaza.common.net.RequestWrapper;
import vallaza.common.net.ResponceWrapper;
import vallaza.common.ui.img.ImageCache;
import vallaza.common.util.BitmapUtils;
import vallaza.common.util.CommonUtils;
import vallaza.common.util.SimpleChiper;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * Registered as the networker's response listener in the constructor, so each reply to a request
 * sent from here comes back through onResponce. The single instance lives in the static field
 * below.
 */
public class ProtocolManager implements HttpPackageNetworker.ResponceListener
{

	/**
	 * Created and started in the constructor and set to null by destory, so Send methods must not
	 * be called on a reference kept after destory.
	 */
	private HttpPackageNetworker networker;
	private Context appCtx;
	private static ProtocolManager instance=null;
	/**
	 * Basic data version read from the private preference file at construction, 0 when the key is
	 * absent.
	 */
	private int dataVersion=0;
	
	private ProtocolManager(Context ctx)
	{
		// The application context is kept instead of the caller's, so the long-lived singleton
		// does not hold on to whatever short-lived context was passed to init.
		appCtx=ctx.getApplicationContext();
		SharedPreferences sp=ctx.getSharedPreferences(Constants.PREFSAVE_FILENAME, Context.MODE_PRIVATE);
		dataVersion=sp.getInt(Constants.SaveKeys.KEY_BASIC_DATA_VERSION, 0);
		networker=new LocalTestNetworker(ctx);
		// The listener is attached before start, so replies produced once the networker runs
		// already have a receiver.
		networker.setResponceListener(this);

		networker.start();
	}
	
	/**
	 * Stops the networker, then clears the fields and the static instance so that a later init
	 * builds a new manager with a new networker. Calling it when no instance exists does nothing.
	 */
	public static synchronized void destory()
	{
		if(instance!=null)
		{
			instance.networker.stop();
			instance.networker=null;
			instance.appCtx=null;
			instance=null;
		}
	}
	
	/**
	 * Creates the singleton only on the first call. Later calls, even with another context, are
	 * ignored until destory clears the instance.
	 */
	public static synchronized void init(Context ctx)
	{
		if(instance==null)
		{
			instance=new ProtocolManager(ctx);
		}
	}
	
	/**
	 * Returns null before init and after destory; it never creates the instance itself.
	 */
	public static final synchronized ProtocolManager GetInstance()
	{
		return instance;
	}
	
	/**
	 * Turns any value into a UTF-8 form-encoded query value. For example, "a b&c" becomes
	 * "a+b%26c", and a null value becomes the text "null". If the encoding were unsupported, the
	 * raw text would be returned instead.
	 */
	private static String encodeParam(Object value)
	{
		String s=String.valueOf(value);
		try
		{
			return URLEncoder.encode(s, "UTF-8");
		}catch(UnsupportedEncodingException e)
		{
			return s;
		}
	}
	
	
	
	/**
	 * The phone and key go only into the request bean, and the URL has no query string. The reply
	 * is handled in the REQ_CODE_CHECK_CLIENT branch of onResponce.
	 */
	public boolean SendCheckAccountPkg(String phoneNumber,String bindKey)
	{
		String url=Constants.SERVICE_BASE_URL+"/exam/check-version";
		CheckClientReq bean=new CheckClientReq();
		bean.magicCode="YOUR_MAGIC_CODE";
		bean.phone=phoneNumber;
		bean.key=bindKey;
		
		RequestWrapper reqWrapper=new RequestWrapper();
		reqWrapper.requestBean=bean;
		HttpRequestBase req=null;
		req=new HttpGet(url);
		reqWrapper.reqCode=Constants.Request.REQ_CODE_CHECK_CLIENT;
		reqWrapper.req=req;
		return networker.sendPkg(reqWrapper);
	}
	
	
	/**
	 * Requests the bill list for the bound user. The reply is routed to
	 * handleResponce_GetBillList.
	 */
	public boolean SendGetBillList()
	{
		String token=Account.getInstance().getBindKey();
		String user_id=Account.getInstance().getUserId();
		String url=Constants.SERVICE_BASE_URL+"/user/book-order-list?token="+token+"&user_id="+user_id;
		RequestWrapper reqWrapper=new RequestWrapper();
		HttpRequestBase req=new HttpGet(url);
		reqWrapper.reqCode=Constants.Request.REQ_CODE_GETBILLLIST;
		reqWrapper.req=req;
		reqWrapper.requestBean=null;
		return networker.sendPkg(reqWrapper);
	}
	
	
	/**
	 * Stores a non-empty bill list in DeviceCommon and broadcasts success. A null, failed or empty
	 * reply broadcasts nothing, so listeners must not wait for a failure intent.
	 */
	private void handleResponce_GetBillList(BillListResp resp)
	{
		if(resp==null||resp.info==null||resp.info.isEmpty())
		{
			return;
		}
		DeviceCommon.GetInstance().setTmpBillForQuery(resp.info);
		Intent intent=new Intent(Constants.Action.ACTION_BILLLIST_SUCCESS);
		appCtx.sendBroadcast(intent);
		
	}
	
	
	/**
	 * Reports a share with only the token and user id. The request carries no bean.
	 */
	public boolean SendReportShareSuccess()
	{
		String token=Account.getInstance().getBindKey();
		String user_id=Account.getInstance().getUserId();
		String url=Constants.SERVICE_BASE_URL+"/user/user-share?token="+token+"&user_id="+user_id;
		RequestWrapper reqWrapper=new RequestWrapper();
		HttpRequestBase req=new HttpGet(url);
		reqWrapper.reqCode=Constants.Request.REQ_CODE_SHARE;
		reqWrapper.req=req;
		reqWrapper.requestBean=null;
		return networker.sendPkg(reqWrapper);
	}
	
	
	/**
	 * Sends the star value as evaluate_level for the latest undone order, without checking that an
	 * order id is stored.
	 */
	public boolean SendPingjiaOrder(int star)
	{
		String token=Account.getInstance().getBindKey();
		String user_id=Account.getInstance().getUserId();
		String order_id=Account.getInstance().getLatestUndoneOrder();
		String url=Constants.SERVICE_BASE_URL+"/order/evaluate?token="+token+"&user_id="+user_id+
				"&order_id="+order_id+"&evaluate_level="+star;
		RequestWrapper reqWrapper=new RequestWrapper();
		HttpRequestBase req=new HttpGet(url);
		reqWrapper.reqCode=Constants.Request.REQ_CODE_PINGJIA;
		reqWrapper.req=req;
		reqWrapper.requestBean=null;
		return networker.sendPkg(reqWrapper);
	}
	

	/**
	 * Every receipt field passes through encodeParam, because names, addresses and titles can
	 * contain spaces, '&' or non-ASCII text that would otherwise break the query string.
	 */
	public boolean SendNeedBill(String ids,String name,String phone,String addr,String title)
	{
		String token=Account.getInstance().getBindKey();
		String user_id=Account.getInstance().getUserId();
		
		String url=Constants.SERVICE_BASE_URL+"/user/deal-book?token="+token+"&user_id="+user_id+
		"&receipt_recipients="+encodeParam(name)+"&receipt_telephone="+encodeParam(phone)+"&receipt_address="+encodeParam(addr)+
		"&ids="+encodeParam(ids)+"&receipt_title="+encodeParam(title);
		
		RequestWrapper reqWrapper=new RequestWrapper();
		HttpRequestBase req=new HttpGet(url);
		reqWrapper.reqCode=Constants.Request.REQ_CODE_NEED_BILL;
		reqWrapper.req=req;
		reqWrapper.requestBean=null;
		return networker.sendPkg(reqWrapper);
	}
	
	
	/**
	 * The bean keeps the phone so that the bind-phone branch of onResponce stores exactly the
	 * number that was verified.
	 */
	public boolean SendBindPhonePkg(String phone,String checknum)
	{
		String url=Constants.SERVICE_BASE_URL+"/login/new-login?user_telephone="+encodeParam(phone)+"&verCode="+encodeParam(checknum);
		BindPhoneReq bean=new BindPhoneReq();
		bean.magicCode="YOUR_MAGIC_CODE";
		bean.phone=phone;
		bean.verCode=checknum;
		
		RequestWrapper reqWrapper=new RequestWrapper();
		HttpRequestBase req=null;
		req=new HttpGet(url);
		reqWrapper.reqCode=Constants.Request.REQ_CODE_BIND_PHONE;
		reqWrapper.req=req;
		reqWrapper.requestBean=bean;
		return networker.sendPkg(reqWrapper);
	}
	
	
	/**
	 * Asks the server to send a verification code to the phone. The request has no bean.
	 */
	public boolean SendRequestSendVerificationCode(String phone)
	{
		String url=Constants.SERVICE_BASE_URL+"/login/send-ver-code?user_telephone="+encodeParam(phone);
		RequestWrapper reqWrapper=new RequestWrapper();
		HttpRequestBase req=null;
		req=new HttpGet(url);
		reqWrapper.reqCode=Constants.Request.REQ_CODE_REQ_VERIFICATION_CODE;
		reqWrapper.req=req;
		return networker.sendPkg(reqWrapper);
	}
	
	/**
	 * Starts the user-info chain. It returns false and sends nothing unless both a bound phone and
	 * a bind key exist. On reply, onResponce updates the account and then calls
	 * SendSyncUserInfosForCoupon.
	 */
	public boolean SendSyncUserInfos()
	{
		String phoneNumber=Account.getInstance().getBindPhoneNumber();
		String bindKey=Account.getInstance().getBindKey();
		if(TextUtils.isEmpty(phoneNumber)||TextUtils.isEmpty(bindKey))
		{
			return false;
		}
		
		String url=Constants.SERVICE_BASE_URL+"/login/token-login?token="+bindKey;
		GetUserInfoReq bean=new GetUserInfoReq();
		bean.magicCode="YOUR_MAGIC_CODE";
		bean.phone=phoneNumber;
		bean.key=bindKey;
		RequestWrapper reqWrapper=new RequestWrapper();
		HttpRequestBase req=null;
		req=new HttpGet(url);
		reqWrapper.reqCode=Constants.Request.REQ_CODE_GET_USER_INFO;
		reqWrapper.req=req;
		reqWrapper.requestBean=bean;
		return networker.sendPkg(reqWrapper);
	}
	
	/**
	 * Has the same precondition as SendSyncUserInfos. onResponce calls it after user info, and
	 * when it returns false there, the user-info result is broadcast at once instead.
	 */
	public boolean SendSyncUserInfosForCoupon()
	{
		String phoneNumber=Account.getInstance().getBindPhoneNumber();
		String bindKey=Account.getInstance().getBindKey();
		String userId=Account.getInstance().getUserId();
		if(TextUtils.isEmpty(phoneNumber)||TextUtils.isEmpty(bindKey))
		{
			return false;
		}
		
		String url=Constants.SERVICE_BASE_URL+"/user/user-coupon-info?token="+bindKey+"&user_id="+userId;
		GetUserInfoReq bean=new GetUserInfoReq();
		bean.magicCode="YOUR_MAGIC_CODE";
		bean.phone=phoneNumber;
		bean.key=bindKey;
		RequestWrapper reqWrapper=new RequestWrapper();
		HttpRequestBase req=null;
		req=new HttpGet(url);
		reqWrapper.reqCode=Constants.Request.REQ_CODE_GET_USER_INFO_COUPON;
		reqWrapper.req=req;
		reqWrapper.requestBean=bean;
		return networker.sendPkg(reqWrapper);
	}
	
	/**
	 * Loads page 1 of the order history into the main history list.
	 */
	public boolean SendSyncUserInfosForHistory()
	{
		return SendSyncUserInfosForHistory(1, Constants.Request.REQ_CODE_GET_USER_INFO_HISTORY);
	}
	
	/**
	 * The caller's request code picks the reply handler. REQ_CODE_GET_USER_INFO_HISTORY replaces
	 * the stored history and saved addresses, while REQ_CODE_GET_USER_INFO_HISTORY_MORE only fills
	 * the temporary list used for paging.
	 */
	public boolean SendSyncUserInfosForHistory(int page,int req)
	{
		String phoneNumber=Account.getInstance().getBindPhoneNumber();
		String bindKey=Account.getInstance().getBindKey();
		String userId=Account.getInstance().getUserId();
		if(TextUtils.isEmpty(phoneNumber)||TextUtils.isEmpty(bindKey))
		{
			return false;
		}
		
		String url=Constants.SERVICE_BASE_URL+"/user/user-order-info?token="+bindKey+"&user_id="+userId+"&page="+page;
		GetUserInfoReq bean=new GetUserInfoReq();
		bean.magicCode="YOUR_MAGIC_CODE";
		bean.phone=phoneNumber;
		bean.key=bindKey;
		RequestWrapper reqWrapper=new RequestWrapper();
		HttpRequestBase reqHTTP=null;
		reqHTTP=new HttpGet(url);
		reqWrapper.reqCode=req;
		reqWrapper.req=reqHTTP;
		reqWrapper.requestBean=bean;
		return networker.sendPkg(reqWrapper);
	}
	
	
	/**
	 * Returns false and sends nothing when no undone order id is stored. The bean is not read back
	 * by the cancel branch of onResponce.
	 */
	public boolean SendCancelOrder()
	{
		String oid=Account.getInstance().getLatestUndoneOrder();
		if(TextUtils.isEmpty(oid))
		{
			return false;
		}
		
		String bindKey=Account.getInstance().getBindKey();
		String userId=Account.getInstance().getUserId();
		
		String url=Constants.SERVICE_BASE_URL+"/order/cancel-order?token="+bindKey+"&user_id="+userId+"&order_id="+oid;
		CancelOrderReq bean=new CancelOrderReq();
		bean.magicCode="YOUR_MAGIC_CODE";
		bean.user_id=userId;
		bean.order_id=oid;
		bean.key=bindKey;
		RequestWrapper reqWrapper=new RequestWrapper();
		HttpRequestBase reqHTTP=null;
		reqHTTP=new HttpGet(url);
		reqWrapper.reqCode=Constants.Request.REQ_CODE_CANCEL_ORDER;
		reqWrapper.req=reqHTTP;
		reqWrapper.requestBean=bean;
		return networker.sendPkg(reqWrapper);
	}
	
	
	/**
	 * Needs a stored undone order id, like SendCancelOrder, and sends the new style as a query
	 * value.
	 */
	public boolean SendEditCarStyle(int new_car_style)
	{
		String oid=Account.getInstance().getLatestUndoneOrder();
		if(TextUtils.isEmpty(oid))
		{
			return false;
		}
		
		String bindKey=Account.getInstance().getBindKey();
		String userId=Account.getInstance().getUserId();
		
		String url=Constants.SERVICE_BASE_URL+"/order/change-order-car-style?token="+bindKey+"&user_id="+userId+"&order_id="+oid+"&style="+new_car_style;
		RequestWrapper reqWrapper=new RequestWrapper();
		HttpRequestBase reqHTTP=null;
		reqHTTP=new HttpGet(url);
		reqWrapper.reqCode=Constants.Request.REQ_CODE_EDIT_CARSTYLE;
		reqWrapper.req=reqHTTP;
		return networker.sendPkg(reqWrapper);
	}
	
	
	
	
	/**
	 * The order id is also put in the bean, so the reply handler can tell whether the answer still
	 * belongs to the current undone order.
	 */
	public boolean SendQueryCurrentOrderSubject()
	{
		String bindKey=Account.getInstance().getBindKey();
		String userId=Account.getInstance().getUserId();
		String oid=Account.getInstance().getLatestUndoneOrder();
		if(TextUtils.isEmpty(oid))
		{
			return false;
		}
		
		String url=Constants.SERVICE_BASE_URL+"/order/flush-order-status?token="+bindKey+"&order_id="+oid+"&user_id="+userId;
		QueryCurrentOrderReq bean=new QueryCurrentOrderReq();
		bean.magicCode="YOUR_MAGIC_CODE";
		bean.user_id=userId;
		bean.key=bindKey;
		bean.orderid=oid;
		RequestWrapper reqWrapper=new RequestWrapper();
		HttpRequestBase reqHTTP=null;
		reqHTTP=new HttpGet(url);
		reqWrapper.reqCode=Constants.Request.REQ_CODE_GET_CURRENT_ORDER_SUBJECT;
		reqWrapper.req=reqHTTP;
		reqWrapper.requestBean=bean;
		return networker.sendPkg(reqWrapper);
	}
	
	
	/**
	 * get the order datas from "Account" object,and send a network request
	 * @param phoneNumber the phone which you have logined
	 * @param bindKey the bind key which you have logined
	 * @return true means there is a request which will callback later
	 */
	public boolean SendOrderWithCurrentSetInClient(String phoneNumber,String bindKey)
	{		
		// Declared outside the try so that the send happens after it. Any exception while building
		// the request returns false before anything is sent.
		RequestWrapper reqWrapper;
		try
		{
		
		SendOrderReq req=new SendOrderReq();
		ClientFormData data=Account.getInstance().getFormData();
		ShunFengFormData shunFengFormData=Account.getInstance().getShunfengFormData();
		// A ShunFeng form replaces the normal form for the whole order, and only in that case are
		// the passenger count and price set here. Otherwise they keep the request's initial
		// values, which the positive-value checks below use to decide whether to add them.
		if(shunFengFormData!=null)
		{
			data=shunFengFormData;
			req.people=data.getPassenger();
			req.shunfengPrice=shunFengFormData.getShunfengPrice();
		}
		float orderDis=data.getOrderDistance();
		if(orderDis<=0)
		{
			return false;//need order-distance data
		}
		req.carType=data.getCarCatagory();
		req.couponId=data.getUseCouponCode();
		
		// A missing start or destination location throws here, and the catch below returns false,
		// so no half-filled order is sent.
		req.destLat=Utils.catLatLng(data.getDestinationLocation().latitude);
		req.destLng=Utils.catLatLng(data.getDestinationLocation().longitude);
		req.startLat=Utils.catLatLng(data.getStartLocation().latitude);
		req.startLng=Utils.catLatLng(data.getStartLocation().longitude);
		
		
		req.destLocStr=data.getDestinationLocation().geoAddress;
		req.startLocStr=data.getStartLocation().geoAddress;
		
		req.startTimeHour=data.getTimeHour();
		req.startTimeType=data.getTimeType();
		req.startTimeMinute=data.getTimeMinute();
		// For an immediate order the chosen time is ignored and the local clock is used instead.
		// For example, an order placed at 14:05 sends hour 14 and minute 5.
		if(req.startTimeType==CommonConstants.OrderDateType.DAY_RIGHTNOW)
		{
			Date date=new Date();
			req.startTimeHour=date.getHours();
			req.startTimeMinute=date.getMinutes();
		}
		
		
		
		
		req.phone=phoneNumber;
		req.key=bindKey;
		
		String userId=Account.getInstance().getUserId();
		// The timestamp string is built while startTimeType still holds the original constant. The
		// next line replaces it with the server's 0 for immediate and 1 for any other type, so
		// swapping the two lines would pass the wrong type to startTimeToTimestamp.
		String timeStr=Utils.startTimeToTimestamp(req.startTimeType,req.startTimeHour,req.startTimeMinute);
		
		req.startTimeType=(req.startTimeType==CommonConstants.OrderDateType.DAY_RIGHTNOW?0:1);
		String url=Constants.SERVICE_BASE_URL+"/order/add-order?token="+bindKey+
				"&user_id="+userId+"&start_lat="+req.startLat+"&start_lng="+req.startLng+
				"&starLocStr="+encodeParam(req.startLocStr)+"&dest_lat="+req.destLat+"&dest_lng="+req.destLng+
				"&dest_loc_str="+encodeParam(req.destLocStr)+"&car_style="+req.carType+
				"&startTimeType="+req.startTimeType+"&startTimeStr="+encodeParam(timeStr)+
				"&est_distance="+orderDis;
		// Optional parameters are appended only when positive, so a coupon id of 0, no passengers
		// or no price leave them out of the URL.
		if(req.couponId>0)
		{
			url+="&coupon_id="+req.couponId;
		}
		if(req.people>0)
		{
			url+="&order_peoples="+req.people;
		}
		if(req.shunfengPrice>0)
		{
			url+="&price="+req.shunfengPrice;
		}
		
		
		
		reqWrapper=new RequestWrapper();
		HttpRequestBase reqHTTP=null;
		reqHTTP=new HttpGet(url);
		reqWrapper.reqCode=Constants.Request.REQ_CODE_SEND_ORDER;
		reqWrapper.req=reqHTTP;
		reqWrapper.requestBean=req;
		}catch(Exception e)
		{
			return false;
		}
		return networker.sendPkg(reqWrapper);
	}
	
	
	/**
	 * Runs loadAndSave on a new thread for each call, so the response handler is not held up by
	 * the download. Any exception it throws is swallowed.
	 */
	private void downloadPic(String url)
	{
		final String picUrl=url;
		new Thread()
		{
			public void run()
			{
				try
				{
					loadAndSave(picUrl);
				}catch(Exception e)
				{}
			}
		}.start();
	}
	
	/**
	 * Downloads each URL at most once while its file exists. The file name is PIC_DOWNLOAD_CACHE
	 * plus the MD5 of the URL, and an existing file skips the download. A failed open or decode
	 * leaves bm null, so nothing is saved.
	 */
	private void loadAndSave(String url)throws Exception
	{
		if(!TextUtils.isEmpty(url))
		{
			String fn=CommonConstants.PIC_DOWNLOAD_CACHE+SimpleChiper.encodeAsMd5(url);
			File f=new File(fn);
			if(!f.exists())
			{
				InputStream is=null;
				Bitmap bm=null;
				try
				{
					is=new URL(url).openStream();
					bm=BitmapFactory.decodeStream(is);
				}catch(Exception e)
				{
					
				}finally
				{
					if(is!=null)
					{
						try
						{
							is.close();
						}catch(Exception e)
						{}
					}
				}
				
				if(bm!=null)
				{
					// Scales to a fixed 128 by 128 pixels. The original is recycled only when
					// scaling produced a different bitmap, so the bitmap still in use is never
					// freed here.
					final int PIC_WH=128;
					Bitmap thisBmp=BitmapUtils.createScaledBitmap(bm, PIC_WH, PIC_WH,true);
					if(thisBmp!=null&&bm!=thisBmp)
					{
						bm.recycle();
						bm=thisBmp;
					}
					
					// The cache entry is keyed by the same MD5 of the URL that names the file
					// checked above. The bitmap is recycled after saving because nothing else
					// keeps it.
					ImageCache.saveInDiskCache(SimpleChiper.encodeAsMd5(url), bm);
					thisBmp.recycle();
				}


			}
		}
		
	}
	
	
	/**
	 * A non-200 status leaves the parsed reply null, and a parse error leaves it null or marked
	 * with err 99, so each branch takes its failure path. A request code with no branch here is
	 * ignored.
	 */
	@Override
	public void onResponce(ResponceWrapper responce)
	{
		Gson gson=new Gson();
		
		if  (responce.reqCode==Constants.Request.REQ_CODE_GETBILLLIST)
		{
			BillListResp resp=null;
			try
			{
				if (responce.respCode==HttpStatus.SC_OK)
				{
					resp=gson.fromJson(responce.respBody, BillListResp.class);
				}
			}catch(Exception e){}
			
			this.handleResponce_GetBillList(resp);
		}else if (responce.reqCode==Constants.Request.REQ_CODE_REG_PHONE_FORT_VERIFICATION)
		{
			RegTokenResp resp=null;
			try
			{
				if (responce.respCode==HttpStatus.SC_OK)
				{
					resp=gson.fromJson(responce.respBody, RegTokenResp.class);
				}
			}catch(Exception e)
			{
				resp=new RegTokenResp();
				resp.err=99;
			}
			
			if(resp!=null&&(resp.err==0||resp.err==1002))
			{
				String token=resp.token;
			}
		}else if (responce.reqCode==Constants.Request.REQ_CODE_CHECK_CLIENT)
		{
			CheckClientResp resp=null;
			try
			{
				if (responce.respCode==HttpStatus.SC_OK)
				{
					resp=gson.fromJson(responce.respBody, CheckClientResp.class);
				}
			}catch(Exception e){}
			
			// A missing or unreadable check reply still broadcasts ACTION_CHECK_ACCOUNT_DONE so
			// the caller can go on. Each path of this branch sends exactly one of
			// ACTION_CHECK_ACCOUNT_DONE or ACTION_NEW_VERSION.
			if(resp==null)
			{
				Intent intent=new Intent(Constants.Action.ACTION_CHECK_ACCOUNT_DONE);
				appCtx.sendBroadcast(intent);
			}else
			{
				DeviceCommon.GetInstance().setCarCatagories(resp.car_style);
				
				CheckClientResp.CheckClientRespAD ad=resp.getAd();
				if(ad!=null&&("1".equals(ad.advertisement_status)||ad.advertisement_status==null))
				{
					String adurl=(ad.advertisement_url==null?null:ad.advertisement_url.trim());
					if(TextUtils.isEmpty(adurl))
					{
						DeviceCommon.GetInstance().setAdUrl(null);
					}else
					{
						if(!ad.advertisement_url.startsWith("http"))
						{
							DeviceCommon.GetInstance().setAdUrl("http://static.example"+ad.advertisement_url);
						}else
						{
							DeviceCommon.GetInstance().setAdUrl(ad.advertisement_url);
						}
					}
					
				}
				
				
				CheckClientResp.CheckClientRespWX wx=resp.getWx_config();
				if(wx!=null)
				{
					// The distance factor, share settings and maximum wait are stored as received.
					// The share icon is fetched in the background, with the same host prefix added
					// to paths that do not start with "http".
					DeviceCommon.GetInstance().setDistance_xishu(wx.GetDistance_lenAsFloat());
					DeviceCommon.GetInstance().setWxShareIcon(wx.weixin_pic);
					DeviceCommon.GetInstance().setWxShareLink(wx.weixin_link);
					DeviceCommon.GetInstance().setWxShareTitle(wx.weixin_title);
					
					if(!TextUtils.isEmpty(wx.weixin_pic))
					{
						if(wx.weixin_pic.startsWith("http"))
						{
							downloadPic(wx.weixin_pic);
						}else
						{
							if(!wx.weixin_pic.startsWith("http:"))
							{
								downloadPic("http://static.example"+wx.weixin_pic);
							}else
							{
								downloadPic(wx.weixin_pic);
							}
						}
						
					}
					DeviceCommon.GetInstance().setMaxWaitMinute(wx.wait_order_time);
				}
				
				// A server version above the built-in one announces an update, with must-upgrade
				// true only when update_install is 1. Otherwise the check simply completes.
				if(resp.info!=null&&resp.info.client_version>Constants.CLIENT_HARDCODE_VERSION)
				{
					Intent intent=new Intent(Constants.Action.ACTION_NEW_VERSION);
					intent.putExtra(Constants.Extras.EXTRA_VERSION, resp.info.client_version);
					intent.putExtra(Constants.Extras.EXTRA_DOWNLOAD_URL, resp.info.download_url);
					intent.putExtra(Constants.Extras.EXTRA_MUST_UPGRADE, resp.info.update_install==1);
					appCtx.sendBroadcast(intent);
				}else
				{
					Intent intent=new Intent(Constants.Action.ACTION_CHECK_ACCOUNT_DONE);
					appCtx.sendBroadcast(intent);
				}

			}
			
		}else if (responce.reqCode==Constants.Request.REQ_CODE_BIND_PHONE)
		{
			// Only a JSON syntax error is turned into err 99 here; any other exception thrown
			// while parsing leaves onResponce.
			BindPhoneResp resp=null;
			try
			{
				if (responce.respCode==HttpStatus.SC_OK)
				{
					resp=gson.fromJson(responce.respBody, BindPhoneResp.class);
				}
			}catch(JsonSyntaxException e){resp=new BindPhoneResp();resp.err=99;}
			
			Intent intent=new Intent(Constants.Action.ACTION_BIND_PHONE_RESULT);
			// Success needs err 0 and a user with a token. The phone is then read from the bean
			// sent by SendBindPhonePkg and stored with the token, and the numeric user id is
			// stored as text.
			if(resp==null||resp.err!=0||resp.user==null||resp.user.token==null)
			{
				intent.putExtra(Constants.Extras.EXTRA_SUCCESS, false);
			}else
			{
				//save the phone&sessionId token into account
				BindPhoneReq req=(BindPhoneReq)(responce.requestBean);
				Account.getInstance().bindAccount(req.phone, resp.user.token);
				Account.getInstance().setUserId(""+resp.user.user_id);
				intent.putExtra(Constants.Extras.EXTRA_SUCCESS, true);
			}
			
			appCtx.sendBroadcast(intent);
			
		}else if (responce.reqCode==Constants.Request.REQ_CODE_GET_USER_INFO)
		{
			GetUserInfoResp resp=null;
			try
			{
				if (responce.respCode==HttpStatus.SC_OK)
				{
					resp=gson.fromJson(responce.respBody, GetUserInfoResp.class);
				}
			}catch(Exception e){}
			
			// Only a good reply with a user updates the account. The first ing_order entry with a
			// positive order id becomes the latest undone order, and its car style, status, time
			// and both locations overwrite the form data. Whatever the outcome, the coupon fetch
			// below is attempted next.
			if(resp!=null&&resp.err==0&&resp.user!=null)
			{
				Account.getInstance().setAvatar(resp.user.avatar);
				Account.getInstance().setUserId(String.valueOf(resp.user.user_id));
				Account.getInstance().setUser_isFreeTaxi(resp.user.user_isFreeTaxi);
				if(resp.ing_order!=null&&!resp.ing_order.isEmpty())
				{
					GetUserInfoResp.GetUserInfoRespIngOrder ingOrder=resp.ing_order.get(0);
					if(ingOrder.order_id>0)
					{
						Account.getInstance().setLatestUndoneOrder(String.valueOf(ingOrder.order_id));
						ClientFormData formData=Account.getInstance().getFormData();
						formData.setCarCatagory(ingOrder.car_style);
						formData.setOrderStatus(ingOrder.order_status);
						formData.setTimeHour(ingOrder.startTimeHour);
						formData.setTimeMinute(ingOrder.startTimeMinute);
						formData.setTimeType(ingOrder.startTimeType);
						formData.setDestinationLocation(ingOrder.dest_lat, ingOrder.dest_lng, ingOrder.dest_loc_str);
						formData.setStartLocation(ingOrder.start_lat, ingOrder.start_lng, ingOrder.star_loc_str);
					}
				}
			}
			
			//coupons
			if(!this.SendSyncUserInfosForCoupon())
			{
				// This is reached when the coupon request could not be sent. The result is
				// broadcast here because the coupon branch, which normally sends it, will not run.
				Intent intent=new Intent(Constants.Action.ACTION_USER_INFO_RESULT);
				appCtx.sendBroadcast(intent);
			}
			
		}else if (responce.reqCode==Constants.Request.REQ_CODE_GET_USER_INFO_COUPON)
		{
			GetCouponsResp resp=null;
			try
			{
				if (responce.respCode==HttpStatus.SC_OK)
				{
					resp=gson.fromJson(responce.respBody, GetCouponsResp.class);
				}
			}catch(Exception e){}
			
			// Coupons are replaced and then filtered by DeviceCommon. ACTION_USER_INFO_RESULT is
			// broadcast whether or not parsing succeeded, which ends the chain started by
			// SendSyncUserInfos.
			if(resp!=null&&resp.err==0)
			{
				DeviceCommon.GetInstance().setCoupons(resp.info);
				DeviceCommon.GetInstance().refreshCouponListForInvalidDatas();
				
				Account.getInstance().getFormData().isUseCouponCodeUserManualSetting();
			}
			
			Intent intent=new Intent(Constants.Action.ACTION_USER_INFO_RESULT);
			appCtx.sendBroadcast(intent);
		}else if (responce.reqCode==Constants.Request.REQ_CODE_GET_USER_INFO_HISTORY_MORE)
		{
			GetHistoryResp resp=null;
			try
			{
				if (responce.respCode==HttpStatus.SC_OK)
				{
					resp=gson.fromJson(responce.respBody, GetHistoryResp.class);
				}
			}catch(Exception e){}
			
			// A good reply without history stores null in the temporary list, while a failed reply
			// leaves it untouched. ACTION_MORE_HISTORY_RESULT is sent either way, so listeners
			// read whatever the list holds.
			if(resp!=null&&resp.err==0)
			{
				if(resp.info==null||resp.info.history==null)
				{
					DeviceCommon.GetInstance().setTmpOrderForQuery(null);
				}else
				{
					DeviceCommon.GetInstance().setTmpOrderForQuery(resp.info.history);
				}
			}
			
			Intent intent=new Intent(Constants.Action.ACTION_MORE_HISTORY_RESULT);
			appCtx.sendBroadcast(intent);
		}else if (responce.reqCode==Constants.Request.REQ_CODE_GET_USER_INFO_HISTORY)
		{
			GetHistoryResp resp=null;
			try
			{
				if (responce.respCode==HttpStatus.SC_OK)
				{
					resp=gson.fromJson(responce.respBody, GetHistoryResp.class);
				}
			}catch(Exception e){}
			
			// The rules match the paging branch, but here the main history and the saved order
			// addresses are replaced together.
			if(resp!=null&&resp.err==0)
			{
				if(resp.info==null||resp.info.history==null)
				{
					DeviceCommon.GetInstance().setOrderHistory(null);
					DeviceCommon.GetInstance().saveOrderAddress(null);
				}else
				{
					DeviceCommon.GetInstance().setOrderHistory(resp.info.history);
					DeviceCommon.GetInstance().saveOrderAddress(resp.info.history);
				}
			}
			
			Intent intent=new Intent(Constants.Action.ACTION_USER_INFO_RESULT);
			appCtx.sendBroadcast(intent);
		}else if (responce.reqCode==Constants.Request.REQ_CODE_CANCEL_ORDER)
		{
			CancelOrderResp resp=null;
			try
			{
				if (responce.respCode==HttpStatus.SC_OK)
				{
					resp=gson.fromJson(responce.respBody, CancelOrderResp.class);
				}
			}catch(Exception e){}
			
			// A successful cancel clears the undone order and driver and returns the form to
			// waiting. Any failed or unparsed reply sends ACTION_CANCELORDER_FAILED instead.
			if(resp!=null&&resp.err==0)
			{
				ClientFormData formData=Account.getInstance().getFormData();
				Account.getInstance().setLatestUndoneOrder(null);
				formData.setDriverInformation(null);
				formData.setOrderStatus(CommonConstants.OrderStatus.ORDER_STATUS_WAITING);
				
				Intent intent=new Intent(Constants.Action.ACTION_ORDER_CANCELED);
				appCtx.sendBroadcast(intent);
			}else
			{
				Intent intent=new Intent(Constants.Action.ACTION_CANCELORDER_FAILED);
				appCtx.sendBroadcast(intent);
			}
		}else if (responce.reqCode==Constants.Request.REQ_CODE_GET_CURRENT_ORDER_SUBJECT)
		{
			// These start as no data and err 0, so a non-200 reply passes every check below
			// without any change.
			QueryCurrentOrderResp.QueryCurrentOrderRespInfo info=null;
			int resperr=0;
			try
			{
				if (responce.respCode==HttpStatus.SC_OK)
				{
					QueryCurrentOrderResp resp=gson.fromJson(responce.respBody, QueryCurrentOrderResp.class);
					resperr=resp.err;
					info=resp.info;
				}
			}catch(Exception e)
			{
				// A body that does not fit QueryCurrentOrderResp is parsed again as
				// QueryCurrentOrderResp2, whose order field carries the same info. If that fails
				// too, err 99 makes the rest of the branch do nothing.
				try
				{
					QueryCurrentOrderResp2 resp2=gson.fromJson(responce.respBody, QueryCurrentOrderResp2.class);
					resperr=resp2.err;
					info=resp2.order;
				}catch(Exception e2)
				{
					info=null;
					resperr=99;
				}
			}
			
			ClientFormData formData=Account.getInstance().getFormData();
			// err 3 is handled as a cancellation even without order info: the undone order and
			// driver are cleared and the form goes back to waiting.
			if(resperr==3)
			{
				Account.getInstance().setLatestUndoneOrder(null);
				formData.setDriverInformation(null);
				formData.setOrderStatus(CommonConstants.OrderStatus.ORDER_STATUS_WAITING);
				
				Intent intent=new Intent(Constants.Action.ACTION_ORDER_CANCELED);
				appCtx.sendBroadcast(intent);
				return ;
			}
			
			QueryCurrentOrderReq oreq=((QueryCurrentOrderReq)responce.requestBean);
			
			// err 2 only refreshes locations or handles a cancellation. err 0 also stores the
			// order with its price and the driver details.
			if((resperr==0||resperr==2)&&info!=null)
			{
				//info为空时不管resperr是什么，都不处理
				
				if(info!=null)
				{
					info.parseInfo();
				}

				String oldOrderId=Account.getInstance().getLatestUndoneOrder();
				
				if(oldOrderId!=null&&oldOrderId.equals(oreq.orderid))
				{
					//如果当前订单id为空，或与本身的返回值不同，说明订单已更新，那么本订单需要废弃
					if(formData.getOrderStatus()==CommonConstants.OrderStatus.ORDER_STATUS_DONE)
					{
						// Returning here keeps a finished order from being changed by a late poll.
						return ;
					}

					
					// Passenger count and time are filled only when the form has none. A form with
					// time 0:00 adopts the server's status, start hour, minute and type, and this
					// also applies to an order really set for 00:00.
					if(formData.getPassenger()<=0)
					{
						formData.setPassenger(info.order_peoples);
					}
					
					if(formData.getTimeHour()==0&&formData.getTimeMinute()==0)
					{
						formData.setOrderStatus(info.order_status);
						formData.setTimeHour(info.startTimeHour);
						formData.setTimeMinute(info.startTimeMinute);
						formData.setTimeType(info.startTimeType);

					}
					
					if(resperr==2)
					{
						if(info.order_status==CommonConstants.OrderStatus.ORDER_STATUS_CANCELED||info.order_status==CommonConstants.OrderStatus.ORDER_STATUS_CANCELED_DRIVE)
						{
								// A form that is already waiting has handled this cancellation
								// before, so returning avoids a second ACTION_ORDER_CANCELED.
								if(formData.getOrderStatus()==CommonConstants.OrderStatus.ORDER_STATUS_WAITING)
								{
									return;
								}
								Account.getInstance().setLatestUndoneOrder(null);
								formData.setDriverInformation(null);
								formData.setOrderStatus(CommonConstants.OrderStatus.ORDER_STATUS_WAITING);
								Intent intent=new Intent(Constants.Action.ACTION_ORDER_CANCELED);
								appCtx.sendBroadcast(intent);
								return;
						}
						
						// For any other err 2 status, the locations are refreshed and the driver
						// is cleared before ACTION_ORDER_STATUS is sent.
						formData.setDestinationLocation(info.dest_lat, info.dest_lng, info.dest_loc_str);
						formData.setStartLocation(info.start_lat, info.start_lng, info.star_loc_str);
						
						formData.setDriverInformation(null);
						Intent intent=new Intent(Constants.Action.ACTION_ORDER_STATUS);
						appCtx.sendBroadcast(intent);
						
					}else//resperr==0
					{
						// The order with its price is stored before the status check, so even a
						// canceled order's last data is kept in the account.
						Account.getInstance().setCurrentOrderWithPrice(info);
						if(info.order_status==CommonConstants.OrderStatus.ORDER_STATUS_CANCELED||info.order_status==CommonConstants.OrderStatus.ORDER_STATUS_CANCELED_DRIVE)
						{
								Account.getInstance().setLatestUndoneOrder(null);
								formData.setDriverInformation(null);
								formData.setOrderStatus(CommonConstants.OrderStatus.ORDER_STATUS_WAITING);
								Intent intent=new Intent(Constants.Action.ACTION_ORDER_CANCELED);
								appCtx.sendBroadcast(intent);
						}else
						{
							// A live order resets the order time and persists the account before
							// the form is updated.
							Account.getInstance().setOrderTime(0);
							Account.getInstance().persist();
							
							// An unknown local status means the form has not seen this order yet.
							// It takes the server status and full driver details and sends
							// ACTION_ORDER_SUBJECT. Otherwise the status changes and
							// ACTION_ORDER_STATUS is sent.
							if(formData.getOrderStatus()==CommonConstants.OrderStatus.ORDER_STATUS_UNKNOWN)
							{
								formData.getCarCatagory();
								formData.setOrderStatus(info.order_status);
								DriverInformation di=new DriverInformation();
								di.avatar=info.driver_photo;
								di.carNumber=info.car_plate_number;
								di.carColor=info.car_color;
								di.nickname=info.driver_nickname;
								di.cellphone=info.driver_telephone;
								di.cellphone_shunfeng=info.free_ride_telephone;
								di.carBrand=info.car_brand;
								formData.setDriverInformation(di);
								
								Intent intent=new Intent(Constants.Action.ACTION_ORDER_SUBJECT);
								appCtx.sendBroadcast(intent);
							}else
							{
								if(formData.getOrderStatus()!=CommonConstants.OrderStatus.ORDER_STATUS_DONE)
								{
									formData.setOrderStatus(info.order_status);
								}
								
								// Driver details are filled only when the server names a driver
								// and the form has no driver or one without a nickname, so later
								// polls do not replace them.
								if(!TextUtils.isEmpty(info.driver_nickname)
										&&(formData.getDriverInformation()==null||TextUtils.isEmpty(formData.getDriverInformation().nickname)))
								{
									DriverInformation di=new DriverInformation();
									di.avatar=info.driver_photo;
									di.carNumber=info.car_plate_number;
									di.carColor=info.car_color;
									di.nickname=info.driver_nickname;
									di.cellphone=info.driver_telephone;
									di.cellphone_shunfeng=info.free_ride_telephone;
									di.carBrand=info.car_brand;
									formData.setDriverInformation(di);
								}
								formData.getCarCatagory();

								
								Intent intent=new Intent(Constants.Action.ACTION_ORDER_STATUS);
								appCtx.sendBroadcast(intent);
								
								
							}
						}
					}
				}
			}
			
		}else if (responce.reqCode==Constants.Request.REQ_CODE_SEND_ORDER)
		{
			SendOrderResp resp=null;
			try
			{
				if (responce.respCode==HttpStatus.SC_OK)
				{
					resp=gson.fromJson(responce.respBody, SendOrderResp.class);
				}
			}catch(Exception e){}
			
			ClientFormData formData=Account.getInstance().getFormData();
			if(resp!=null&&(resp.err==0||resp.err==12||resp.err==17))//err=17表示当前车型不可用，但可以返回几个可用
			{
				// The reply is applied only while the form is still in CLIENT_ORDERING. In any
				// other state a successful reply is dropped without a broadcast.
				if(formData.getOrderStatus()==CommonConstants.OrderStatus.ORDER_STATUS_CLIENT_ORDERING)
				{
					if(resp.info!=null)
					{
						Account.getInstance().setOrderTime(resp.info.order_time);
					}else
					{
						Account.getInstance().setOrderTime(0);
					}
					// The new order id becomes the latest undone order, which
					// SendQueryCurrentOrderSubject, SendCancelOrder and SendEditCarStyle read
					// next.
					Account.getInstance().setLatestUndoneOrder(String.valueOf(resp.order_id));
					formData.setOrderStatus(CommonConstants.OrderStatus.ORDER_STATUS_ORDERING);
					Intent intent=new Intent(Constants.Action.ACTION_ORDER_SUCCESS);
					if(resp.err==17)
					{
						// take the first supported car style out of the raw "car_style" object
						int carstyle_support=-1;
						String carstyle_name_s=null;
						// The body is searched as text. For example, with
						// "car_style":{"Van":5,"Bus":7} the text between the braces is
						// "Van":5,"Bus":7 and its first pair is "Van":5. That gives style 5 and
						// the name Van once the quotes are cut off and CommonUtils.decodeUnicode
						// runs. A body without the key keeps -1 and null.
						int idx=responce.respBody.indexOf("\"car_style\":{");
						if(idx>0)
						{
							idx+="\"car_style\":{".length();
							int endIdx=responce.respBody.indexOf('}', idx);
							if(endIdx>idx)
							{
								String s=responce.respBody.substring(idx, endIdx).trim();
								// Text of two characters or fewer cannot hold a quoted name, a
								// colon and a number, so the defaults stay.
								if(s.length()>2)
								{
									s=s.split(",")[0];
									String[] ss=s.split(":");
									// A pair that does not split into exactly two parts, a
									// non-numeric value, or a name shorter than three characters
									// with its quotes leaves the results at -1 and null.
									if(ss.length==2)
									{
										String s1=ss[1];
										try {
											carstyle_support=Integer.parseInt(s1.trim());
										    carstyle_name_s=ss[0].trim();
										    if(carstyle_name_s.length()>=3)
										    {
										    	carstyle_name_s=CommonUtils.decodeUnicode(carstyle_name_s.substring(1, carstyle_name_s.length()-1));
										    }else
										    {
										    	carstyle_support=-1;
										    	carstyle_name_s=null;
										    }
										}catch(NumberFormatException e)
										{
										   	carstyle_support=-1;
										   	carstyle_name_s=null;
										}
									}
								}
								
							}
						}
						
						
						// These extras are added only for err 17. Listeners get -1 and null when
						// no supported style could be read.
						intent.putExtra("extra.support.carstyle", carstyle_support);
						intent.putExtra("extra.support.carstyle.name", carstyle_name_s);
						
						
					}
					
					appCtx.sendBroadcast(intent);
				}
			}else
			{
				// Any failure, including a non-200 status, clears the undone order and returns the
				// form to waiting, whatever its current status.
				Intent intent=new Intent(Constants.Action.ACTION_ORDER_FAILED);
				Account.getInstance().setLatestUndoneOrder(null);
				formData.setOrderStatus(CommonConstants.OrderStatus.ORDER_STATUS_WAITING);
				appCtx.sendBroadcast(intent);
			}
		}else if (responce.reqCode==Constants.Request.REQ_CODE_NEED_BILL)
		{
			BillResp resp=null;
			try
			{
				if (responce.respCode==HttpStatus.SC_OK)
				{
					resp=gson.fromJson(responce.respBody, BillResp.class);
				}
			}catch(Exception e){}
			
			Intent intent=new Intent(Constants.Action.ACTION_BILL_RESULT);
			// Success is reported only for a parsed reply with err 0. Every path of this branch
			// broadcasts ACTION_BILL_RESULT exactly once.
			if(resp==null||resp.err!=0)
			{
				intent.putExtra(Constants.Extras.EXTRA_SUCCESS, false);
				appCtx.sendBroadcast(intent);
			}else
			{
				
				intent.putExtra(Constants.Extras.EXTRA_SUCCESS, true);
				appCtx.sendBroadcast(intent);
				
			}
		}

		
	}

	@Override
	public void onShouldSaveCookie(List<Cookie> cookies)
	{
		//nothing need do here
	}

	@Override
	public void onShouldSetCookie(BasicCookieStore cookieStore)
	{
		//nothing need do here
	}

}
