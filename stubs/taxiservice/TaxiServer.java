/*
 * Stand-in for the taxi service that the app calls over HTTP. The real one is a dispatch service that
 * commands drivers' phones; it is not rebuilt. This one keeps users, codes, coupons and orders in
 * memory, takes car styles, drivers and the new-user coupons from taxiservice.json, prints the
 * verification codes on the console (the SMS stand-in), and lets each status query move an order
 * one step, as the drivers would. WeChat's pay server is not rebuilt either: wx-pay only answers
 * the prepay fields that the app reads.
 */
package taxiservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class TaxiServer
{
	private static final String RIDE_SHARE="顺风车";

	/** Fields as com.rensania.common.data.CarCatagory reads them. */
	static class Style
	{
		int car_style_id;
		String car_style_name;
		float start_money, per_kilometer_money, per_max_kilometer, per_max_kilometer_money, wait_time_money;
		String night_service_times;
	}

	static class Driver
	{
		String name, phone, plate, color, brand, photo;
		int car_style;
	}

	/** Fields as com.rensania.common.data.Coupon reads them. */
	static class Coupon
	{
		int coupon_id;
		String coupon_title;
		float coupon_discount;
		int amount;
		String coupon_get_datetime;
		int coupon_isUsed;
		int coupon_exp_day;
		String coupon_user_start_time, coupon_user_end_time, coupon_max_monny;
		int car_style_id;
		int userRef_id;
		transient long got;
	}

	static class Data
	{
		List<Style> car_style;
		List<Driver> drivers;
		List<Coupon> coupons;
		Ad ad;
		Share share;
		String distance_length;
		int wait_order_time;
		String download_url;
		String wx_appid;
	}

	static class Ad
	{
		int id;
		String name, pic;
	}

	static class Share
	{
		String pic, link, title;
	}

	static class User
	{
		int id;
		List<Coupon> coupons=new ArrayList<>();
		int shares;
	}

	/**
	 * Written as com.rensania.common.data.Order (history, invoices) and as
	 * QueryCurrentOrderResp.QueryCurrentOrderRespInfo / GetUserInfoRespIngOrder (status, undone order).
	 * Unset fields are left out.
	 */
	static class Order
	{
		int order_id;
		String order_time;
		String startTimeStr;
		int startTimeType, startTimeHour, startTimeMinute;
		int order_status;
		double start_lat, start_lng, dest_lat, dest_lng;
		String star_loc_str, dest_loc_str;
		int car_style, car_style_flg;
		int order_peoples;
		int coupon_id;
		String coupon_title, coupon_discount;
		String order_mileage, order_mileage_money, order_duration_money, order_initiate_rate, order_allTime, order_allMoney;
		String is_night;
		int order_payStatus;
		int evaluate_level;
		String driver_nickname, driver_telephone, driver_photo, car_plate_number, car_color, car_brand, free_ride_telephone;
		transient User user;
		transient Driver driver;
		transient boolean dispatched, invoiced;
		transient float distance, offered, fare;
		transient long created, aboard;
	}

	private final Gson gson=new GsonBuilder().disableHtmlEscaping().create();
	private final HttpServer server;
	private final Data data;
	private final Random random=new Random();
	private final Map<String, String> codes=new HashMap<>();
	private final Map<String, User> users=new HashMap<>();
	private final Map<String, User> tokens=new HashMap<>();
	private final List<Order> orders=new ArrayList<>();
	private int nextUserId=1001, nextOrderId=5001, nextCouponId=301;
	private float clientVersion=1.0f;
	private int updateInstall=0;

	public TaxiServer(int port)
	{
		try(InputStream in=TaxiServer.class.getResourceAsStream("taxiservice.json"))
		{
			data=gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
			server=HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		}catch(IOException e)
		{
			throw new UncheckedIOException(e);
		}
		server.createContext("/", ex -> {
			try
			{
				handle(ex);
			}finally
			{
				ex.close();
			}
		});
	}

	public void start()
	{
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public synchronized void setClientVersion(float version, int updateInstall)
	{
		this.clientVersion=version;
		this.updateInstall=updateInstall;
	}

	/** The last code made for that phone, or null. */
	public synchronized String verCode(String phone)
	{
		return codes.get(phone);
	}

	/** How many share reports the user of that phone has made. */
	public synchronized int shares(String phone)
	{
		User u=users.get(phone);
		return u==null?0:u.shares;
	}

	private synchronized void handle(HttpExchange ex) throws IOException
	{
		String path=ex.getRequestURI().getPath();
		if(path.startsWith("/pic/"))
		{
			String name=path.substring(5);
			InputStream in=name.matches("[a-z0-9]+\\.png")?TaxiServer.class.getResourceAsStream(name):null;
			if(in==null)
			{
				send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			ByteArrayOutputStream buf=new ByteArrayOutputStream();
			in.transferTo(buf);
			in.close();
			send(ex, 200, "image/png", buf.toByteArray());
			return;
		}
		Map<String, String> q=new HashMap<>();
		String raw=ex.getRequestURI().getRawQuery();
		if(raw!=null)
		{
			for(String kv:raw.split("&"))
			{
				int i=kv.indexOf('=');
				if(i>0)
				{
					q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i+1), "UTF-8"));
				}
			}
		}
		String answer;
		try
		{
			answer=answer(path, q);
		}catch(RuntimeException e)
		{
			answer=gson.toJson(err(1));
		}
		if(answer==null)
		{
			send(ex, 404, "text/plain", new byte[0]);
		}else
		{
			send(ex, 200, "application/json; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length==0?-1:body.length);
		if(body.length>0)
		{
			try(OutputStream out=ex.getResponseBody())
			{
				out.write(body);
			}
		}
	}

	private String answer(String path, Map<String, String> q)
	{
		long now=System.currentTimeMillis();
		if(path.equals("/exam/check-version"))
		{
			return gson.toJson(m("err", 0, "car_style", data.car_style,
					"ad", m("advertisement_id", data.ad.id, "advertisement_name", data.ad.name,
							"advertisement_status", "1", "advertisement_url", base()+"/pic/"+data.ad.pic),
					"wx_config", m("distance_length", data.distance_length, "wait_order_time", data.wait_order_time,
							"weixin_pic", base()+"/pic/"+data.share.pic, "weixin_link", base()+data.share.link,
							"weixin_title", data.share.title),
					"info", m("client_version", clientVersion, "update_install", updateInstall,
							"download_url", base()+data.download_url)));
		}
		if(path.equals("/login/send-ver-code"))
		{
			String phone=q.get("user_telephone");
			if(empty(phone))
			{
				return gson.toJson(err(1));
			}
			String code=String.format("%06d", random.nextInt(1000000));
			codes.put(phone, code);
			System.out.println("taxi service: verification code for "+phone+" is "+code);
			return gson.toJson(err(0));
		}
		if(path.equals("/login/new-login"))
		{
			String phone=q.get("user_telephone");
			if(empty(phone)||codes.get(phone)==null||!codes.get(phone).equals(q.get("verCode")))
			{
				return gson.toJson(err(1));
			}
			User u=users.get(phone);
			if(u==null)
			{
				u=new User();
				u.id=nextUserId++;
				for(Coupon t:data.coupons)
				{
					Coupon c=gson.fromJson(gson.toJson(t), Coupon.class);
					c.coupon_id=nextCouponId++;
					c.userRef_id=u.id;
					c.got=now;
					c.coupon_get_datetime=time(now);
					u.coupons.add(c);
				}
				users.put(phone, u);
			}
			String token=UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, u);
			return gson.toJson(m("err", 0, "user", m("token", token, "user_id", u.id)));
		}
		User u=tokens.get(q.get("token"));
		if(u==null)
		{
			return path.startsWith("/user/")||path.startsWith("/order/")||path.startsWith("/login/")?gson.toJson(err(1)):null;
		}
		Order o=null;
		for(Order x:orders)
		{
			if(x.user==u&&String.valueOf(x.order_id).equals(q.get("order_id")))
			{
				o=x;
			}
		}
		switch(path)
		{
		case "/login/token-login":
		{
			Order undone=undone(u);
			// this service makes no first-ride offer, so no user rides free
			return gson.toJson(m("err", 0, "user", m("user_id", u.id, "avatar", "", "user_isFreeTaxi", 0),
					"ing_order", undone==null?Collections.emptyList():Collections.singletonList(undone)));
		}
		case "/user/user-coupon-info":
		{
			List<Coupon> list=new ArrayList<>();
			for(Coupon c:u.coupons)
			{
				if(c.coupon_isUsed==0)
				{
					list.add(c);
				}
			}
			return gson.toJson(m("err", 0, "info", list));
		}
		case "/user/user-order-info":
		{
			List<Order> list=ordersOf(u, false);
			int from=Math.min(list.size(), (Math.max(1, q.containsKey("page")?Integer.parseInt(q.get("page")):1)-1)*10);
			return gson.toJson(m("err", 0, "info", m("history", list.subList(from, Math.min(list.size(), from+10)))));
		}
		case "/user/book-order-list":
			return gson.toJson(m("err", 0, "info", ordersOf(u, true)));
		case "/user/deal-book":
		{
			if(empty(q.get("receipt_title"))||empty(q.get("ids")))
			{
				return gson.toJson(err(1));
			}
			List<Order> chosen=new ArrayList<>();
			for(String id:q.get("ids").split(","))
			{
				Order x=null;
				for(Order y:ordersOf(u, true))
				{
					if(String.valueOf(y.order_id).equals(id.trim()))
					{
						x=y;
					}
				}
				if(x==null||chosen.contains(x))
				{
					return gson.toJson(err(1));
				}
				chosen.add(x);
			}
			float sum=0;
			for(Order x:chosen)
			{
				x.invoiced=true;
				sum+=x.fare;
			}
			return gson.toJson(m("err", 0, "bill_amount", Math.round(sum)));
		}
		case "/user/user-share":
			u.shares++;
			return gson.toJson(err(0));
		case "/order/add-order":
		{
			Style st=style(Integer.parseInt(q.get("car_style")));
			Order old=undone(u);
			if(old!=null)
			{
				return gson.toJson(m("err", 12, "order_id", old.order_id, "info", m("order_time", old.created)));
			}
			o=new Order();
			o.user=u;
			o.order_id=nextOrderId++;
			o.created=now;
			o.order_time=time(now);
			o.start_lat=Double.parseDouble(q.get("start_lat"));
			o.start_lng=Double.parseDouble(q.get("start_lng"));
			o.dest_lat=Double.parseDouble(q.get("dest_lat"));
			o.dest_lng=Double.parseDouble(q.get("dest_lng"));
			o.star_loc_str=q.get("starLocStr");
			o.dest_loc_str=q.get("dest_loc_str");
			o.startTimeType=Integer.parseInt(q.get("startTimeType"));
			o.startTimeStr=q.get("startTimeStr");
			Calendar cal=Calendar.getInstance();
			cal.setTimeInMillis(Long.parseLong(o.startTimeStr.length()<=10?o.startTimeStr+"000":o.startTimeStr));
			o.startTimeHour=cal.get(Calendar.HOUR_OF_DAY);
			o.startTimeMinute=cal.get(Calendar.MINUTE);
			o.distance=Float.parseFloat(q.get("est_distance"));
			o.offered=q.containsKey("price")?Float.parseFloat(q.get("price")):0;
			o.order_peoples=q.containsKey("order_peoples")?Integer.parseInt(q.get("order_peoples")):0;
			o.coupon_id=q.containsKey("coupon_id")?Integer.parseInt(q.get("coupon_id")):0;
			setStyle(o, st);
			o.order_status=(o.car_style_flg==2?0:1);
			orders.add(o);
			Map<String, Object> ans=m("err", 0, "order_id", o.order_id, "info", m("order_time", o.created));
			if(freeDriver(st.car_style_id)!=null)
			{
				return gson.toJson(ans);
			}
			// err 17: the order stands, and "car_style" names a style with a free driver; the name is
			// written in JSON unicode escapes, which the app's raw-body reader decodes
			ans.put("err", 17);
			StringBuilder sb=new StringBuilder();
			for(Style s:data.car_style)
			{
				if(sb.length()==0&&s!=st&&!RIDE_SHARE.equals(s.car_style_name)&&freeDriver(s.car_style_id)!=null)
				{
					sb.append('"');
					for(char c:s.car_style_name.toCharArray())
					{
						sb.append(c<128?String.valueOf(c):String.format("\\u%04x", (int)c));
					}
					sb.append("\":").append(s.car_style_id);
				}
			}
			String json=gson.toJson(ans);
			return json.substring(0, json.length()-1)+",\"car_style\":{"+sb+"}}";
		}
		case "/order/flush-order-status":
			if(o==null||o.order_status==6)
			{
				return gson.toJson(err(3));
			}
			if(o.order_status<=1)
			{
				// the first query sends the order out to the drivers; a later one finds it taken
				Driver d=(o.dispatched?freeDriver(o.car_style):null);
				if(d==null)
				{
					o.dispatched=true;
					return gson.toJson(m("err", 2, "info", o));
				}
				o.driver=d;
				o.driver_nickname=d.name;
				o.driver_telephone=d.phone;
				o.driver_photo=base()+"/pic/"+d.photo;
				o.car_plate_number=d.plate;
				o.car_color=d.color;
				o.car_brand=d.brand;
				o.free_ride_telephone=(o.car_style_flg==2?d.phone:null);
				o.order_status=2;
			}else if(o.order_status==2)
			{
				o.aboard=now;
				o.order_status=3;
			}else if(o.order_status==3)
			{
				charge(o, now);
				o.order_status=4;
			}else if(o.order_status==4)
			{
				o.order_payStatus=0;// paid in cash
				o.order_status=5;
			}
			return gson.toJson(m("err", 0, "info", o));
		case "/order/cancel-order":
			if(o==null||o.order_status>2)
			{
				return gson.toJson(err(1));
			}
			o.order_status=6;
			return gson.toJson(m("err", 0, "orderStatus", 6));
		case "/order/change-order-car-style":
			if(o==null||o.order_status>1)
			{
				return gson.toJson(err(1));
			}
			setStyle(o, style(Integer.parseInt(q.get("style"))));
			return gson.toJson(err(0));
		case "/order/evaluate":
			if(o==null)
			{
				return gson.toJson(err(1));
			}
			o.evaluate_level=Integer.parseInt(q.get("evaluate_level"));
			return gson.toJson(err(0));
		case "/order/wx-pay":
			if(o==null||o.order_status!=4||o.fare<=0)
			{
				return gson.toJson(err(1));
			}
			// The prepay id is built from the clock and the order id rather than issued by
			// WeChat's pay server, and whether the payment then succeeds is decided by the stub
			// PayReq alone.
			return gson.toJson(m("err", 0, "info", m("appid", data.wx_appid,
					"prepay_id", "wx"+Long.toHexString(now)+o.order_id,
					"nonce_str", Long.toHexString(random.nextLong()), "total_fee", Math.round(o.fare*100))));
		default:
			return null;
		}
	}

	/**
	 * Mileage at the style's prices, the waiting minutes since boarding, start_money as the minimum,
	 * night_service_times for a start between 22:00 and 05:00, then the coupon; a ride-share costs
	 * the price the user offered (the app took the coupon off it already).
	 */
	private void charge(Order o, long now)
	{
		Style st=style(o.car_style);
		float km=o.distance*Float.parseFloat(data.distance_length);
		float kmMoney=Math.min(km, st.per_max_kilometer)*st.per_kilometer_money
				+Math.max(0, km-st.per_max_kilometer)*st.per_max_kilometer_money;
		int minutes=(int)((now-o.aboard)/60000);
		float fare=Math.max(kmMoney+minutes*st.wait_time_money, st.start_money);
		boolean night=(o.startTimeHour>=22||o.startTimeHour<5);
		if(night)
		{
			fare*=Float.parseFloat(st.night_service_times);
		}
		Coupon c=null;
		for(Coupon x:o.user.coupons)
		{
			if(x.coupon_id==o.coupon_id&&x.coupon_isUsed==0)
			{
				c=x;
			}
		}
		int hm=o.startTimeHour*100+o.startTimeMinute;
		if(c!=null&&o.car_style_flg!=2&&((c.car_style_id>0&&c.car_style_id!=o.car_style)
				||(!empty(c.coupon_max_monny)&&fare<Float.parseFloat(c.coupon_max_monny))
				||(!empty(c.coupon_user_start_time)&&!empty(c.coupon_user_end_time)&&(hm<hhmm(c.coupon_user_start_time)||hm>hhmm(c.coupon_user_end_time)))
				||(c.coupon_exp_day>0&&now>=c.got+c.coupon_exp_day*86400000L)))
		{
			c=null;// its rules do not hold for this ride
		}
		if(c!=null)
		{
			float off=(c.coupon_discount<1?fare*(1-c.coupon_discount):Math.min(fare, c.coupon_discount));
			c.coupon_isUsed=1;
			o.coupon_title=c.coupon_title;
			if(o.car_style_flg!=2)
			{
				o.coupon_discount=money(off);
				fare-=off;
			}
		}else
		{
			o.coupon_id=0;
		}
		o.order_mileage=money(km);
		o.order_mileage_money=money(kmMoney);
		o.order_allTime=String.valueOf(minutes);
		o.order_duration_money=money(minutes*st.wait_time_money);
		o.order_initiate_rate=money(st.start_money);
		o.is_night=(night?"1":"0");
		o.order_allMoney=money(o.car_style_flg==2?o.offered:fare);
		o.fare=Float.parseFloat(o.order_allMoney);
	}

	private void setStyle(Order o, Style st)
	{
		o.car_style=st.car_style_id;
		o.car_style_flg=(RIDE_SHARE.equals(st.car_style_name)?2:1);
	}

	private Style style(int id)
	{
		for(Style s:data.car_style)
		{
			if(s.car_style_id==id)
			{
				return s;
			}
		}
		throw new IllegalArgumentException("no car style "+id);
	}

	/** A driver of that style who has no accepted, unfinished order. */
	private Driver freeDriver(int styleId)
	{
		for(Driver d:data.drivers)
		{
			boolean busy=false;
			for(Order o:orders)
			{
				busy|=(o.driver==d&&o.order_status>=2&&o.order_status<=4);
			}
			if(d.car_style==styleId&&!busy)
			{
				return d;
			}
		}
		return null;
	}

	private Order undone(User u)
	{
		for(Order o:orders)
		{
			if(o.user==u&&o.order_status<5)
			{
				return o;
			}
		}
		return null;
	}

	/** The user's orders, newest first; billable gives only done ones not yet invoiced. */
	private List<Order> ordersOf(User u, boolean billable)
	{
		List<Order> list=new ArrayList<>();
		for(Order o:orders)
		{
			if(o.user==u&&(!billable||(o.order_status==5&&!o.invoiced)))
			{
				list.add(0, o);
			}
		}
		return list;
	}

	private String base()
	{
		return "http://127.0.0.1:"+getPort();
	}

	private static Map<String, Object> err(int err)
	{
		return m("err", err);
	}

	private static Map<String, Object> m(Object... kv)
	{
		Map<String, Object> map=new LinkedHashMap<>();
		for(int i=0;i<kv.length;i+=2)
		{
			map.put((String)kv[i], kv[i+1]);
		}
		return map;
	}

	private static boolean empty(String s)
	{
		return s==null||s.trim().isEmpty();
	}

	private static int hhmm(String s)
	{
		return Integer.parseInt(s.replace(":", ""));
	}

	private static String money(float f)
	{
		return String.format(Locale.US, "%.1f", f);
	}

	private static String time(long ms)
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	/** Args: [port [client_version [update_install]]]; port 0 takes any free port. */
	public static void main(String[] args)
	{
		TaxiServer s=new TaxiServer(args.length>0?Integer.parseInt(args[0]):8081);
		if(args.length>1)
		{
			s.setClientVersion(Float.parseFloat(args[1]), args.length>2?Integer.parseInt(args[2]):0);
		}
		s.start();
		System.out.println("taxi service stand-in listening on http://127.0.0.1:"+s.getPort());
	}
}
