/*
 * Bridges the host to the Helpshift SDK through static calls. create stores the Activity,
 * HelpshiftInit installs the SDK on that Activity's Application with Contact Us always enabled,
 * and the two show methods open the FAQ or conversation screen. Both show methods turn a JSON
 * object string into a flat key-to-value map passed as customMetadata, and the conversation screen
 * also gets a second map as customIssueFields. create must run first, since every other method
 * reads mActivity.
 */
package com.solbelor.idl.helpshift;

import android.app.Activity;
import android.util.Log;

import com.helpshift.Helpshift;
import com.helpshift.UnsupportedOSVersionException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class SDKHelpshift
{
	private static Activity mActivity;

	public static void create(Activity p_activity)
	{
		mActivity = p_activity;
	}

	public static void HelpshiftInit(String domain, String apiKey, String appId)
	{
		try
		{
			Map<String, Object>  config = new HashMap<String, Object>() ;
			config.put("enableContactUs", "ALWAYS") ;

			Helpshift.install(mActivity.getApplication(), apiKey,	appId, config);
		}
		catch (UnsupportedOSVersionException e)
		{
			// An OS version the SDK refuses is rethrown unchecked, so the caller sees the failure.
			throw new RuntimeException(e);
		}
	}

	public static void HelpshiftShowFAQs(String metaData)
	{
		try
		{
			JSONObject jsonObj = new JSONObject(metaData);
			HashMap<String, Object> customMeta = new HashMap();
			String key;
			// Copies each top-level key as is, so {"level":5} gives level mapped to 5; nested
			// objects or arrays stay JSON values and are not converted.
			for (Iterator iter = jsonObj.keys(); iter.hasNext();)
			{
				key = (String) iter.next();
				customMeta.put(key, jsonObj.get(key));
			}
            Map<String, Object>  config = new HashMap<String, Object>() ;
			config.put("customMetadata", customMeta) ;
			Helpshift.showFAQs(mActivity, config);
		}
		catch (Exception e)
		{
			// Any failure, such as malformed JSON, is only logged under the tag Unity, and no
			// screen opens.
			Log.d("Unity", "Helpshift ShowFAQs Exception: " + Log.getStackTraceString(e));
		}
	}

	public static void HelpshiftShowConversation(String metaData,	String customIssueField)
	{
		try
		{
			JSONObject jsonObj = new JSONObject(metaData);
			HashMap<String, Object> customMeta = new HashMap();
			String key;
			for (Iterator iter = jsonObj.keys(); iter.hasNext();)
			{
				key = (String) iter.next();
				customMeta.put(key, jsonObj.get(key));
			}
            
            JSONObject jsonIssueObj = new JSONObject(customIssueField);
			HashMap<String, Object> customIssueMeta = new HashMap();
 
			for (Iterator iter = jsonIssueObj.keys(); iter.hasNext();)
			{
				key = (String) iter.next();
				customIssueMeta.put(key, jsonIssueObj.get(key));
			}
            
			Map<String, Object>  config = new HashMap<String, Object>() ;
			config.put("customMetadata", customMeta) ;
			config.put("customIssueFields", customIssueMeta);
            Helpshift.showConversation(mActivity, config);
		}
		catch (Exception e)
		{
			Log.d("Unity", "Helpshift ShowConversation Exception: " + Log.getStackTraceString(e));
		}
	}
}
