/*
 * Turns report JSON from the backend into report models, reshapes those models into chart series
 * for a pie breakdown and a traffic-origin breakdown, encrypts and decrypts strings with an AES
 * key built from the device id, and wraps a CustomDialog for an activity. parseReport is the entry
 * point for JSON, and its models feed buildPieChartData and buildTrafficChartData. Both builders
 * compute percentages against a summed total and drop or fold small slices. encrypt and decrypt
 * both go through getDeviceId, whose result is cached in a static field for the whole process. The
 * dialog setters return the helper so calls can be chained before show.
 */
package com.garlerio.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;

import com.garlerio.analytics.charts.data.ChartItem;
import com.garlerio.analytics.charts.data.ChartSeries;
import com.garlerio.analytics.util.Logger;
import com.garlerio.analytics.web2.BackendService;
import com.garlerio.analytics.web2.PageTitleFetcher;
import com.garlerio.analytics.web.model.Metric;
import com.garlerio.analytics.web.model.report.ChartData;
import com.garlerio.analytics.web.model.report.ChartDataPoint;
import com.garlerio.analytics.web.model.report.NamedTotal;
import com.garlerio.analytics.web.model.report.ReportBase;
import com.garlerio.analytics.web.model.report.ReportWithEntries;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AnalyticsHelper {
	/**
	 * Filled on the first getDeviceId call and reused after that, so every instance and both
	 * encrypt and decrypt see the same id.
	 */
	private static String cachedDeviceId = null;

	private Activity activity;
	private CustomDialog dialog;

	public AnalyticsHelper(Context context) {
		// The context must be an Activity or this cast throws ClassCastException; isFinishing is
		// checked on it before every dialog change.
		this.activity = (Activity) context;
		// Takes the title and button text from resources; the other constructor takes both as text
		// instead.
		this.dialog = new CustomDialog(context, R.string.tutorial_alert_dialog_title, R.string.tutorial_alert_dialog_button_retry);
	}

	public AnalyticsHelper(Context context, CharSequence title, CharSequence buttonText) {
		this.activity = (Activity) context;
		this.dialog = new CustomDialog(context, title, buttonText);
	}

	// Data parsing
	private static double roundToOneDecimal(double r) {
		// Scales by ten, rounds to the nearest whole number and scales back, e.g. 12.345 becomes
		// 123.45, rounds to 123 and returns 12.3.
		double x = r * 10.0d;
		
		return (double) Math.round(x) / (double) 10;
	}

	public static ReportBase parseReport(JSONObject json) {
		ReportBase report = null;
		
		// The reportType name picks the model: a visible Metric gives a keyed-entry report, any
		// other known Metric gives a time-series ChartData, and an unknown name returns null.
		Metric reportType = Metric.fromName(json.optString("reportType"));
		if (reportType != null) {
			if (reportType.getVisible()) {
				ReportWithEntries reportWithEntries = new ReportWithEntries();
				applyReportFields(reportWithEntries, json);
				
				JSONObject data = json.optJSONObject("data");
				if (data != null) {
					JSONArray entryArray = data.optJSONArray("entry");
					if (entryArray != null) {
						// Keyed by each entry's key string; a repeated key keeps the later entry.
						Map entryMap = new HashMap();
						for (int i = 0; i < entryArray.length(); i++) {
							JSONObject entryJson = entryArray.optJSONObject(i);
							if (entryJson != null) {
								NamedTotal entry = parseDataEntry(entryJson);
								String key = entryJson.optString("key");
								entryMap.put(key, entry);
							}
						}
						reportWithEntries.setEntries(entryMap);
					} else {
						Logger.log();
					}
				} else {
					Logger.log();
				}
				
				reportWithEntries.setUnknown(parseDataEntry(json.optJSONObject("unknown")));
				parseDataEntry(json.optJSONObject("overall"));
				
				reportWithEntries.setOther(parseDataEntry(json.optJSONObject("other")));
				json.optInt("entryCount");
				report = reportWithEntries;
			} else {
				// Time-series reports carry the earliest data date from the backend metadata into
				// ChartData; the cast assumes that metadata value is a String.
				String dataEarliestDate = (String) BackendService.getInstance().getMetadata()
						.get("earliestDataDate");
				ArrayList timePoints = parseTimePoints(json);
				ReportBase chartData = new ChartData(timePoints, dataEarliestDate);
				applyReportFields(chartData, json);
				report = chartData;
			}
		} else {
			Logger.log();
		}
		return report;
	}
	
	/**
	 * Builds the pie breakdown. Each entry becomes a slice scored by its raw total, at most nine
	 * slices survive the first cut, and slices under 5% are folded into one disabled Other item
	 * placed first. The folded items are returned as the series labels, in reverse of ChartItem's
	 * natural order.
	 */
	public static ChartSeries buildPieChartData(Context actxt, ReportWithEntries report) {
		ChartSeries chartSeriesData = new ChartSeries();
		chartSeriesData.setStartTime(report.getStartTimestamp());
		chartSeriesData.setEndTime(report.getEndTimestamp());
		
		ArrayList topItems = new ArrayList();
		ArrayList dropped = new ArrayList();
		double maxValue = 0.0d;
		Map entries = report.getEntries();
		
		if (entries != null) {
			for (String key : (Set<String>) entries.keySet()) {
				if (key != null) {
					Object value = entries.get(key);
					if (value instanceof NamedTotal) {
						NamedTotal entry = (NamedTotal) value;
						
						ChartItem point = new ChartItem(ensureHttpPrefix(entry.getName()), entry
								.getTotal());
						topItems.add(point);
						// The denominator sums every entry, including ones later folded, plus the
						// report's own Other total, so each percentage is a share of the whole
						// report.
						maxValue += entry.getTotal();
					}
				}
			}
		}

		Collections.sort(topItems);
		ChartItem other = null;
		NamedTotal otherTotal = report.getOther();
		if (otherTotal != null) {
			other = new ChartItem(ensureHttpPrefix(otherTotal.getName()), otherTotal.getTotal());
			maxValue += otherTotal.getTotal();
		}
		
		chartSeriesData.setMaxValue(maxValue);
		// Everything beyond the first nine entries is folded into "Other"
		if (topItems.size() > 9) {
			while (9 < topItems.size()) {
				// Always reads index 9 and removes it at the end of the pass, so the list shrinks
				// by one each pass until nine remain.
				ChartItem extra = (ChartItem) topItems.get(9);
				dropped.add(extra);
				
				if (other == null)
					other = new ChartItem("Other", 0.0);
				other.setScore(other.getScore() + extra.getScore());
				
				// Other's score collects raw totals, while its total is recomputed as a rounded
				// percentage after each addition, e.g. a score of 30 against a maxValue of 400
				// gives 7.5.
				double otherShare = ((float) other.getScore() / maxValue) * 100.0;
				other.setTotal(roundToOneDecimal(otherShare));
				other.setEnabled(false);
				topItems.remove(9);
			}
		}
		
		Collections.reverse(topItems);
		
		// Entries below 5% are folded into "Other"
		int i = 0;
		while (i < topItems.size()) {
			ChartItem item = (ChartItem) topItems.get(i);
			// Each remaining item's total is replaced by its share, e.g. a score of 8 against a
			// maxValue of 200 is 4%, so that item is folded.
			double share = (item.getScore() / maxValue) * 100.0d;
			item.setTotal(roundToOneDecimal(share));
			if (share < 5.0d) {
				// Inserted at the front, which is why dropped is sorted again before it is
				// returned.
				dropped.add(0, item);

				if (other == null)
					other = new ChartItem("Other", 0.0);

				other.setScore(other.getScore() + item.getScore());
				
				double otherShare = ((float) other.getScore() / maxValue) * 100.0;
				other.setTotal(roundToOneDecimal(otherShare));
				other.setEnabled(false);
				topItems.remove(i);
				// Stepping back cancels the increment below, so the item that shifted into index i
				// is checked next.
				i--;
			}
			i++;
		}

		for (ChartItem item : (ArrayList<ChartItem>) topItems) {
			// Titles are fetched only for the items still shown; fetchContent returns null when
			// the fetch throws IOException, which triggers the fallback below.
			item.setLabel(fetchContent(item.getUrl()));
		}
		
		// Fall back to URL-based labels when a title is missing or not unique
		boolean needUrlLabel = false;
		// One null label or one repeated label switches every item to a URL label, not just the
		// item that caused it.
		for (i = 0; i < topItems.size(); i++) {
			ChartItem current = (ChartItem) topItems.get(i);
			if (current.getLabel() == null) {
				needUrlLabel = true;
				break;
			} else {
				for (int j = 0; j < i; j++) {
					ChartItem previous = (ChartItem) topItems.get(j);
					if (current.getLabel().equals(previous.getLabel())) {
						needUrlLabel = true;
						break;
					}
				}
				if (needUrlLabel) {
					break;
				}
			}
		}
		
		if (needUrlLabel) {
			for (i = 0; i < topItems.size(); i++) {
				ChartItem urlItem = (ChartItem) topItems.get(i);
				String url = urlItem.getUrl();
				if (url != null) {
					String label;
					if (url.endsWith("/")) {
						int indexOf = url.indexOf("//");
						if (indexOf == -1) {
							indexOf = 0;
						} else {
							indexOf += 2;
						}
						int slashIndex = url.indexOf('/', indexOf);
						if (slashIndex < 0) {
							slashIndex = 0;
						}
						label = url.substring(slashIndex, url.length());
						if (label.compareTo("/") == 0) {
							label = url.substring(indexOf, url.length());
						}
					} else {
						label = url.substring(url.lastIndexOf('/'));
					}
					urlItem.setLabel(label);
				}
			}
		}
		
		if (other != null) {
			// The Other item's url holds the resource text with %% replaced by the number of
			// folded items, e.g. 4 when four entries were dropped.
			other.setUrl(actxt.getString(R.string.pie_chart_others_name).replace("%%",
					String.valueOf(dropped.size())));
			other.setLabel("Other");
			other.markOthers();
			topItems.add(0, other);
		}
		
		Collections.sort(dropped);
		Collections.reverse(dropped);
		chartSeriesData.setItems(topItems);
		chartSeriesData.setLabels(dropped);
		
		return chartSeriesData;
	}

	/**
	 * Builds the traffic-origin chart. Referred and search counts exclude each report's unknown
	 * total, direct uses the overall total, and an origin with a count of zero or less is left
	 * out. Each non-null input overwrites the time range, so the last one present among referer,
	 * search and overall sets it.
	 */
	public static ChartSeries buildTrafficChartData(Context activity, ChartData overall,
			ReportWithEntries refererReport, ReportWithEntries searchEngineReport) {
		double originTotal;
		
		ChartSeries chartSeries = new ChartSeries();
		double maxValue = 0.0d;
		ArrayList chartBreakdownItems = new ArrayList(3);
		if (refererReport != null) {
			chartSeries.setStartTime(refererReport.getStartTimestamp());
			chartSeries.setEndTime(refererReport.getEndTimestamp());
			originTotal = refererReport.getTotal();
			if (refererReport.getUnknown() != null) {
				originTotal -= refererReport.getUnknown().getTotal();
			}
			if (originTotal > 0.0d) {
				ChartItem item = new ChartItem(activity.getResources().getString(
						R.string.chart_traffic_origin_referred), originTotal);
				item.setLabel(activity.getResources().getString(
						R.string.chart_traffic_origin_referred));
				item.setUrl(activity.getResources()
						.getString(R.string.chart_traffic_origin_referred_content));
				// Origin types used here are 1 for direct, 2 for referred and 3 for search.
				item.setOriginType(2);
				maxValue += originTotal;
				chartBreakdownItems.add(item);
			}
		}
		
		if (searchEngineReport != null) {
			chartSeries.setStartTime(searchEngineReport.getStartTimestamp());
			chartSeries.setEndTime(searchEngineReport.getEndTimestamp());
			originTotal = searchEngineReport.getTotal();
			if (searchEngineReport.getUnknown() != null) {
				originTotal -= searchEngineReport.getUnknown().getTotal();
			}
			if (originTotal > 0.0d) {
				ChartItem searchItem = new ChartItem(activity.getResources().getString(
						R.string.chart_traffic_origin_search), originTotal);
				searchItem.setLabel(activity.getResources().getString(
						R.string.chart_traffic_origin_search));
				searchItem.setUrl(activity.getResources().getString(
						R.string.chart_traffic_origin_search_content));
				searchItem.setOriginType(3);
				maxValue += originTotal;
				chartBreakdownItems.add(searchItem);
			}
		}
		
		if (overall != null) {
			chartSeries.setStartTime(overall.getStartTimestamp());
			chartSeries.setEndTime(overall.getEndTimestamp());
			originTotal = overall.getTotal();
			if (originTotal > 0.0d) {
				ChartItem directItem = new ChartItem(activity.getResources().getString(
						R.string.chart_traffic_origin_direct), originTotal);
				directItem.setLabel(activity.getResources().getString(
						R.string.chart_traffic_origin_direct));
				directItem.setUrl(activity.getResources().getString(
						R.string.chart_traffic_origin_direct_content));
				directItem.setOriginType(1);
				maxValue += originTotal;
				chartBreakdownItems.add(directItem);
			}
		}
		
		int i = 0;
		// A single slice gets exactly 100 with no rounding. Otherwise each slice gets its rounded
		// share, e.g. counts 500, 300 and 200 give 50.0, 30.0 and 20.0, and shares under 0.1% are
		// removed.
		if (chartBreakdownItems.size() == 1) {
			((ChartItem) chartBreakdownItems.get(0)).setTotal(100.0d);
		} else {
			while (i < chartBreakdownItems.size()) {
				ChartItem item = (ChartItem) chartBreakdownItems.get(i);
				double percentage = (item.getScore() / maxValue) * 100.0d;
				item.setTotal(roundToOneDecimal(percentage));
				if (percentage < 0.1d) {
					chartBreakdownItems.remove(i);
					i--;
				}
				i++;
			}
		}
		Collections.sort(chartBreakdownItems);
		Collections.reverse(chartBreakdownItems);
		chartSeries.setItems(chartBreakdownItems);
		// maxValue still includes any removed slices, so the shown percentages can add up to
		// slightly under 100.
		chartSeries.setMaxValue(maxValue);
		
		return chartSeries;
	}

	private static String getDeviceId(Context context) {
		if (cachedDeviceId == null) {
			// TelephonyManager is queried only while the cache is empty. When it returns null, a
			// fixed fallback string is cached instead, so later calls stop querying the device.
			cachedDeviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
					.getDeviceId();
			if (cachedDeviceId == null) {
				Logger.warn();
				cachedDeviceId = "examplecustomkey";
			}
		}
		return cachedDeviceId;
	}
	
	public static String encrypt(Context context, String clear) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// The key comes from the device id bytes, and the ciphertext is returned as uppercase hex
		// through toHexString.
		byte[] raw = generateAesKey(getDeviceId(context).getBytes());
		
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		return toHexString(cipher.doFinal(clear.getBytes()));
	}
	
	private static String ensureHttpPrefix(String concreteUrl) {
		if (concreteUrl.startsWith("http") || concreteUrl.startsWith("https")) {
			return concreteUrl;
		}
		
		return "http://" + concreteUrl;
	}
	
	private static byte[] generateAesKey(byte[] seed) throws NoSuchAlgorithmException,
			NoSuchProviderException {
		KeyGenerator keyGen = KeyGenerator.getInstance("AES");
		// Seeds a SHA1PRNG instance from the named provider with the given bytes and asks the AES
		// generator for a 128-bit key; NoSuchProviderException propagates when that provider is
		// absent.
		SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG", "Crypto");
		secureRandom.setSeed(seed);
		keyGen.init(128, secureRandom);
		return keyGen.generateKey().getEncoded();
	}
	
	private static void applyReportFields(ReportBase report, JSONObject json) {
		// Copies only the time range and the total; a null report or null JSON leaves everything
		// unchanged.
		if (!(report == null || json == null)) {
			json.optDouble("average");
			
			report.setEndTimestamp(json.optLong("endTimestamp"));
			Metric.fromName(json.optString("reportType"));
			report.setStartTimestamp(json.optLong("startTimestamp"));
			report.setTotal(json.optDouble("total"));
		}
	}

	private static NamedTotal parseDataEntry(JSONObject json) {
		NamedTotal entry = null;
		if (json != null) {
			entry = new NamedTotal();
			// Name and total are read from a nested value object when there is one, otherwise from
			// the entry object itself.
			JSONObject valueJson = json.optJSONObject("value");
			if (valueJson == null) {
				valueJson = json;
			}
			
			parseTimePoints(valueJson);
			entry.setName(valueJson.optString("name"));
			entry.setTotal(valueJson.optDouble("total"));
		}
		return entry;
	}
	
	public static String decrypt(Context context, String encrypted) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// Builds the key exactly as encrypt does, so it reads text that encrypt produced under the
		// same device id.
		byte[] raw = generateAesKey(getDeviceId(context).getBytes());
		// Each pair of hex digits becomes one byte, e.g. FF parses to 255 and byteValue turns it
		// into -1; an odd trailing character is ignored.
		byte[] encryptedBytes = new byte[(encrypted.length() / 2)];
		
		for (int i = 0; i < encryptedBytes.length; i++) {
			encryptedBytes[i] = Integer.valueOf(encrypted.substring(i * 2, (i * 2) + 2), 16)
					.byteValue();
		}
		
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		return new String(cipher.doFinal(encryptedBytes));
	}
	
	private static String fetchContent(String sourceUrl) {
		String fetchTitle = null;
		try {
			fetchTitle = PageTitleFetcher.fetchTitle(ensureHttpPrefix(sourceUrl));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fetchTitle;
	}
	
	private static String toHexString(byte[] bytes) {
		String HEX = "";
		if (bytes == null) {
			return HEX;
		}
		StringBuffer buffer = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// Writes the high nibble, then the low one, e.g. byte -1 masks to 15 and 15 and gives
			// FF.
			buffer.append("0123456789ABCDEF".charAt((bytes[i] >> 4) & 15)).append(
					"0123456789ABCDEF".charAt(bytes[i] & 15));
		}
		return buffer.toString();
	}
	
	private static ArrayList parseTimePoints(JSONObject json) {
		ArrayList array = null;
		
		if (json != null) {
			array = new ArrayList();
			// Points are looked up under a nested data object when there is one, otherwise on the
			// JSON itself. A data array gives one point per object element, and a data object
			// gives a single point. Null JSON returns null rather than an empty list.
			JSONObject outerData = json.optJSONObject("data");
			if (outerData == null) {
				outerData = json;
			}
			JSONArray dataArray = outerData.optJSONArray("data");
			if (dataArray != null) {
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject jsonDataPoint = dataArray.optJSONObject(i);
					if (jsonDataPoint != null) {
						array.add(new ChartDataPoint(jsonDataPoint.optLong("timestamp"), jsonDataPoint
								.optDouble("count")));
					}
				}
			} else {
				JSONObject singlePoint = outerData.optJSONObject("data");
				if (singlePoint != null) {
					array.add(new ChartDataPoint(singlePoint.optLong("timestamp"), singlePoint
							.optDouble("count")));
				}
			}
		}
		return array;
	}

	// Dialog defs, getters
	public final AnalyticsHelper setRetryButton(DialogInterface.OnClickListener retryHandler) {
		// Dialog changes are skipped once the activity is finishing, but the helper is still
		// returned so chained calls keep working.
		if (!activity.isFinishing()) {
			dialog.setButton(DialogInterface.BUTTON_POSITIVE,
					R.string.tutorial_alert_dialog_button_retry, retryHandler);
		}
		
		return this;
	}

	public final AnalyticsHelper setPositiveText(CharSequence text) {
		if (!activity.isFinishing()) {
			// setRetryButton, setPositiveText and setPositiveButton all write the positive button,
			// so they share one slot; this one attaches no click handler.
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, null);
		}
		
		return this;
	}

	public final AnalyticsHelper setPositiveButton(CharSequence text,
			DialogInterface.OnClickListener buttonHandler) {
		if (!activity.isFinishing()) {
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, buttonHandler);
		}
		
		return this;
	}

	public final void show() {
		// Shows nothing once the activity is finishing.
		if (!activity.isFinishing() && dialog != null) {
			dialog.show();
		}
	}

	public final CustomDialog getDialog() {
		return dialog;
	}

	public final AnalyticsHelper setLogoutButton(DialogInterface.OnClickListener btnHandler) {
		if (!activity.isFinishing() && dialog != null) {
			// Logout goes on the negative button, which leaves the positive slot to the retry or
			// custom button.
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					R.string.tutorial_alert_button_logout, btnHandler);
		}
		
		return this;
	}
}
