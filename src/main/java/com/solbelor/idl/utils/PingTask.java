/*
 * Measures round-trip time to a host by running the system ping on a worker thread and reports the
 * average back to Unity. startPing fills a PingRunnable and starts its thread. The runnable reads
 * ping's output, GetPingList pulls out every time= value, and SendUnityMessage posts the
 * rounded-down average, or -1, to the GameSDK object on the UI thread.
 */
package com.solbelor.idl.utils;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PingTask {
	private static final String UNITY_OBJECT = "GameSDK";
	
	public static void startPing(String url, int pingTimes, int overTimeSecond){
		try
		{
			PingRunnable pingRunnable = new PingRunnable();
			pingRunnable.mUrl = url;
			pingRunnable.mPingTimes = pingTimes;
			pingRunnable.mOverTime = overTimeSecond;
			new Thread(pingRunnable).start();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Only a failure to create or start the thread lands here, and the caller still
			// receives a -1 callback.
			SendUnityMessage("OnAndroidPingCallBack", url, -1);
		}
	}
	
	private static void SendUnityMessage(final String method, final String url, final int pingTime)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					JSONObject dataJson = new JSONObject();
					dataJson.put("Url", url);
					dataJson.put("PingTime", pingTime);
					// Unity receives JSON with the keys Url and PingTime, for example PingTime 14.
					UnityPlayer.UnitySendMessage(UNITY_OBJECT, method, dataJson.toString());
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	
	private static List<Float> GetPingList(String buffer)
	{
		List<Float> list = new ArrayList<Float>();
		int startPos = 0;
		while(startPos != -1)
		{
			startPos = buffer.indexOf("time=", startPos);
			if(startPos == -1)
			{
				break;
			}
			int endPos = buffer.indexOf(" ms", startPos);
			if(endPos == -1)
			{
				break;
			}
			// Skips the 5 characters of "time=", so "time=12.3 ms" yields 12.3; resuming at endPos
			// then finds the next reply.
			String pingTime = buffer.substring(startPos + 5, endPos);
			list.add(Float.parseFloat(pingTime));
			Log.w("Unity", "Ping Time " + pingTime + " ms");
			startPos = endPos;
		}
		return list;
	}
	
	private static class PingRunnable implements Runnable
	{
		public String mUrl = "";
		public int mPingTimes = 1;
		public int mOverTime = 1;
		public void run()
		{
			int averagePingTime = -1;
			long pingStartTime = System.currentTimeMillis();
			Runtime run = Runtime.getRuntime();
			// -c sets how many echo requests to send, and -w sets the deadline in seconds after
			// which ping exits.
			String cmd = String.format("system/bin/ping -c %d -w %d %s", mPingTimes, mOverTime, mUrl);
			Process process = null;
			BufferedReader reader = null;
			try
			{
				process = run.exec(cmd);
				reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				
				StringBuilder builder = new StringBuilder();
				String line = reader.readLine();
				// Output is read to its end before waitFor, so a full pipe cannot stall the
				// process.
				while(line != null)
				{
					builder.append(line + '\n');
					Log.w("Unity", mUrl + " " + line + " " + (System.currentTimeMillis() - pingStartTime) + "\n");
					line = reader.readLine();
				}
				process.waitFor();
				
				List<Float> pingList = GetPingList(builder.toString());
				if(pingList.isEmpty())
				{
					averagePingTime = -1;
				}
				else
				{
					float total = 0;
					for(int i = 0; i < pingList.size(); i++)
					{
						total += pingList.get(i);
					}
					// The integer cast truncates: replies of 12.3 and 15.9 give 28.2 / 2 = 14.1,
					// which is sent as 14.
					averagePingTime = (int)(total / pingList.size());
				}
			
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if(reader != null)
				{
					try
					{
						reader.close();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				// Ends ping if it still runs, and closes its streams.
				if(process != null)
				{
					process.destroy();
				}
			}
			// Sent once for each ping; every failure leaves averagePingTime at -1.
			SendUnityMessage("OnAndroidPingCallBack", mUrl, averagePingTime);
		}
	}
}
