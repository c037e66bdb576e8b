/*
 * Runs a keyword analysis synchronously. It builds the same inputs as AnalysisController, starts
 * the analysis with a callback, then blocks the request thread on a one-count latch until the
 * callback fires or the time limit passes. The callback collects each result message into one JSON
 * object keyed by type and sets a flag. The handler returns that object pretty-printed with Gson,
 * or {} on time out, on a failed callback or on any exception. The latch, the flag and the result
 * object are the state shared between the request thread and the callback.
 */
package org.ixrilix.keyword.rest.v1;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ixrilix.common.callback.ObjectCallback;
import org.ixrilix.common.config.Config;
import org.ixrilix.common.time.TimeUtil;
import org.ixrilix.common.util.ExceptionUtil;
import org.ixrilix.common.util.YmdUtil;
import org.ixrilix.keyword.KeywordAnalysis;
import org.ixrilix.keyword.KeywordConfig;
import org.ixrilix.keyword.ServiceKeywordAnalysis;
import org.ixrilix.message.disposable.DisposableMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 키워드 분석 컨트롤러
 */
@RestController
public class SyncAnalysisController {

	private static final Logger logger = LoggerFactory.getLogger(SyncAnalysisController.class);

	/*
	파라미터 예
	{
	    "start_ymd":"20190501",
	    "end_ymd":"20190701",
	    "media":[],
	    "keywords":[{"keyword" : "경찰", "weight" : 99.9}],
	    "stopwords" : ["단어1", "단어2"],
	    "modules":[{
			"module" : "KEYWORD_RANKING",
			"key" : "key1",
			"type" : "type1",
			"names" : ["name1", "name2"]
		}]
	}
	*/
	@RequestMapping(value = "/keyword/v1/sync/analysis", method = RequestMethod.POST, produces = "application/json")
	public String analysis(@RequestBody String jsonValue) {
		try {
			long analysisStartTime = System.currentTimeMillis();
			// The callback counts this down on each of its paths, so the waiting thread is
			// released even when message parsing fails.
			CountDownLatch analysisLatch = new CountDownLatch(1);

			JSONObject param = new JSONObject(jsonValue);
			String[][] keysArray = makeKeys(param);
			ServiceKeywordAnalysis serviceKeywordAnalysis = ServiceKeywordAnalysis.getInstance();
			KeywordAnalysis keywordAnalysis = serviceKeywordAnalysis.getKeywordAnalysis();

			JSONObject resultObj = new JSONObject();
			// Stays false on time out or when parsing the messages threw, and that is what turns
			// the response into {}.
			AtomicBoolean isAnalysis = new AtomicBoolean(false);
			ObjectCallback endCallback = (obj) -> {
				// A null argument counts as finished with no results, so the response is an empty
				// object.
				if (obj == null) {
					isAnalysis.set(true);
					try {
						analysisLatch.countDown();
					} catch (Exception e) {
					}
					return;
				}
				try {
					DisposableMessage disposableMessage = (DisposableMessage) obj;
					String[] messages = disposableMessage.getMessages();
					for (String message : messages) {
						JSONObject messageObj = new JSONObject(message);
						// Each message is JSON with type and message fields, as moduleSna and
						// moduleLda build them; a repeated type overwrites the earlier value.
						resultObj.put(messageObj.getString("type"), messageObj.get("message"));
					}
					// Set only after every message parsed; on failure it stays false, though the
					// latch is still released below.
					isAnalysis.set(true);
				} catch (Exception e) {
					logger.error(ExceptionUtil.getStackTrace(e));
				}
				try {
					analysisLatch.countDown();
				} catch (Exception e) {
				}
			};

			String startYmd = param.getString("start_ymd");
			String endYmd = param.getString("end_ymd");

			long startTime = new SimpleDateFormat("yyyyMMdd").parse(startYmd).getTime();
			// Here endTime is the last millisecond of end_ymd in the JVM's default zone: 20190701
			// gives 23:59:59.999 on that day.
			long endTime = new SimpleDateFormat("yyyyMMdd").parse(endYmd).getTime() + 86400000L - 1L;

			// Module and stopword parsing follow the same rules as AnalysisController: a bad
			// module entry drops all modules, and a null or empty stopword list leaves
			// parameterMap null.
			KeywordAnalysis.Module[] modules = null;
			Map<KeywordAnalysis.Module, Properties> moduleProperties = null;
			if (param.has("modules")) {
				try {
					JSONArray moduleArray = param.getJSONArray("modules");
					modules = new KeywordAnalysis.Module[moduleArray.length()];
					for (int i = 0; i < moduleArray.length(); i++) {
						Object moduleObj = moduleArray.get(i);
						if (moduleObj instanceof JSONObject) {
							JSONObject moduleJson = (JSONObject) moduleObj;

							String moduleValue = (String) moduleJson.remove("module");
							modules[i] = KeywordAnalysis.Module.valueOf(moduleValue.trim());

							Set<String> keys = moduleJson.keySet();
							if (keys.size() > 0) {
								if (moduleProperties == null) {
									moduleProperties = new HashMap<>();
								}
								Properties properties = new Properties();
								for (String key : keys) {
									if (moduleJson.isNull(key)) {
										continue;
									}
									properties.put(key, moduleJson.get(key));
								}
								moduleProperties.put(modules[i], properties);
							}
						} else {
							modules[i] = KeywordAnalysis.Module.valueOf(((String) moduleObj).trim());
						}
					}

					Arrays.sort(modules, KeywordAnalysis.MODULE_SORT);
				} catch (Exception e) {
					modules = null;
					logger.error(ExceptionUtil.getStackTrace(e));
				}
			}

			Map<String, Object> parameterMap = null;
			if (param.has("stopwords")) {
				Object obj = param.get("stopwords");
				if (!JSONObject.NULL.equals(obj)) {
					JSONArray stopwordArray = (JSONArray) obj;
					if (stopwordArray.length() > 0) {
						Set<String> stopwordSet = new HashSet<>();
						for (int i = 0; i < stopwordArray.length(); i++) {
							stopwordSet.add(stopwordArray.getString(i));
						}
						parameterMap = new HashMap<>();
						parameterMap.put("stopwordSyllableSet", stopwordSet);
					}
				}
			}

			long timeOut;
			// time_out is read in milliseconds, matching the await below; without it the
			// configured ANALYSIS_TIME_OUT or its default applies.
			if (param.has("time_out")) {
				timeOut = param.getLong("time_out");
			} else {
				timeOut = Config.getLong(KeywordConfig.ANALYSIS_TIME_OUT.key(), (Long) KeywordConfig.ANALYSIS_TIME_OUT.defaultValue());
			}

			// The return value is ignored here; results reach the response only through the
			// callback.
			if (modules == null || modules.length == 0) {
				keywordAnalysis.keywordAnalysis(startTime, endTime, System.currentTimeMillis(), param.getJSONArray("keywords").toString(), keysArray,
						null, null, parameterMap,  endCallback);
			} else {
				keywordAnalysis.keywordAnalysis(startTime, endTime, System.currentTimeMillis(), param.getJSONArray("keywords").toString(), keysArray,
						modules, moduleProperties, parameterMap, endCallback);
			}

			// 분석이 끝나면 callback 의 countDown 으로 대기가 풀리고, 끝나지 않으면 time out 까지 남은 시간만큼 대기한다.
			// 남은 시간이 없으면 대기하지 않는다.
			try {
				long analysisTime = System.currentTimeMillis() - analysisStartTime;
				// The limit counts from request start, so parsing time is deducted: a 30000 ms
				// limit with 1200 ms already spent waits at most 28800 ms, and a zero or negative
				// remainder returns at once. An interrupt is swallowed and falls through to the
				// flag check.
				analysisLatch.await(timeOut - analysisTime, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
			}
			// A callback that arrives after the wait still fills resultObj, but this request has
			// already answered {}.
			if (isAnalysis.get() == false) {
				logger.error("time out: " + jsonValue);
				return "{}";
			}

			Gson gson = new GsonBuilder().setPrettyPrinting().create();
			// The round trip through Gson only reformats the org.json text with indentation.
			String result = gson.toJson(gson.fromJson(resultObj.toString(), JsonObject.class));

			logger.debug("analysis second: " + jsonValue + ":  " + TimeUtil.getSecond(System.currentTimeMillis() - analysisStartTime));

			return result;
		} catch (Exception e) {
			logger.error(ExceptionUtil.getStackTrace(e));
			return "{}";
		}
	}

	/**
	 * Builds one [ymd, media] pair per day and medium, with days in the outer loop: 2 days and 3
	 * media give 6 pairs. media may be a JSON array or a string of array text, other types fail
	 * the cast, and an empty media list gives an empty array.
	 */
	private String[][] makeKeys(JSONObject param) {
		String startYmd = param.getString("start_ymd");
		String endYmd = param.getString("end_ymd");

		Object mediaObj = param.get("media");
		JSONArray media;
		if (mediaObj.getClass() == JSONArray.class) {
			media = (JSONArray) mediaObj;
		} else {
			media = new JSONArray((String) mediaObj);
		}
		List<String> ymdList = YmdUtil.getYmdList(startYmd, endYmd);

		int size = ymdList.size() * media.length();
		String[][] keysArray = new String[size][2];
		int index = 0;
		for (String ymd : ymdList) {
			for (int i = 0; i < media.length(); i++) {
				String[] key = new String[2];
				key[0] = ymd;
				Object mediaObject = media.get(i);
				// Numbers become their text; unexpected types are logged and still stored as text.
				if (mediaObject instanceof Number) {
					key[1] = mediaObject.toString();
				} else if (mediaObject instanceof String) {
					key[1] = (String) mediaObject;
				} else {
					logger.error("key class type error "+mediaObject.getClass().getName()+", "+mediaObject.toString());
					key[1] = mediaObject.toString();
				}
				keysArray[index++] = key;
			}
		}
		return keysArray;
	}
}
