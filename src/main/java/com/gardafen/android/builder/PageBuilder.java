/*
 * Reads pagination counters into Page; every missing key becomes 0.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.Page;

import org.json.JSONObject;

public class PageBuilder extends BaseBuilder<Page> {
	
	@Override
	protected Page onBuild(JSONObject object) {

		Page page=new Page();
		page.setCurrentPage(object.optInt("current_page"));
		// Each counter is read on its own; nothing here checks that num_pages agrees with
		// total_count and limit_value.
		page.setNumberPages(object.optInt("num_pages"));
		page.setLimitValue(object.optInt("limit_value"));
		page.setTotalCount(object.optInt("total_count"));

		return page;
	}
}
