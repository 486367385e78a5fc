// Stand-in for the place search SDK's keyword question, bounded to a city.
package com.tencent.lbssearch.object.param;

public class SearchParam {
	private String keyword;
	private Region boundary;

	public SearchParam keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public SearchParam boundary(Region boundary) {
		this.boundary = boundary;
		return this;
	}

	public String getKeyword() {
		return keyword;
	}

	public Region getBoundary() {
		return boundary;
	}

	public static class Region {
		private String city;
		private boolean autoExtend = true;

		public Region poi(String city) {
			this.city = city;
			return this;
		}

		// false keeps the results inside the city
		public Region autoExtend(boolean autoExtend) {
			this.autoExtend = autoExtend;
			return this;
		}

		public String getCity() {
			return city;
		}

		public boolean isAutoExtend() {
			return autoExtend;
		}
	}
}
