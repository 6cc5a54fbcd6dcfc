/*
 * Sends the SDK's HTTP POST requests and reads their replies, using one shared instance and a
 * static session id that later calls attach as a cookie. Request bodies are run through Codec
 * before sending, and unzip gunzips a reply and passes its text to Codec.decode. postRequest uses
 * the Apache HttpClient from NetworkImpl, while request switches to postWithUrlConnection on
 * Android M and later; each returns the reply stream, or null once its attempts fail. The payment
 * methods build a body, post it to a fixed endpoint, and either parse the unzipped text into a
 * PaymentResponse or return it as text.
 */
package com.game.sdk.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.game.sdk.YTAppService;
import com.game.sdk.domain.PayRecord;
import com.game.sdk.domain.PaymentResponse;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkHttpClient {

	/**
	 * The single shared instance, created on the first getInstance call and never replaced.
	 */
	private static SdkHttpClient instance;
	
	/**
	 * Static, so the Context stored first is used by every later request.
	 */
	private static Context context;
	
	/**
	 * Session id taken from the HUOSHUID cookie and shared by all request methods; while it is
	 * null, no cookie header is sent. It is public static, so code outside this class can also
	 * read or reset it.
	 */
	public static String sessionId=null;
	
	private SdkHttpClient(Context context){
		// Writes the static field through this, so constructing the instance also sets the context
		// that getInstance checks.
		this.context=context;
	}
	
	public static SdkHttpClient getInstance(Context context){

		// Once both the instance and the static context exist, later calls with a different
		// Context change nothing, and the first Context stays in use.
		if(instance==null){
		   instance=new SdkHttpClient(context);
		}
		if(SdkHttpClient.context==null){
		    SdkHttpClient.context=context;
		}
		
		
		return instance;
	}
	
	/**
	 * Returns null when in is null or reading fails, so callers must check the result. The text is
	 * decoded with the platform default charset before Codec.decode runs.
	 */
	public static String unzip(InputStream in)
	{
		String str = null;
		try
		{	
			if(in!=null)
			{	
				GZIPInputStream gis = new GZIPInputStream(new BufferedInputStream(in));
				Log.i("kd", "文件解压中1。。。");
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] data = new byte[1024];
				int count ;
				while ((count = gis.read(data)) > 0)
				{
					baos.write(data, 0, count);
				}	
				gis.close();
				baos.close();
				
					str=new String(baos.toByteArray());
				
				 str = Codec.decode(str);
			    
			}
			else 
			{
				Logger.msg("没有输入流========");
			}
		}
		catch(IOException e)
		{
			Logger.msg("解压文件异常:" + e.getMessage());
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * 获取商品金额
	 */
	public PaymentResponse getGameGold(String gameOrderId){
		PaymentResponse response =null;
		try {
			JSONObject resultJson=new JSONObject();
			// The order id is posted as a raw string, not wrapped in JSON.
			InputStream in=this.postRequest("http://www.paysdk.example/sdk/gamepay/getGameGold.php", gameOrderId);
			String jsonStr=unzip(in);
			// If the post or unzip fails, jsonStr is null and an empty JSONObject is parsed
			// instead, so a response object is still returned. The response stays null only when
			// the reply text is not valid JSON.
			if(jsonStr!=null){
			     resultJson=new JSONObject(jsonStr);
			}
			response=new PaymentResponse();
			response.parseGoldJson(resultJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return response;
	}
	
	public PaymentResponse gamePay(final String yt_order_id, double payGold,final String sub_order_id,final String payItemId,
									final String callbackUrl,String orderDesc,String yt_deviceNo,String idfa,String wxcode,String yt_cm,String yt_publish,String yt_package, String token){
		PaymentResponse response =null;
		
		try {
			// Each argument is stored under a single-letter key as they stand: i is unused and the
			// token sits under z. Renaming any key changes the body the endpoint receives.
			JSONObject json = new JSONObject();
			json.put("a", yt_order_id);
			json.put("b", payGold);
			json.put("c", sub_order_id);
			json.put("d", payItemId);
			json.put("e", callbackUrl);
			json.put("f", orderDesc);
			json.put("g", yt_deviceNo);
			json.put("h", idfa);
			json.put("j", wxcode);
			json.put("k", yt_cm);
			json.put("l", yt_publish);
			json.put("m", yt_package);
			json.put("z", token);
			
			Logger.msg("sdkjson :"+json.toString());
			
			InputStream in = this.postRequest("http://www.paysdk.example/sdk/gamepay/gamePay.php", json.toString());
			String jsonStr=unzip(in);
			Logger.msg("sdkjson :"+jsonStr);
			// Unlike getGameGold, a failed request or a missing reply returns null directly
			// instead of a response parsed from empty JSON.
			if(jsonStr==null){
				return null;
			}
			
			JSONObject resultJson = new JSONObject(jsonStr);
			response=new PaymentResponse();
			// If parsePayJson throws JSONException, the response object created above is still
			// returned.
			response.parsePayJson(resultJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}
	
	 /**
	  * Returns the reply entity stream on the first HTTP 200, with at most two attempts and a
	  * 3-second pause after each failed one. It returns null when no HTTP client is available or
	  * both attempts fail.
	  */
	 public InputStream postRequest(final String url, final String content){
	        HttpClient httpClient= NetworkImpl.getHttpClient(context);
	        if(httpClient==null)
	        	return null;
	     
	        HttpPost httpRequest=new HttpPost(url);
	        
	        if(sessionId!=null){
	        //如果已经登录过，则每次都带上session_id
	        httpRequest.setHeader("Cookie", "HUOSHUID="+sessionId);
	        }
	        
	        httpRequest.setHeader("content-type","text/html");
	        if(content !=null){
	           // The body is the Codec-encoded text, turned into bytes with the default charset
	           // and then passed through Codec.compress. A null content sends a POST with no
	           // entity.
	           String encoded = Codec.encode(content);
	           ByteArrayEntity entity = new ByteArrayEntity( Codec.compress(encoded.getBytes()));
	           httpRequest.setEntity(entity);
	        }
	        for(int i=0;i<2;i++){
	            try {
	            	 HttpResponse httpResponse=httpClient.execute(httpRequest);
	            	 if(httpResponse.getStatusLine().getStatusCode()==200){
	            		 // Unlike request, every successful postRequest refreshes sessionId from
	            		 // the client's cookie store. The cast requires NetworkImpl to return an
	            		 // AbstractHttpClient.
	            		 List<Cookie> cookies=((AbstractHttpClient)httpClient).getCookieStore().getCookies();
	            		 for(int j=0;j<cookies.size();j++) {
	            			 // 这里主要获取 cookie 里面的 name
	            			 if("HUOSHUID".equals(cookies.get(j).getName()))
	            			 {
	            				 sessionId=cookies.get(j).getValue();
	            				 // An empty cookie value is turned into an IOException, so that
	            				 // attempt counts as failed and is logged, paused and retried;
	            				 // sessionId stays empty meanwhile.
	            				 if(StringUtils.isEmpty(sessionId)){
	            					 throw new IOException("can not chat with service");
	            				 }
	            				 break;
	            			 }
	            		 }
	            		 // The entity stream is handed over unread, and the caller reads it, for
	            		 // example through unzip.
	            		 return httpResponse.getEntity().getContent();
	            	 }
	            } catch (ClientProtocolException e) {
	            	Logger.msg("网络连接异常");
	                e.printStackTrace();
	            } catch (IOException e) {
	            	Logger.msg("网络连接异常");
	                e.printStackTrace();
	            }
	            try {
	            	
	                // The sleep blocks the calling thread, so two failed attempts hold the caller
	                // for at least 6 seconds.
	                Thread.currentThread().sleep(3000);
	                
	            } catch (InterruptedException e) {
	            	Logger.msg("网络连接异常");
	                e.printStackTrace();
	            }
	        }
	       
	        return null;
	  }
	 
	 
	 /**
	  * Has the same retry rules as postRequest, but on Android M (API 23) and later, where Apache
	  * HttpClient is no longer bundled, it delegates to postWithUrlConnection. The de and gzip
	  * flags are passed through to Codec.encodeBody.
	  */
	 public InputStream request(final String url, final String content, boolean de, boolean gzip){
		    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
	        	return  postWithUrlConnection(url,content,de,gzip);
	        }else{
	        HttpClient httpClient= NetworkImpl.getHttpClient(context);
	        if(httpClient==null)
	        	return null;
	        HttpPost httpRequest=new HttpPost(url);
	        
	        // A call to the init endpoint drops any stored session, so that request goes without a
	        // cookie and a new id is read from its reply below; other URLs send the stored id.
	        if("http://www.paysdk.example/sdk/init.php".equals(url)){
	           sessionId=null;
	        }else if(sessionId!=null){
		        //如果已经登录过，则每次都带上session_id
		        httpRequest.setHeader("Cookie", "HUOSHUID="+sessionId);
		    }
	        
	        httpRequest.setHeader("content-type","text/html");
	        if(content !=null){
	           byte[] body = Codec.encodeBody(content,de,gzip);
	           ByteArrayEntity entity = new ByteArrayEntity(body);
	           httpRequest.setEntity(entity);
	        }
	        for(int i=0;i<2;i++){
	            try {
	            	 HttpResponse httpResponse=httpClient.execute(httpRequest);
	            	 if(httpResponse.getStatusLine().getStatusCode()==200){
	            		 if("http://www.paysdk.example/sdk/init.php".equals(url)) {//第一次连网取session_id
	            			 // Only the init reply updates sessionId here; the same cast and
	            			 // empty-value check as in postRequest apply.
	            			 List<Cookie> cookies=((AbstractHttpClient) httpClient).getCookieStore().getCookies();
	            			 for (int j = 0; j < cookies.size(); j++) {
	            				 // 这里主要获取 cookie 里面的 name
	            				 if ("HUOSHUID".equals(cookies.get(j).getName())) {
	            					 sessionId = cookies.get(j).getValue();
	            					 if (StringUtils.isEmpty(sessionId)) {

	            						 throw new IOException("can not chat with service");
	            					 }
	            					 break;
	            				 }
	            			 }
	            		 }
	            		 return httpResponse.getEntity().getContent();
	            	 }
	            } catch (ClientProtocolException e) {
	            	Logger.msg("网络连接异常");
	                e.printStackTrace();
	            } catch (IOException e) {
	            	Logger.msg("网络连接异常");
	                e.printStackTrace();
	            }
	            try {
	            	
	                Thread.currentThread().sleep(3000);
	                
	            } catch (InterruptedException e) {
	            	Logger.msg("网络连接异常");
	                e.printStackTrace();
	            }
	        }
	        return null;
	       }
	 }
	 
	 /**
	  * 请求服务器
	  */
	 public String recordPayment(String orderno, String yt_total_fee, String transaction_id,int item_money,String imgparams) {
		 
		// Returns the decoded reply text, or null when the post fails and unzip gets no stream.
		String json = this.buildPayRecordJson(orderno,yt_total_fee,transaction_id,item_money,imgparams);
		
		//请求服务器并解析返回
		return SdkHttpClient.unzip(this.postRequest("http://www.paysdk.example/sdk/payRecord.php", json));
	}
	 
	 //使用URLConnection发送请求
	 public InputStream postWithUrlConnection(final String surl,String content,boolean de,boolean gzip)
	 {
	        // The reply bytes are copied into memory so this stream stays readable after the
	        // connection is disconnected in finally.
	        InputStream in=null;
	        
	        HttpURLConnection con = null;//建立连接
	        URL url;
	        try {
	        	url = new URL(surl);
		        con = (HttpURLConnection) url.openConnection();
		        //配置属性
		        con.setDoInput(true);//读取响应
		        con.setDoOutput(true);//写入请求体
		        // Only the connect timeout is set, to 5 seconds.
		        con.setConnectTimeout(1000 * 5);
		        con.setRequestProperty("Charset", "UTF-8");//配置字符集属性
		        con.setRequestProperty("content-type","application/json");
		        
		        // Follows the same init-endpoint rule as request: the session is cleared there,
		        // and the cookie is set only for other URLs.
		        if("http://www.paysdk.example/sdk/init.php".equals(surl)){
			        	sessionId=null;
			        }else if(sessionId!=null){
				        //如果已经登录过，则每次都带上session_id
					    con.setRequestProperty("Cookie","HUOSHUID="+sessionId);
				    }
		        
		        con.setRequestMethod("POST");//设置POST方式发送请求
		        OutputStream os = null;//获得一个输出流,向服务器写数据  
		        // Counts i from 3 down to 1. A non-200 code on the last pass (i == 1) returns
		        // null, and any IOException returns null at once with no further pass.
		        for(int i=3;i>0;i--)//发送不成功 尝试3次
		        {
		          
		        	con.connect();
			        if(content!=null){
		        	byte[] body = Codec.encodeBody(content,de,gzip);
		                os=con.getOutputStream();//获取连接对象的输出流
		                os.write(body);  
		                os.flush();    
			        }
			        int response=con.getResponseCode();
			        //请求成功
			        if (response== HttpURLConnection.HTTP_OK){
			         	
			        	//inputStream 输入流
			        	InputStream inStrm = con.getInputStream();  
		                
			        	//写入字据流 并保存
		                    ByteArrayOutputStream bos=new ByteArrayOutputStream();
		                    byte[] buff=new byte[1024];
		                    int len=-1;
		                    
		                    //读取数据
		                    while((len=inStrm.read(buff))!=-1)
		                    {
		                        bos.write(buff, 0, len);
		                    }
		                    inStrm.close();
		                    byte[] bytes = bos.toByteArray();
		                    bos.close();    
		                    in=new ByteArrayInputStream(bytes);
			            
			            // One Set-Cookie value is read, and only when no session is stored. The
			            // text before the first ';' is kept with the name prefix removed; for
			            // example, "HUOSHUID=abc; path=/" gives "abc".
			            String  cookie = con.getHeaderField("Set-Cookie");
			            //如果sdk sessionId为空
			            if(StringUtils.isEmpty(sessionId) && cookie!=null){
			            sessionId=StringUtils.substringBefore(cookie, ";").replace("HUOSHUID=","");
			            }
			            
				        break;
			        }
			        if(i==1){
				        return null;
				        }
		        }
	        } catch (MalformedURLException e) {
				e.printStackTrace();
				return null;
	        } catch (IOException e) {
				e.printStackTrace();
				return null;
	        }finally {
	            // The disconnect runs on every path, including the returns inside the loop and the
	            // catch blocks.
	            if(con!=null){
	            con.disconnect();
	            }
	        }
	     
	        // in is non-null only after an HTTP 200 reply has been read in full.
	        return in;
	 }
	 
	 /**
	  * Needs YTAppService.user to be set, since its name and id are read without a check. The type
	  * is fixed to "1".
	  */
	 public String buildPayRecordJson(String orderno, String yt_total_fee, String transaction_id,int item_money,String imgparams)
	 {
	    PayRecord pr = new PayRecord();
	    
	    pr.setTransactionId(transaction_id);
	    pr.setType("1");
	    pr.setUserName(YTAppService.user.name);
	    pr.setUserId(YTAppService.user.id);
	    pr.setItemMoney(item_money+"");
	    pr.setTotalFee(yt_total_fee);
	    pr.setImgParams(imgparams);
	    pr.setOrderNo(orderno);
	    pr.setSource(SignUtil.source+"");
	    pr.setClientId(YTAppService.clientId+"");
	    // The time sign is built from the action name, the current time in milliseconds and
	    // clientKey. The final sign is computed after every other field is set, from
	    // pr.signContent() and the same key.
	    pr.setTimeSign(SignUtil.timeSign("payRecord", System.currentTimeMillis(),  YTAppService.clientKey));
	    pr.setSign(SignUtil.sign(pr.signContent(),YTAppService.clientKey));
		 return pr.toJson().toString();
	 }
	 
}
