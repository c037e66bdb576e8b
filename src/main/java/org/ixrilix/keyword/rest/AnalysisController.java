/*
 * Exposes the asynchronous keyword analysis endpoints over HTTP. The analysis handler turns a JSON
 * request into a time window, a list of day-and-media key pairs, an optional sorted module list
 * with per-module properties and an optional stopword set. It hands these to the shared
 * KeywordAnalysis from ServiceKeywordAnalysis and returns whatever string that call gives back.
 * The other handlers read stored messages by id, call setIndex on the shared analysis, and let the
 * SNA and LDA modules post their results into a running analyst and mark themselves ended.
 */
package org.ixrilix.keyword.rest;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ixrilix.common.callback.ObjectCallback;
import org.ixrilix.common.time.TimeUtil;
import org.ixrilix.common.util.ExceptionUtil;
import org.ixrilix.common.util.YmdUtil;
import org.ixrilix.keyword.KeywordAnalysis;
import org.ixrilix.keyword.KeywordAnalyst;
import org.ixrilix.keyword.ServiceKeywordAnalysis;
import org.ixrilix.message.disposable.DisposableMessageManager;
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
public class AnalysisController {

	private static final Logger logger = LoggerFactory.getLogger(AnalysisController.class);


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

	@RequestMapping(value = "/keyword/analysis", method = RequestMethod.POST, produces = "application/json")
	public String analysis(@RequestBody String jsonValue) {
		// Any exception below ends in the catch, which returns "fail ->" followed by the stack
		// trace. Causes include a missing start_ymd, end_ymd or keywords field, an unparsable
		// date, or a media value that is neither an array nor array text.
		try {
			long analysisStartTime = System.currentTimeMillis();
			JSONObject param = new JSONObject(jsonValue);

			String startYmd = param.getString("start_ymd");
			String endYmd = param.getString("end_ymd");

			// Dates are parsed in the JVM's default time zone, and endTime is 24 hours after
			// midnight of end_ymd, so end_ymd 20190701 gives the start of 2 July.
			long startTime = new SimpleDateFormat("yyyyMMdd").parse(startYmd).getTime();
			long endTime = new SimpleDateFormat("yyyyMMdd").parse(endYmd).getTime() + 86400000L;

			Object mediaObj = param.get("media");
			JSONArray media;
			// media may arrive as a JSON array or as a string holding array text; any other type
			// fails the String cast and reaches the outer catch.
			if (mediaObj.getClass() == JSONArray.class) {
				media = (JSONArray) mediaObj;
			} else {
				media = new JSONArray((String) mediaObj);
			}
			List<String> ymdList = YmdUtil.getYmdList(startYmd, endYmd);

			// One key per day and medium, with days in the outer loop: 2 days and 3 media give 6
			// pairs of [ymd, media], and empty media gives an empty array.
			int size = ymdList.size() * media.length();
			String[][] keysArray = new String[size][2];
			int index = 0;
			for (String ymd : ymdList) {
				for (int i = 0; i < media.length(); i++) {
					String[] key = new String[2];
					key[0] = ymd;
					Object mediaObject = media.get(i);
					// Numeric media ids are turned into text so every key holds two strings; other
					// types are logged and also kept as text.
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

			ServiceKeywordAnalysis serviceKeywordAnalysis = ServiceKeywordAnalysis.getInstance();
			KeywordAnalysis keywordAnalysis = serviceKeywordAnalysis.getKeywordAnalysis();

			// The callback ignores its argument and only logs total elapsed time together with the
			// request body.
			ObjectCallback endCallback = (obj) -> {
				logger.debug("analysis time: "+TimeUtil.getTimeValue(System.currentTimeMillis()-analysisStartTime)+", param:"+jsonValue);
			};

			KeywordAnalysis.Module[] modules = null;
			Map<KeywordAnalysis.Module, Properties> moduleProperties = null;
			// Each entry is either a module name string or an object whose "module" field names
			// it; remove takes that field out so the object's remaining non-null fields become
			// that module's properties.
			if (param.has("modules")) {
				try {
					JSONArray moduleArray = param.getJSONArray("modules");
					modules = new KeywordAnalysis.Module[moduleArray.length()];
					for (int i = 0; i < moduleArray.length(); i++) {
						Object moduleObj = moduleArray.get(i);
						if (moduleObj instanceof JSONObject) {
							JSONObject moduleJson = (JSONObject) moduleObj;

							String moduleValue = (String) moduleJson.remove("module");
							// valueOf throws for an unknown name, and a missing "module" field
							// gives null and fails on trim; both land in the catch below.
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
								// If the same module appears twice, the later entry's properties
								// replace the earlier ones.
								moduleProperties.put(modules[i], properties);
							}
						} else {
							modules[i] = KeywordAnalysis.Module.valueOf(((String) moduleObj).trim());
						}
					}

					// Properties are keyed by module rather than by index, so sorting the array
					// leaves them matched.
					Arrays.sort(modules, KeywordAnalysis.MODULE_SORT);
				} catch (Exception e) {
					// Any module parse failure drops all modules, so the analysis runs as if none
					// were requested instead of failing the request.
					modules = null;
					logger.error(ExceptionUtil.getStackTrace(e));
				}
			}

			Map<String, Object> parameterMap = null;
			if (param.has("stopwords")) {
				Object obj = param.get("stopwords");
				// A JSON null or an empty array leaves parameterMap null; duplicate words collapse
				// in the set, and a non-array value fails the cast.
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

			// With no valid modules both module arguments are passed as null, which also discards
			// any partly built moduleProperties.
			if (modules == null || modules.length == 0) {
				return keywordAnalysis.keywordAnalysis(startTime, endTime, System.currentTimeMillis(), param.getJSONArray("keywords").toString(), keysArray,
						null, null, parameterMap,  endCallback);
			} else {
				return keywordAnalysis.keywordAnalysis(startTime, endTime, System.currentTimeMillis(), param.getJSONArray("keywords").toString(), keysArray,
						modules, moduleProperties, parameterMap, endCallback);
			}
		} catch (Exception e) {
			logger.error(ExceptionUtil.getStackTrace(e));
			return "fail ->" + ExceptionUtil.getStackTrace(e);
		}
	}

	@RequestMapping(value = "/keyword/message", method = RequestMethod.POST)
	public String message(@RequestBody String messageId) {
		// The raw request body is used as the message id.
		DisposableMessageManager disposableMessageManager = DisposableMessageManager.getInstance();
		return disposableMessageManager.getMessages(messageId);
	}

	@RequestMapping(value = "/keyword/instance/indexing", method = RequestMethod.POST)
	public String indexingInstance() {
		// Makes the same setIndex call with two nulls as /keyword/index/indexing.
		ServiceKeywordAnalysis.getInstance().getKeywordAnalysis().setIndex(null, null);
		return "success";
	}

	/**
	* SNA 모듈의 결과 message 를 받아 분석에 추가하고 SNA 모듈을 종료 처리한다.
	*
	* {"id" : -1}
	*/
	@RequestMapping(value = "/keyword/module/sna", method = RequestMethod.POST, produces = "application/json")
	public String moduleSna(@RequestBody String jsonValue) {
		JSONObject param = new JSONObject(jsonValue);
		// There is no catch in this method, so a missing id or message field, or a body that is
		// not valid JSON, leaves it as an exception.
		String id = param.getString("id");

		logger.debug("sna compete: " + id);
		KeywordAnalysis keywordAnalysis = ServiceKeywordAnalysis.getInstance().getKeywordAnalysis();
		KeywordAnalyst keywordAnalyst = keywordAnalysis.getKeywordAnalyst(id);
		// An unknown id returns the plain text fail rather than JSON.
		if (keywordAnalyst == null) {
			return "fail";
		}

		// The result is wrapped with its type so that SyncAnalysisController's callback can key it
		// by type; the message is added before the module is marked ended.
		JSONObject message = new JSONObject();
		message.put("type", "SNA");
		message.put("message", param.get("message"));
		keywordAnalyst.addMessage(message.toString());
		keywordAnalyst.endAnalysis(KeywordAnalysis.Module.SNA);

		JSONObject response = new JSONObject();
		response.put("result", "success");

		return response.toString();
	}

	/**
	* LDA 모듈의 결과 message 를 받아 분석에 추가하고 LDA 모듈을 종료 처리한다.
	*
	* @param jsonValue
	* @return
	*/
	@RequestMapping(value = "/keyword/module/lda", method = RequestMethod.POST, produces = "application/json")
	public String moduleLda(@RequestBody String jsonValue) {
		JSONObject param = new JSONObject(jsonValue);
		String id = param.getString("id");
		logger.debug("lda compete: " + id);

		KeywordAnalysis keywordAnalysis = ServiceKeywordAnalysis.getInstance().getKeywordAnalysis();
		// Same flow as moduleSna, with the message tagged LDA and the LDA module ended.
		KeywordAnalyst keywordAnalyst = keywordAnalysis.getKeywordAnalyst(id);
		if (keywordAnalyst == null) {
			return "fail";
		}

		JSONObject message = new JSONObject();
		message.put("type", "LDA");
		message.put("message", param.get("message"));
		keywordAnalyst.addMessage(message.toString());
		keywordAnalyst.endAnalysis(KeywordAnalysis.Module.LDA);

		JSONObject response = new JSONObject();
		response.put("result", "success");

		return response.toString();
	}
}
