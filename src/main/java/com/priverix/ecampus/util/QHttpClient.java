/*
 * Runs HTTP requests for the app on background threads and hands each result to the caller's
 * Handler as a Message. Its obj is the parsed reply (a JSONObject, a JSONArray, raw text or null,
 * depending on the method), arg1 echoes the caller's index and arg2 carries the status code. Paths
 * without a scheme are first joined to the main or resource base URL. Each request builds a fresh
 * client, applies the caller's JSONObject headers and then a fixed set of device and session
 * headers from Session, Theme and BaseApplication. getMap exposes that same header set as a map
 * for code that sends its own requests.
 */
package com.priverix.ecampus.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.priverix.ecampus.BaseApplication;
import com.priverix.ecampus.Session;
import com.priverix.ecampus.Theme;
import com.priverix.ecampus.datamanage.QUrl;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QHttpClient
{
	private final static String TAG = "q";
	Context context;
	/**
	 * Read once in the constructor, so later Session changes to the IMEI or version are not seen
	 * here, while the other headers are re-read from Session on every request.
	 */
	String IMEI;
	String VERSION; 
	private static QHttpClient mInstance;
	/**
	 * Creates the shared instance on the first call only; later calls return that same instance
	 * and ignore the context they pass.
	 */
	public static QHttpClient get(Context context)
	{
		
		if (mInstance == null)
		{
			mInstance = new QHttpClient(context);
		}
		return mInstance;
	}
	/**
	 * Public, so callers may also build their own instances; each reads the IMEI and version from
	 * Session at construction.
	 */
	public QHttpClient(Context context)
	{
		this.context = context;
		IMEI = Session.get(context).getImei();
		VERSION = Session.get(context).getVersion();
	}

	/**
	 * Returns the text after the last '/'. For example, "/sdcard/pic/a.jpg" gives "a.jpg"; a path
	 * with no '/' is returned whole, since lastIndexOf gives -1 and substring(0) keeps everything.
	 */
	private static String Getbitmapname(String aUrl){
		return aUrl.substring(aUrl.lastIndexOf("/")+1);
	}
	
	public static String GetMainURL(String path)
	{
		if (path.indexOf("http://") != -1 || path.indexOf("https://") != -1)
		{
			return path;
		} else
		{
			return QUrl.getMainURL() + "/" + path;
		}
	}

	/**
	 * Same rule as GetMainURL but against the resource base; uploadmoreFile resolves its URL
	 * through this one.
	 */
	public static String GetResURL(String path)
	{
		if (path.indexOf("http://") != -1 || path.indexOf("https://") != -1)
		{
			return path;
		} else
		{
			return QUrl.getResURL() + "/" + path;
		}
	}
	
	/**
	 * GET on a new thread with 90 s connect and read timeouts. The handler receives a JSONObject,
	 * else a JSONArray, else null in obj, with index in arg1 and the status (0 on any exception)
	 * in arg2.
	 */
	public void GetConnection(String aUrl, final JSONObject header,final int index, final Handler aHandler)
	{
		aUrl = GetMainURL(aUrl);
		final String url = aUrl;
	
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				// Starts as an empty string rather than null, so the parse steps below always run;
				// on a failed request "" fails both the object and the array parse and obj ends up
				// null.
				String responseString = new String();
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(
						httpParameters, 90000);
				HttpConnectionParams
						.setSoTimeout(httpParameters, 90000);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpGet httpRequest = new HttpGet(url);
				
				// Caller headers go first; the fixed headers below use setHeader, which replaces
				// an existing header of the same name, so a caller-supplied "token" or "imei" is
				// overwritten.
				if (header != null)
				{
					try
					{
						@SuppressWarnings("rawtypes")
						Iterator it = header.keys();
						while (it.hasNext())
						{
							String key = it.next().toString();
							String value = header.getString(key);
							
							httpRequest.setHeader(key, value);
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				// Several values go out twice under two spellings (city_name/cityname,
				// phone_size_width/phonesizewidth and so on), and both copies are kept.
				httpRequest.setHeader("themeid", Theme.getTHEME());
				httpRequest.setHeader("imei", IMEI);
				httpRequest.setHeader("location", Session.get(context).getLocation());
				httpRequest.setHeader("city_name", Session.get(context).getCityencode());
				httpRequest.setHeader("city_id", Session.get(context).getProvinceencode());
				httpRequest.setHeader("version", VERSION);
				httpRequest.setHeader("token", BaseApplication.TOKEN);
				httpRequest.setHeader("flagform", "android");
				httpRequest.setHeader("phone_size_width", String.valueOf(Session.get(context).getmScreenWidth()));
				httpRequest.setHeader("phone_size_height", String.valueOf(Session.get(context).getmScreenHight()));
				httpRequest.setHeader("android_version", Session.get(context).getOsVersion());
				httpRequest.setHeader("cityname", Session.get(context).getCityencode());
				httpRequest.setHeader("cityid", Session.get(context).getProvinceencode());
				httpRequest.setHeader("phonesizewidth", String.valueOf(Session.get(context).getmScreenWidth()));
				httpRequest.setHeader("phonesizeheight", String.valueOf(Session.get(context).getmScreenHight()));
					
				httpRequest.setHeader("androidversion", Session.get(context).getOsVersion());
				

				HttpResponse httpResponse;
				int statusCode = 0;
				try
				{
					httpResponse = httpClient.execute(httpRequest);
					statusCode = httpResponse.getStatusLine().getStatusCode();
					
					// A 500 body is read as well, so the server's error JSON still reaches the
					// handler; every other status, 404 included, takes the else branch and its
					// body is parsed the same way.
					if (httpResponse.getStatusLine().getStatusCode() == 500)
					{
						StringBuffer sb = new StringBuffer();
						InputStream is = httpResponse.getEntity().getContent();
						BufferedReader br2 = new BufferedReader(
								new InputStreamReader(is, "UTF-8"));
						String data = new String();

						// readLine strips line breaks, so a multi-line body is joined into one
						// line before parsing.
						while ((data = br2.readLine()) != null)
						{
							sb.append(data);
						}
						responseString = sb.toString();
						httpRequest.abort();
					}

					else
					{
						HttpEntity entity = httpResponse.getEntity();
						StringBuffer sb = new StringBuffer();
						InputStream is = entity.getContent();

						BufferedReader br = new BufferedReader(
								new InputStreamReader(is, "UTF-8"));
						String data = new String();

						while ((data = br.readLine()) != null)
						{
							sb.append(data);
						}
						responseString = sb.toString();
						br.close();
						httpRequest.abort();
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					statusCode = 0;
				}
				
				Message msg = new Message();
				
				// Tries an object first and falls back to an array only when the object parse
				// fails; for example, "[1,2]" fails as an object and becomes a JSONArray.
				boolean isJsonobj = true;
				if (isJsonobj && responseString != null)
				{
					try
					{
						JSONObject jsonObj = new JSONObject(responseString);
						
						msg.obj = jsonObj;
					} catch (JSONException e)
					{
						isJsonobj = false;
						
						e.printStackTrace();
					}

				}
				if (!isJsonobj && responseString != null)
				{
					try
					{
						JSONArray jsonArray = new JSONArray(responseString);
						msg.obj = jsonArray;
					} catch (JSONException e)
					{
						msg.obj = null;
						e.printStackTrace();
					}
				}

				// arg1 lets one Handler tell concurrent requests apart, since each call runs on
				// its own thread and replies can arrive in any order.
				msg.arg1 = index;
				msg.arg2 = statusCode;
				// Posted from the worker thread; the Handler runs handleMessage on the thread of
				// its own Looper.
				aHandler.sendMessage(msg);

			}
		};
		Thread thread = new Thread(runnable);
		thread.start();

	}
	/**
	 * Same GET as GetConnection, except that a body that is neither a JSON object nor an array
	 * reaches the handler as its raw String, so obj may be a JSONObject, JSONArray, String or,
	 * after a failure, null.
	 */
	public void GetConnectionString(String aUrl, final JSONObject header,final int index, final Handler aHandler)
	{
		aUrl = GetMainURL(aUrl);
		final String url = aUrl;
	
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				String responseString = new String();
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(
						httpParameters, 90000);
				HttpConnectionParams
						.setSoTimeout(httpParameters, 90000);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpGet httpRequest = new HttpGet(url);
				
				if (header != null)
				{
					try
					{
						@SuppressWarnings("rawtypes")
						Iterator it = header.keys();
						while (it.hasNext())
						{
							String key = it.next().toString();
							String value = header.getString(key);
							
							httpRequest.setHeader(key, value);
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				// The same fixed headers as GetConnection; they replace caller headers of the same
				// name here too.
				httpRequest.setHeader("themeid", Theme.getTHEME());
				httpRequest.setHeader("imei", IMEI);
				httpRequest.setHeader("version", VERSION);
				httpRequest.setHeader("location", Session.get(context).getLocation());
				httpRequest.setHeader("city_name", Session.get(context).getCityencode());
				httpRequest.setHeader("city_id", Session.get(context).getProvinceencode());
				httpRequest.setHeader("token", BaseApplication.TOKEN);
				httpRequest.setHeader("flagform", "android");
				httpRequest.setHeader("phone_size_width", String.valueOf(Session.get(context).getmScreenWidth()));
				httpRequest.setHeader("phone_size_height", String.valueOf(Session.get(context).getmScreenHight()));
				httpRequest.setHeader("android_version", Session.get(context).getOsVersion());

				httpRequest.setHeader("cityname", Session.get(context).getCityencode());
				httpRequest.setHeader("cityid", Session.get(context).getProvinceencode());
				httpRequest.setHeader("phonesizewidth", String.valueOf(Session.get(context).getmScreenWidth()));
				httpRequest.setHeader("phonesizeheight", String.valueOf(Session.get(context).getmScreenHight()));
				httpRequest.setHeader("androidversion", Session.get(context).getOsVersion());
				HttpResponse httpResponse;
				int statusCode = 0;
				try
				{
					httpResponse = httpClient.execute(httpRequest);
					statusCode = httpResponse.getStatusLine().getStatusCode();
					// A 500 body is still read and handed on, as in GetConnection.
					if (httpResponse.getStatusLine().getStatusCode() == 500)
					{
						StringBuffer sb = new StringBuffer();
						InputStream is = httpResponse.getEntity().getContent();
						BufferedReader br2 = new BufferedReader(
								new InputStreamReader(is, "UTF-8"));
						String data = new String();

						while ((data = br2.readLine()) != null)
						{
							sb.append(data);
						}
						responseString = sb.toString();
						httpRequest.abort();
					}

					else
					{
						HttpEntity entity = httpResponse.getEntity();
						StringBuffer sb = new StringBuffer();
						InputStream is = entity.getContent();

						BufferedReader br = new BufferedReader(
								new InputStreamReader(is, "UTF-8"));
						String data = new String();

						while ((data = br.readLine()) != null)
						{
							sb.append(data);
						}
						responseString = sb.toString();
						br.close();
						httpRequest.abort();
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					statusCode = 0;
				}
				
				Message msg = new Message();
				
				boolean isJsonobj = true;
				if (isJsonobj && responseString != null)
				{
					try
					{
						JSONObject jsonObj = new JSONObject(responseString);
						msg.obj = jsonObj;
					} catch (JSONException e)
					{
						isJsonobj = false;
						
						e.printStackTrace();
					}

				}
				if (!isJsonobj && responseString != null)
				{
					try
					{
						JSONArray jsonArray = new JSONArray(responseString);
						msg.obj = jsonArray;
					} catch (JSONException e)
					{
						// neither object nor array: hand over the raw text
						msg.obj = responseString;
						e.printStackTrace();
					}
				}

				msg.arg1 = index;
				msg.arg2 = statusCode;
				aHandler.sendMessage(msg);

			}
		};
		Thread thread = new Thread(runnable);
		thread.start();

	}
	
	/**
	 * Splits on '&' and then '=' and URL-decodes each value. For example, "a=1&b&c=x=y" gives (a,1)
	 * and (b,null), and c is dropped because it splits into three pieces. "b=" also gives (b,null),
	 * since split drops trailing empty pieces. A null input gives an empty list. Callers pass free
	 * text URL-encoded, so a value may hold '&', '=', '+' or '%'; UrlEncodedFormEntity encodes the
	 * decoded values once more for the wire.
	 */
	private ArrayList<NameValuePair> analyzeParam(String paramStr)
	{
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		String[] perParams;
		if (paramStr != null)
		{
			String[] tempArray = paramStr.split("&");
			for (String element : tempArray)
			{
				perParams = element.split("=");
				if (perParams.length == 2)
				{
					// decode turns '+' into a space and %XX escapes into characters, so "a%26b"
					// becomes "a&b"; a malformed escape such as "%zz" makes it throw
					// IllegalArgumentException.
					params.add(new BasicNameValuePair(perParams[0], URLDecoder.decode(perParams[1])));
				} else if (perParams.length == 1)
				{
					params.add(new BasicNameValuePair(perParams[0], null));
				}
			}
		} 
		return params;
	}

	/**
	 * Form POST on a new thread with 50 s timeouts. Only a 200 body is kept, and only a JSON
	 * object reaches the handler; any other result gives obj null, while arg2 still carries the
	 * status.
	 */
	public void PostConnection(String Url, final String paramStr,
			final JSONObject header, final int index, final Handler aHandler)
	{
		final String  aUrl = GetMainURL(Url);
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				String responseString = null;
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(
						httpParameters, 50000);
				HttpConnectionParams
						.setSoTimeout(httpParameters, 50000);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpPost httpRequest = new HttpPost(aUrl);
				if (header != null)
				{
					try
					{
						@SuppressWarnings("rawtypes")
						Iterator it = header.keys();
						while (it.hasNext())
						{
							String key = it.next().toString();
							String value = header.getString(key);
							httpRequest.setHeader(key, value);
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				httpRequest.setHeader("themeid", Theme.getTHEME());
				httpRequest.setHeader("imei", IMEI);
				httpRequest.setHeader("version", VERSION);
				httpRequest.setHeader("location", Session.get(context).getLocation());
				httpRequest.setHeader("city_name", Session.get(context).getCityencode());
				httpRequest.setHeader("city_id", Session.get(context).getProvinceencode());
				httpRequest.setHeader("token", BaseApplication.TOKEN);
				httpRequest.setHeader("flagform", "android");
				httpRequest.setHeader("phone_size_width", String.valueOf(Session.get(context).getmScreenWidth()));
				httpRequest.setHeader("phone_size_height", String.valueOf(Session.get(context).getmScreenHight()));
				httpRequest.setHeader("android_version", Session.get(context).getOsVersion());

				httpRequest.setHeader("cityname", Session.get(context).getCityencode());
				httpRequest.setHeader("cityid", Session.get(context).getProvinceencode());
				httpRequest.setHeader("phonesizewidth", String.valueOf(Session.get(context).getmScreenWidth()));
				httpRequest.setHeader("phonesizeheight", String.valueOf(Session.get(context).getmScreenHight()));
				httpRequest.setHeader("androidversion", Session.get(context).getOsVersion());
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				// analyzeParam returns an empty list for a null paramStr, so that case posts an
				// empty form.
				ArrayList<NameValuePair> aParams = analyzeParam(paramStr);
				if (aParams != null)
				{
					params.addAll(aParams);
				}
				HttpResponse httpResponse;
				// Starts at 500, so an IOException before any response reaches the handler as 500,
				// not the 0 the GET methods report.
				int statusCode = 500;
				try
				{
					// Encodes the pairs as application/x-www-form-urlencoded in UTF-8, re-encoding
					// the values analyzeParam decoded.
					httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
					httpResponse = httpClient.execute(httpRequest);
					statusCode = httpResponse.getStatusLine().getStatusCode();
					// For non-200 replies the body is not read, so responseString stays null and
					// obj is null.
					if (httpResponse.getStatusLine().getStatusCode() == 200)
					{
						StringBuffer sb = new StringBuffer();
						InputStream is = httpResponse.getEntity().getContent();

						BufferedReader br = new BufferedReader(
								new InputStreamReader(is, "UTF-8"));
						String data = new String();

						while ((data = br.readLine()) != null)
						{
							sb.append(data);
						}
						responseString = sb.toString();
						// Logs the URL and the full response body at error level on every 200
						// reply.
						Log.e(TAG,"aUrl为"+aUrl+"*****responseString="+responseString);
						httpRequest.abort();
					}
				} catch (IOException e)
				{
				}
				// Only a JSON object is accepted; an array or plain-text body fails the parse here
				// and leaves obj null.
				JSONObject jsonObj = null;
				if (responseString != null)
				{
					try
					{
						jsonObj = new JSONObject(responseString);
					} catch (JSONException e)
					{
					}
				}
				Message msg = new Message();
				msg.obj = jsonObj;
				msg.arg1 = index;
				msg.arg2 = statusCode;
				aHandler.sendMessage(msg);
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	
	/**
	 * Same form POST as PostConnection, but Value is put into the parsed reply under "link_value",
	 * so the handler gets it back with the response; nothing is logged.
	 */
	public void PostConnectionWithValue(String Url, final String paramStr,
			final JSONObject header, final int index, final String Value,final Handler aHandler)
	{
	
		final String  aUrl = GetMainURL(Url);
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				String responseString = null;
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(
						httpParameters, 50000);
				HttpConnectionParams
						.setSoTimeout(httpParameters, 50000);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpPost httpRequest = new HttpPost(aUrl);
				if (header != null)
				{
					try
					{
						@SuppressWarnings("rawtypes")
						Iterator it = header.keys();
						while (it.hasNext())
						{
							String key = it.next().toString();
							String value = header.getString(key);
							httpRequest.setHeader(key, value);
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				httpRequest.setHeader("themeid", Theme.getTHEME());
				httpRequest.setHeader("imei", IMEI);
				httpRequest.setHeader("version", VERSION);
				httpRequest.setHeader("location", Session.get(context).getLocation());
				httpRequest.setHeader("city_name", Session.get(context).getCityencode());
				httpRequest.setHeader("city_id", Session.get(context).getProvinceencode());
				httpRequest.setHeader("token", BaseApplication.TOKEN);
				httpRequest.setHeader("flagform", "android");
				httpRequest.setHeader("phone_size_width", String.valueOf(Session.get(context).getmScreenWidth()));
				httpRequest.setHeader("phone_size_height", String.valueOf(Session.get(context).getmScreenHight()));
				httpRequest.setHeader("android_version", Session.get(context).getOsVersion());

				httpRequest.setHeader("cityname", Session.get(context).getCityencode());
				httpRequest.setHeader("cityid", Session.get(context).getProvinceencode());
				httpRequest.setHeader("phonesizewidth", String.valueOf(Session.get(context).getmScreenWidth()));
				httpRequest.setHeader("phonesizeheight", String.valueOf(Session.get(context).getmScreenHight()));
				httpRequest.setHeader("androidversion", Session.get(context).getOsVersion());
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				ArrayList<NameValuePair> aParams = analyzeParam(paramStr);
				if (aParams != null)
				{
					params.addAll(aParams);
				}
				HttpResponse httpResponse;
				int statusCode = 500;
				try
				{
					httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
					httpResponse = httpClient.execute(httpRequest);
					statusCode = httpResponse.getStatusLine().getStatusCode();
					if (httpResponse.getStatusLine().getStatusCode() == 200)
					{
						StringBuffer sb = new StringBuffer();
						InputStream is = httpResponse.getEntity().getContent();

						BufferedReader br = new BufferedReader(
								new InputStreamReader(is, "UTF-8"));
						String data = new String();

						while ((data = br.readLine()) != null)
						{
							sb.append(data);
						}
						responseString = sb.toString();
						httpRequest.abort();
					}
				} catch (IOException e)
				{
				}
				JSONObject jsonObj = null;
				if (responseString != null)
				{
					try
					{
						jsonObj = new JSONObject(responseString);
						// Overwrites any "link_value" the server sent; a null Value makes org.json
						// remove the key instead of storing it.
						jsonObj.put("link_value", Value);
					} catch (JSONException e)
					{
					}
				}
				Message msg = new Message();
				msg.obj = jsonObj;
				msg.arg1 = index;
				msg.arg2 = statusCode;
				aHandler.sendMessage(msg);
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	/**
	 * Multipart POST over HttpURLConnection to the resource URL. Text fields from hashMap go
	 * first, then each file in array is sent in list order as a part named "avatar", with the last
	 * path segment as its filename. Only a read timeout of 5 s is set.
	 */
	public void uploadmoreFile(String aUrl, final ArrayList<String> array,
			final HashMap<String, String> hashMap, final int index,final Handler handler)
	{
		
		final String actionUrl = GetResURL(aUrl);
		Log.e(TAG, "actionUrl="+actionUrl);
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				Message msg = new Message();
				String responseString = new String();
				int statusCode = 0;

				try
				{
					// The same string must appear in the Content-Type header and in every
					// delimiter line, or the server cannot split the parts.
					String BOUNDARY = "******";
					String PREFIX = "--";
					String LINEND = "\r\n";
					
					
					URL uri = new URL(actionUrl);
					HttpURLConnection conn = (HttpURLConnection) uri
							.openConnection();
					conn.setReadTimeout(5 * 1000);
					conn.setDoInput(true);// 允许输入
					conn.setDoOutput(true);// 允许输出
					conn.setUseCaches(false); // 不允许使用缓存
					conn.setRequestMethod("POST");
					conn.setRequestProperty("username",BaseApplication.USERNAME);
					
					conn.setRequestProperty("location", Session.get(context).getLocation());
					conn.setRequestProperty("city_name", Session.get(context).getCityencode());
					conn.setRequestProperty("city_id", Session.get(context).getProvinceencode());
					conn.setRequestProperty("token", BaseApplication.TOKEN);
					conn.setRequestProperty("imei", IMEI);
					conn.setRequestProperty("version", VERSION);
					
					
					conn.setRequestProperty("connection", "keep-alive");
					conn.setRequestProperty("Charsert", "UTF-8");
					conn.setRequestProperty("Content-Type",
							"multipart/form-data;boundary=" + BOUNDARY);
					
					// Each field becomes its own part. For example, key "uid" with value "7" is
					// written as "--" + BOUNDARY, CRLF, the disposition, type and encoding lines,
					// a blank line, then "7" and CRLF.
					StringBuilder sb = new StringBuilder();
					for (Map.Entry<String, String> entry : hashMap.entrySet())
					{
						sb.append(PREFIX);
						sb.append(BOUNDARY);
						sb.append(LINEND);
						sb.append("Content-Disposition: form-data; name=\""
								+ entry.getKey() + "\"" + LINEND);
						sb.append("Content-Type: text/plain; charset=" + "UTF-8"
								+ LINEND);
						sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
						sb.append(LINEND);
						sb.append(entry.getValue());
						sb.append(LINEND);
					}
					DataOutputStream outStream = new DataOutputStream(
							conn.getOutputStream());
					// getBytes() with no argument uses the platform default charset for the text
					// parts.
					outStream.write(sb.toString().getBytes());
					InputStream is = null;
					// Every file uses the same field name, so the server receives repeated
					// "avatar" parts; these parts carry no Content-Type line.
					for (int i = 0; i < array.size(); i++)
					{		sb = new StringBuilder();
							String fileName= Getbitmapname(array.get(i));
							sb.append(PREFIX);
							sb.append(BOUNDARY);
							sb.append(LINEND);
							sb.append("Content-Disposition: form-data; name=\"avatar\"; filename=\""+ fileName  +"\"" + LINEND);
							sb.append(LINEND);
							outStream.write(sb.toString().getBytes());
							is = new FileInputStream(array.get(i));// 图片的InputStream
							byte[] buffer = new byte[1024];
							int len = 0;
							// Copies the file in 1024-byte chunks; a missing file throws
							// FileNotFoundException from the FileInputStream line and skips to the
							// catch.
							while ((len = is.read(buffer)) != -1)
							{
								outStream.write(buffer, 0, len);
							}
							is.close();
							outStream.write(LINEND.getBytes());
					}

					
					// The closing delimiter has "--" on both sides of the boundary, which ends the
					// multipart body.
					byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND)
							.getBytes();
					outStream.write(end_data);
					outStream.flush();
					// getResponseCode completes the request and waits for the reply; the body is
					// read only when it returns 200.
					statusCode = conn.getResponseCode();
					if (statusCode == 200)
					{
						BufferedReader br = new BufferedReader(
								new InputStreamReader(conn.getInputStream(),
										"UTF-8"));
						StringBuffer b = new StringBuffer();
						String data = new String();
						while ((data = br.readLine()) != null)
						{
							b.append(data);
						}
						responseString = b.toString().trim();
						Log.e(TAG, " responseString="+responseString);
					}
					outStream.close();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				JSONObject jsonObj = null;
				// responseString starts as an empty string and is never null here; "" or a
				// non-object body fails the parse, so obj stays null.
				if (responseString != null)
				{
					try
					{
						jsonObj = new JSONObject(responseString);
					} catch (JSONException e)
					{
					}
				}
				
				msg.obj = jsonObj;
				msg.arg1 = index;
				msg.arg2 = statusCode;
				handler.sendMessage(msg);

			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

		
	/**
	 * Returns a fresh map on each call holding the same fixed headers the request methods add,
	 * without any caller headers. Unlike the requests, it reads imei and version from Session at
	 * call time rather than from the fields.
	 */
	public Map<String, String> getMap() {
		Map<String,String> map = new HashMap<String,String>();
		map.put("themeid", Theme.getTHEME());
		map.put("token", BaseApplication.TOKEN);
		map.put("imei", Session.get(context).getImei());
		map.put("version", Session.get(context).getVersion());
		map.put("flagform", "android");
		map.put("phone_size_width", String.valueOf(Session.get(context).getmScreenWidth()));
		map.put("phone_size_height", String.valueOf(Session.get(context).getmScreenHight()));
		map.put("android_version", Session.get(context).getOsVersion());
		map.put("location", Session.get(context).getLocation());
		map.put("city_name", Session.get(context).getCityencode());
		map.put("city_id", Session.get(context).getProvinceencode());
		
		map.put("phonesizewidth", String.valueOf(Session.get(context).getmScreenWidth()));
		map.put("phonesizeheight", String.valueOf(Session.get(context).getmScreenHight()));
		map.put("androidversion", Session.get(context).getOsVersion());
		
		map.put("cityname", Session.get(context).getCityencode());
		map.put("cityid", Session.get(context).getProvinceencode());
    return map;
 }

	/**
	 * getMap() for a page on the app's own server, the host of the server setting; a page on any
	 * other host gets no headers, so the session stays with the app's server.
	 */
	public Map<String, String> getMap(String url) {
		// A relative url is resolved against the main base first, so it takes that host and gets
		// the full map. An absolute URL on another host, or one whose host Uri cannot parse
		// (null), gets an empty map; the comparison ignores case.
		String host = Uri.parse(GetMainURL(url)).getHost();
		if (host != null && host.equalsIgnoreCase(Uri.parse(QUrl.getMainURL()).getHost())) {
			return getMap();
		}
		return new HashMap<String, String>();
	}
	
	
	
}
