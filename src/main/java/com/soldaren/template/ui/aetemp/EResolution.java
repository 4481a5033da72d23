/*
 * Defines three fixed output resolution presets, each constant overriding four abstract getters to
 * supply a numeric id, a display label and a portrait width and height in pixels, for example id 0
 * with 1080 by 1920.
 */
package com.soldaren.template.ui.aetemp;

public enum EResolution
{
	SUPER {
		@Override
		public int getId() {
			return 0;
		}

		@Override
		public String getDesc() {
			return "超清 1080P";
		}

		@Override
		public int getWidth() {
			return 1080;
		}

		@Override
		public int getHeight() {
			return 1920;
		}
	},
	HIGH {
		@Override
		public int getId() {
			return 1;
		}

		@Override
		public String getDesc() {
			return "高清 720P";
		}

		@Override
		public int getWidth() {
			return 720;
		}

		@Override
		public int getHeight() {
			return 1280;
		}
	},
	STANDARD {
		@Override
		public int getId() {
			return 2;
		}

		@Override
		public String getDesc() {
			return "标清 480P";
		}

		@Override
		public int getWidth() {
			return 480;
		}

		@Override
		public int getHeight() {
			return 720;
		}
	};

	abstract public int getId();
	abstract public String getDesc();
	abstract public int getWidth();
	abstract public int getHeight();

	/**
	 * Tests the numeric id rather than the constant, so SUPER (0) and HIGH (1) return true and
	 * STANDARD (2) returns false; renumbering an id changes this result.
	 */
	public boolean isShowAd(){

		return this.getId()==0||this.getId()==1;
	}
}
