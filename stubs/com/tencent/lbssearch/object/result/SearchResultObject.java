// Stand-in for the place search SDK's keyword search answer.
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.object.Location;

import java.util.ArrayList;
import java.util.List;

public class SearchResultObject extends BaseObject {
	public List<SearchResultData> data = new ArrayList<SearchResultData>();

	public static class SearchResultData {
		public String title;
		public Location location;
	}
}
