package com.soldaren.wallpaper.listeners;

public interface IPraiseAndDissClickListener {
	/**
	 * PRAISE and DISS on the same item exclude each other for five minutes.
	 */
	enum TYPE {
		PRAISE,
		DISS,
	}

	/**
	 * Each value has its own pair of preference keys and events in the common listener.
	 */
	enum RES {
		POST,
		VIDEO,
		PIC,
		COMMENT, // 评论
		AE_TEMP, // 模板
		ALBUM, // 套图
	}

	/**
	 * 顶或踩的点击处理
	 *
	 * @param type    顶还是踩
	 * @param res     对象类型
	 * @param id      对象id
	 * @param pos     列表标识
	 * @param extraId 上报时附带的参数
	 */
	void onPraiseAndDissClick(TYPE type, RES res, int id, int pos, int extraId);
}
