/*
 * Runs on its own thread to send the device's manufacturer, model, current time and identifiers to
 * a server, then records the outcome in preferences. The constructor picks the target URL, using
 * SdkStartupThread.config when it exists. run() chooses GET or POST, checks HttpRequester's last
 * HTTP status, and either stores error codes and a message or stores an encrypted tag and clears
 * earlier error entries. The static tag is shared by all instances. Text for JSON keys, preference
 * keys and log lines comes from decodeString, which reads a static table that the static
 * initializer sets up through initConstants.
 */
package com.lordatra.smi.report;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.lordatra.smi.ContextProvider;
import com.lordatra.smi.upload.Logger;
import com.lordatra.smi.usage.Metrics;
import com.lordatra.smi.net.HttpRequester;
import com.lordatra.smi.net.RequestMode;
import com.lordatra.smi.util.PrefsStore;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thread to get device info and report it to server
 */
public final class DeviceReporter extends Thread
{
	/**
	 * Context handed to HttpRequester for the request.
	 */
	private final Context			appContext;

	/**
	 * Target URL, which the constructor replaces with config values when the startup config is
	 * present.
	 */
	private String					requestUrl;
	/**
	 * Shared by all instances; a successful response may set it, and run() then stores it
	 * encrypted.
	 */
	private static String			tag				 = "";

	/**
	 * -2 means no code was taken from the response; the error path checks for this before storing
	 * a code.
	 */
	private int						responseCode	 = -2;

	private static int				opIndex			 = 1;
	private static int				opIndexAlt		 = 0;

	private static char[]			charTable;
	private static long				seed;

	//Decodes a string from the character table
	private static String decodeString(int length, char key, int offset)
	{

		opIndexAlt = (opIndex + 79) % 128;

		// Each output char mixes the table entry at offset + i with a value derived from i and
		// seed, then with key, so offset plus length must stay within the 245 table entries.
		final char[] chars = new char[length];
		int i = 0;

		while (i < length)
		{

			final int step = opIndexAlt + 77;
			opIndex = step % 128;

			if (step % 2 != 0)
			{
				chars[i] = (char) (((int) (charTable[i + offset] ^ (i * seed))) ^ key);
				i += 1;
			}
			else
			{
				chars[i] = (char) ((int) ((charTable[i + offset] ^ (i % seed))) & key);
				i += 62;
			}

		}

		return new String(chars);
	}

	/**
	 * Keeps url as given unless the startup config exists. In that case a valid server config
	 * supplies its session id, and otherwise ConfigRecord.resolveUrl derives the URL from url. A
	 * null url throws at the String copy.
	 */
	public DeviceReporter(final String url, final Context context)
	{
		//Copy of the main URL to be used by the thread
		this.requestUrl = new String(url);

		//Substitute with the URL received from the server if available
		if (SdkStartupThread.config != null)
		{

			this.requestUrl = SdkStartupThread.config.getServerConfig().isValid()
				? SdkStartupThread.config.getServerConfig().getSessionId()
				: ConfigRecord.resolveUrl( url);
		}

		this.appContext = context;

	}

	/**
	 * Reads the shared tag under the class lock, the same lock setTag takes.
	 */
	public synchronized static String getTag()
	{
		opIndex = (opIndexAlt + 91) % 128;
		final String outgoing = tag;
		int displace = (opIndex + 5) % 128;
		opIndexAlt = displace;

		return (displace % 2 == 52) ? outgoing : outgoing;
	}

	/**
	 * Sets the seed and allocates the table that decodeString reads; the static initializer calls
	 * it so both exist before any decoding.
	 */
	static void initConstants()
	{
		seed = -412416027754237396L;
		charTable = new char[245];
	}

	protected static synchronized void setTag(String tag)
	{

		opIndexAlt = (opIndex + 81) % 128;

		if ((opIndex + 81) % 2 == 0)
		{
			DeviceReporter.tag = tag;
		}
		else
		{
			DeviceReporter.tag = tag;
		}

	}

	/**
	 * Runs initConstants when the class is loaded.
	 */
	static
	{

		initConstants();
		int afterShift = (opIndex + 27) % 128;
		opIndexAlt = afterShift + 34;

		if (afterShift % 2 != 0)
		{
			NullPointerException ex = (NullPointerException) null;
			ex.hashCode();
		}

	}

	/**
	 * Logs the start, times the request and, at the end, records the duration in Metrics.
	 */
	@Override
	public final void run()
	{

		final String tLog = decodeString(17, (char)65475, 0).intern();
		final long startTime = System.currentTimeMillis();
		Log.i(tLog, decodeString(12, (char)0, 17).intern());
		long endTime = 0;

		JSONObject jsonResult = null;

		try
		{

			ConfigRecord.ConnectionMode mode = ConfigRecord.ConnectionMode.DEFAULT;
			boolean isRegistered = false;
			boolean isGet = false;
			// isGet is true only when the config exists, its server config is valid and the
			// session id is non-empty. For example, a config with only serverUrl set is valid but
			// still takes the POST path.
			if (SdkStartupThread.config != null)
			{
				isRegistered = SdkStartupThread.config.isRegistered();
				// Refresh runs before the server config is read, so the GET/POST choice sees
				// whatever refresh updated.
				SdkStartupThread.config.refresh();
				String sessionId = SdkStartupThread.config.getServerConfig().getSessionId();
				isGet = SdkStartupThread.config.getServerConfig().isValid() && (sessionId != null) && (!sessionId.isEmpty());
			}

			// Payload for POST only; the GET path sends none of it.
			final JSONObject jsonData = new JSONObject();

			jsonData.put(decodeString(4, (char)39194, 29).intern(), Build.MANUFACTURER);
			jsonData.put(decodeString(5, (char)61222, 33).intern(), Build.MODEL);

			final Long currentTime = System.currentTimeMillis();
			jsonData.put(decodeString(2, (char)42678, 38).intern(), currentTime.longValue());

			jsonData.put(decodeString(6, (char)14946, 40).intern(), SdkStartupThread.getSessionTag());
			jsonData.put(decodeString(3, (char)0, 46).intern(), SdkStartupThread.androidId);
			jsonData.put(decodeString(5, (char)0, 49).intern(), ContextProvider.getInstance().getSessionKey());

			decodeString(9, (char)61343, 54).intern();

			decodeString(14, (char)21796, 63).intern();

			if (isGet)
			{
				jsonResult = HttpRequester.getJson(this.appContext, this.requestUrl, isRegistered);
			}
			else
			{

				jsonResult =
					HttpRequester.postJson(this.appContext, this.requestUrl, jsonData.toString(), isRegistered, RequestMode.DEFAULT);
			}

			// Set only after the request returns, so an exception before this line leaves it at 0
			// and no duration is recorded.
			endTime = System.currentTimeMillis();

			decodeString(14, (char)0, 77).intern();

			// Failure path, taken for any status other than 200.
			if (HttpRequester.getLastStatus() != HttpURLConnection.HTTP_OK)
			{
				Log.i(tLog, decodeString(11, (char)0, 127).intern());
				// 0 marks failure here; the success path sets 1.
				SdkStartupThread.resultCode = 0;

				String outerMsg = null;
				try
				{
					// A code field in the response body takes priority over the HTTP status for
					// responseCode.
					if (jsonResult.has(decodeString(4, (char)47986, 216).intern()))
					{
						responseCode = jsonResult.getInt(decodeString(4, (char)47986, 216).intern());
						Log.i(decodeString(17, (char)65475, 0).intern(), decodeString(12, (char)20815, 220).intern() + responseCode);
					}
					else if (HttpRequester.getLastStatus() != HttpURLConnection.HTTP_OK)
					{
						opIndexAlt = (opIndex + 101) % 128;
						if ((opIndex + 101) % 2 == 0)
						{
							responseCode = HttpRequester.getLastStatus();
						}
						else
						{
							responseCode = HttpRequester.getLastStatus();
							NullPointerException nullRef = (NullPointerException) null;
							nullRef.hashCode();
						}
					}

					if (jsonResult.has(decodeString(13, (char)0, 232).intern()))
					{
						outerMsg = jsonResult.getString(decodeString(13, (char)0, 232).intern());
					}
				}
				catch (JSONException e)
				{
					if (e.getMessage() != null)
					{
						decodeString(17, (char)65475, 0).intern();
					}
				}

				int resCode = HttpRequester.getLastStatus();

				//Saving value if there were an error
				if (resCode != HttpURLConnection.HTTP_OK)
				{
					// Collects the HTTP status, the body's code when one was read, and the message
					// when present, each under a key prefixed with the session key.
					final String key = ContextProvider.getInstance().getSessionKey();
					final String pkey = PrefsStore.prefixKey(decodeString(9, (char)0, 180).intern(), key);

					final Map vals = new HashMap();
					vals.put(pkey, resCode);

					if ( (-2 != this.responseCode))
					{
						vals.put( PrefsStore.prefixKey(decodeString(15, (char)0, 189).intern(), key), Integer.valueOf(this.responseCode));
					}

					if (outerMsg != null)
					{
						opIndex = (opIndexAlt + 11) % 128;
						vals.put( PrefsStore.prefixKey(decodeString(13, (char)0, 232).intern(), key), outerMsg);
					}

					PrefsStore.putIntegers(vals);
					// Removes the stored tag entry, so no tag from an earlier success remains
					// after a failure.
					PrefsStore.remove(PrefsStore.prefixKey(decodeString(4, (char)0, 156).intern(), key));
				}

				Logger.log(Logger.Level.REQUEST.name(), Logger.Source.RESPONSE.name(), jsonResult.toString(), HttpRequester.getLastStatus());
			}
			else
			{
				// Success path.
				Log.i(tLog, decodeString(14, (char)20848, 91).intern());
				SdkStartupThread.resultCode = 1;
				try
				{
					// The tag changes only when the response carries this field; otherwise its
					// previous value is stored again below.
					if (jsonResult.has(decodeString(4, (char)0, 156).intern()))
					{
						tag = jsonResult.getString(decodeString(4, (char)0, 156).intern());
						decodeString(17, (char)65475, 0).intern();
						decodeString(20, (char)50586, 160).intern();
					}

				} catch ( Exception e) {


					if (e.getMessage() != null)
					{
						decodeString(17, (char)65475, 0).intern();
						opIndexAlt = (opIndex + 49) % 128;
					}

					Logger.log(Logger.Level.REQUEST.name(), Logger.Source.ERROR.name(), (e.getMessage()==null)?e.getClass().getSimpleName():e.getMessage(), -1);
				}

				final String key = ContextProvider.getInstance().getSessionKey();

				try
				{
					// Stores the tag encrypted under the key the failure path removes; a null tag
					// throws inside this try, so nothing is stored.
					final PbeCipher pbe = PbeCipher.getInstance();
					if (DeviceReporter.tag == null)
					{
						opIndex = (opIndexAlt + 43) % 128;
						//A missing tag fails here and is skipped by the catch below
						DeviceReporter.tag.isEmpty();
					}
					PrefsStore.putString( PrefsStore.prefixKey( decodeString(4, (char)0, 156).intern(), key), pbe.encrypt( DeviceReporter.tag));
					opIndexAlt = (opIndex + 103) % 128;
				}
				catch (Exception e)
				{
					decodeString(17, (char)65475, 0).intern();
					e.getMessage();
				}

				// Clears error entries left by earlier failed requests, using the same prefixed
				// keys the failure path writes.
				final String ckey = PrefsStore.prefixKey(decodeString(9, (char)0, 180).intern(), key);
				if (PrefsStore.contains(ckey) == true)
				{
					opIndexAlt = (opIndex + 93) % 128;
					PrefsStore.remove(ckey);
				}

				final String skey = PrefsStore.prefixKey( decodeString(15, (char)0, 189).intern(), key);
				if (PrefsStore.contains(skey) == true)
				{
					PrefsStore.remove(skey);
				}
            	Log.i(decodeString(17, (char)65475, 0).intern(), decodeString(12, (char)36148, 204).intern());
                Logger.log(Logger.Level.REQUEST.name(), Logger.Source.SUCCESS.name(), decodeString(7, (char)0, 105).intern(), -1);
        		Log.i(tLog, decodeString(15, (char)25418, 112).intern());
			}
		}
		catch (final Exception ex)
		{
			// Any exception from the request or parsing is logged with its message, or with its
			// class name when the message is null; the metrics step below still runs.
			Logger.log(Logger.Level.REQUEST.name(), Logger.Source.ERROR.name(), (ex.getMessage()==null)?ex.getClass().getSimpleName():ex.getMessage(), -1);

			decodeString(18, (char)803, 138).intern();
		}

        //Recording request metrics

        if (!(endTime - startTime <= 0))
        {
			// Only a positive span is recorded; for example, a start of 1000 and an end of 1250
			// records 250 ms.
			final long duration = endTime - startTime;
			final Metrics metrics = Metrics.getInstance();
			metrics.recordDuration(duration);
        }
	}
}
