/*
 * Maintains the data index behind the shared keyword analysis: rebuilding it, calling setIndex on
 * the analysis, and removing entries by day or by keys and id. Removing a whole day is followed by
 * the same setIndex call, while removing contents is not.
 */
package org.ixrilix.keyword.rest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ixrilix.keyword.ServiceKeywordAnalysis;
import org.ixrilix.keyword.index.IndexData;
import org.ixrilix.keyword.index.IndexUtil;
import org.ixrilix.keyword.index.ReIndex;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 데이터 index 생성 및 삭제등에 대한 컨트롤러
 */
@RestController
public class IndexController {
	/**
	* 분석 인스턴스의 index 를 다시 설정한다.
	*
	* @return
	*/
	@RequestMapping(value = "/keyword/index/indexing", method = RequestMethod.GET)
	public String indexing() {
		ServiceKeywordAnalysis.getInstance().getKeywordAnalysis().setIndex(null, null);
		return "success";
	}

	@RequestMapping(value = "/keyword/index/reindex", method = RequestMethod.GET)
	public String reIndex() {
		ReIndex reIndex = ReIndex.getInstance();
		reIndex.index();
		return "success";
	}

	@RequestMapping(value = "/keyword/index/remove/ymd", method = RequestMethod.POST)
	public String removeYmd(@RequestBody String ymd) {
		// The body must be plain digits such as 20190501; anything else throws
		// NumberFormatException.
		IndexUtil.remove(Integer.parseInt(ymd));
		ServiceKeywordAnalysis.getInstance().getKeywordAnalysis().setIndex(null, null);
		return "success";
	}

	@RequestMapping(value = "/keyword/index/remove/contents", method = RequestMethod.POST, produces = "application/json")
	public String removeData(@RequestBody String jsonValue) {
		JSONObject jsonObject = new JSONObject(jsonValue);

		// Expects keys as an array of strings, with the id under the field name that
		// IndexData.Keys.ID.key() returns.
		JSONArray array = jsonObject.getJSONArray("keys");
		String[] keys = new String[array.length()];
		for (int i=0; i<keys.length; i++) {
			keys[i] = array.getString(i);
		}
		String id = jsonObject.getString(IndexData.Keys.ID.key());

		IndexUtil.remove(keys, id);
		return "success";
	}
}
